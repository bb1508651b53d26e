/*
 * Messages tab: a list with a header that holds an auto-advancing image carousel, sized from the
 * stored screen width, and a matchmaker info row. onCreate issues one GET request, and when it
 * succeeds the carousel, info row and list are filled from values built inside the callback.
 * Pull-to-refresh and load-more are both disabled, so refreshTask runs only from onCreate. On
 * every resume the shared TopView from MainActivity is retitled and its side buttons hidden.
 * Tapping carousel pages 0 to 2 opens the three registration screens, tapping the info row opens
 * LoginActivity, and tapping list rows only shows a toast.
 */
package cn.evlarel.czlovestory.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.adapter.MessageListAdp;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.bean.MessageBean;
import cn.evlarel.czlovestory.bean.MessageData;
import cn.evlarel.czlovestory.czlsApplication;
import cn.evlarel.czlovestory.tagviewpager.Imageloader_homePager;
import cn.evlarel.czlovestory.view.TagViewPager;
import cn.evlarel.czlovestory.view.TopView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页面
 */
public class MessageActivity extends AbActivity {

	/** 下拉刷新布局 */
	private AbPullToRefreshView mAbPullToRefreshView = null;

	/** 列表 */
	private ListView mListView = null;

	/** 列表插入的TagViewPager */
	private TagViewPager viewPager = null;
	
	/** 顶部红娘信息层布局 */
	private LinearLayout mMessageHeadLayout = null;
	
	/** 红娘头像、说明信息布局 */
	private ImageView img_logo = null;
	
	/**
	 * Title and description text of the matchmaker row; refreshTask fills both after a successful
	 * request.
	 */
	private TextView tv_hongniangTitle = null;
	
	private TextView tv_description = null;
	
	/** 插入的顶部TagViewPager */
	private View headView = null;

	/** 消息列表的adp */
	private MessageListAdp adp = null;

	/** 图片地址列表 **/
	private List<String> imgList = new ArrayList<String>();

	/** 消息实体列表 **/
	private List<MessageBean> messages = new ArrayList<MessageBean>();
	
	/** 消息实体 **/
	private MessageData mDatas = new MessageData();

	/** 异步模式 */
	private AbHttpUtil httpUtil = null;
	
	/**
	 * Used here only to reach the application's image loader. This screen does not call
	 * addActivity.
	 */
	czlsApplication mApplication;
	private TopView topView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setAbContentView is the AbActivity variant that sets the layout.
		setAbContentView(R.layout.layout_main_message);
		mApplication = (czlsApplication)getApplication();

        // 初始化网络请求实例
        httpUtil = AbHttpUtil.getInstance(this);
        httpUtil.setTimeout(10000);

		// 初始化列表
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mListView = (ListView) findViewById(R.id.mListView);
		
		// With both gestures off, the view never starts a refresh itself, and refreshTask is only
		// called from onCreate.
		mAbPullToRefreshView.setPullRefreshEnable(false);
		mAbPullToRefreshView.setLoadMoreEnable(false);
		// 初始化顶部的ViewPager
		initHeadView();

		// 添加顶部Viewpager
		mListView.addHeaderView(headView);

		// 适配器
		adp = new MessageListAdp();
		// The header is added before the adapter is set, which older ListView versions require.
		// The header takes list position 0, so row positions in clicks are shifted by one.
		mListView.setAdapter(adp);

		// 绑定监听器
		mListView.setOnItemClickListener(new ItemClickListener());

		// 刷新任务
		refreshTask();
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	//设置头部信息
		topView = MainActivity.getTopView();
    	topView.setVisibility(View.VISIBLE);
    	topView.setTitle("消息");
    	topView.hideRightBtn();
    	topView.hideLeftBtn();
		MobclickAgent.onResume(this);
    }
    
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	}


	/**
	 * 异步获取列表数据
	 */
	private void refreshTask() {
		// 显示进度框
	    AbDialogUtil.showLoadDialog(this, R.drawable.progress_circular, "数据加载中...");
		// 生成动态数据=========================
		String url = System.getProperty("czls.messageServer", "http://203.0.113.10:8013/") + "app/shop/warehouse/custuihuosaomiao.asp?";

		// The query parameters are fixed values; none of them come from user input.
		AbRequestParams params = new AbRequestParams();
		params.put("shopid", "1019");
		params.put("code", "88881110344801123456");
		params.put("phone", "13800000000");

		httpUtil.get(url, params, new AbStringHttpResponseListener() {

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
			    
			    // The response body is only logged; everything shown below is built inside this
			    // callback.
			    AbLogUtil.e(MessageActivity.this,content);

				// Both lists are cleared before they are refilled, so running the request again
				// would not duplicate entries.
				imgList.clear();
				messages.clear();
				
				//模拟服务器数据========
				ArrayList<String> imgs = new ArrayList<String>();
				imgs.add("http://pic2.ooopic.com/11/90/32/83b1OOOPIC8a.jpg");
				imgs.add("http://img.juimg.com/tuku/yulantu/130714/325420-130G41G43212.jpg");
				imgs.add("http://img4.imgtn.bdimg.com/it/u=452233475,2571959291&fm=21&gp=0.jpg");
				
				// The logo is loaded through the application-wide loader into the header ImageView
				// found in initHeadView.
				mApplication.getLoader().display(img_logo,"http://a2.att.hudong.com/88/37/01300542810852141449376699072.png");
				tv_hongniangTitle.setText("爱情助手");
				tv_description.setText("别再苦苦等待，红娘帮你找到合适的人");
				//模拟服务器数据========

				ArrayList<MessageBean> messagelist = new ArrayList<MessageBean>();
				// Ten rows are built, with nicknames numbered 1 to 10 through i+1.
				for(int i = 0;i<10;i++){
					MessageBean message = new MessageBean();
					message.setNickname("凹凸曼"+(i+1));
					message.setAbout("34岁/163厘米/大专/8000-9000元");
					message.setDate("4月26日");
					message.setImg("http://img.pconline.com.cn/images/upload/upc/tx/wallpaper/1307/20/c5/23537794_1374301656429.jpg");
					
					messagelist.add(message);
				}
				
				mDatas.setImgList(imgs);
				mDatas.setMessages(messagelist);

				// 请求成功
				if (mDatas != null) {

					// The carousel is shown only when there is at least one image; otherwise it is
					// hidden with GONE so it takes no header space.
					if (mDatas.getImgList() != null
							&& mDatas.getImgList().size() > 0) {
						imgList.addAll(mDatas.getImgList());
						viewPager.setVisibility(View.VISIBLE);
						// Pages are created on demand. Each one reads imgList at its position, is
						// added to the container, and gets a click listener bound to that page
						// index.
						viewPager.setOnGetView(new TagViewPager.OnGetView() {
							@Override
							public View getView(ViewGroup container,
									int position) {
								ImageView iv = new ImageView(MessageActivity.this);
								Imageloader_homePager.displayImage(imgList.get(position), iv,
										new Handler(), null);
								container.addView(iv);
								iv.setOnClickListener(new mViewPagerListener(position));
								return iv;
							}
						});
						// The adapter is given only a page count, and pages come from the
						// OnGetView set above, so that callback must be set first.
						viewPager.setAdapter(imgList.size());
					} else {
						viewPager.setVisibility(View.GONE);
					}

					// adp.updateData receives the activity's own messages list, which was cleared
					// and refilled just above.
					if (mDatas.getMessages() != null
							&& mDatas.getMessages().size() > 0) {
						messages.addAll(mDatas.getMessages());
						adp.updateData(messages);
					}
				}
			}

			// 开始执行前
			@Override
			public void onStart() {

			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				// 移除进度框
				AbDialogUtil.removeDialog(MessageActivity.this);
				// This runs after success and after failure, so the refresh header's state is
				// reset either way.
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}

			// 返回数据失败，如404
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Toast
				AbToastUtil.showToast(MessageActivity.this, error.getMessage());
			}
		});

	}
	
	/**
	 * 初始化TagViewpager
	 */
	@SuppressLint("InflateParams")
	private void initHeadView(){
		// The header is inflated with no parent, hence the SuppressLint; the ListView supplies the
		// header's parent when it is added.
		headView = LayoutInflater.from(this).inflate(R.layout.item_main_message_list_head, null);
		viewPager = (TagViewPager)headView.findViewById(R.id.mMessageTagViewPager);
		mMessageHeadLayout = (LinearLayout) headView.findViewById(R.id.mMessageHeadLayout);
		img_logo = (ImageView)headView.findViewById(R.id.img_logo);
		tv_hongniangTitle = (TextView)headView.findViewById(R.id.tv_hongniangTitle);
		tv_description = (TextView)headView.findViewById(R.id.tv_description);
		
		// Tapping the matchmaker row goes to mLayoutListener.
		mMessageHeadLayout.setOnClickListener(new mLayoutListener());
		
		// Must run after viewPager has been found, because it reads and replaces the pager's
		// layout params.
		initTagViewPager();
	}
	
	private void initTagViewPager() {

		/** 初始化TagViewpager **/
		viewPager.init(R.drawable.tagvewpager_point01,
				R.drawable.tagvewpager_point02,
				26, 5, 2, 20);
		// The pager advances to the next page every 5000 ms.
		viewPager.setAutoNext(true, 5000);
	
        //滚动图大小
        AbLogUtil.e(this,"轮播图宽度" +AbSharedUtil.getInt(this, "screen_width"));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        params.width = AbSharedUtil.getInt(this, "screen_width");//从配置文件读取屏幕宽度
        // Height is width divided by 3.33, truncated to an int; a width of 1080 px gives 324 px.
        params.height = (int) (params.width/3.33);
        viewPager.setLayoutParams(params);
	}
	
	/**
	 * 监听器.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position includes the header, so the first message row reports 1.
			AbToastUtil.showToast(MessageActivity.this, "点击 ： " + position);
		}

	}

	/**
	 * viewpager效果的监听器
	 *
	 */
	class mViewPagerListener implements View.OnClickListener{
		private int position;
		
		public mViewPagerListener(int position) {
			this.position= position;
		}
		
		@Override
		public void onClick(View v) {
			// Only pages 0, 1 and 2 lead anywhere, each to one registration step; any other index
			// does nothing.
			switch (this.position) {
			case 0:
				AbToastUtil.showToast(Global.mContext, "viewpager : " + this.position);
				CommonUtil.gotoActivity(MessageActivity.this, RegisterOneActivity.class, false);
				break;
			case 1:
				AbToastUtil.showToast(Global.mContext, "viewpager : " + this.position);
				CommonUtil.gotoActivity(MessageActivity.this, RegisterTwoActivity.class, false);
				break;
			case 2:
				AbToastUtil.showToast(Global.mContext, "viewpager : " + this.position);
				CommonUtil.gotoActivity(MessageActivity.this, RegisterThreeActivity.class, false);
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * 红娘信息的监听器
	 *
	 */
	class mLayoutListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Shows a toast and then opens LoginActivity without finishing this screen.
			AbToastUtil.showToast(Global.mContext, "红娘红娘红娘红娘红娘红娘 ");
			CommonUtil.gotoActivity(MessageActivity.this, LoginActivity.class,
					false);
		}
		
	}
}
