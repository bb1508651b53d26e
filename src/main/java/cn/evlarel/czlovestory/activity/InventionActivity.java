/*
 * Shows the discover screen: a list whose header holds an auto-advancing image banner, four
 * navigation buttons and a two-line text row, followed by project entries from the server. Loading
 * runs as a chain: onCreate and each pull-down refresh call loadImgAdv, whose non-error response
 * fills the banner and then triggers loadListAdv for the signed project request. Both responses
 * are parsed into fields (imgList, title_link, title, link, imgPaths, inventions) that the click
 * listeners later read by position. The header is built before the adapter is set so that it sits
 * at list position 0.
 */
package cn.evlarel.czlovestory.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.other.EachOtherActivity;
import cn.evlarel.czlovestory.activity.other.FavoriteActivity;
import cn.evlarel.czlovestory.activity.other.FocusMeActivity;
import cn.evlarel.czlovestory.activity.other.LikesMeActivity;
import cn.evlarel.czlovestory.activity.other.ProjectActivity;
import cn.evlarel.czlovestory.adapter.InventionListAdp;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.bean.InventionBean;
import cn.evlarel.czlovestory.bean.InventionData;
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
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现
 */
public class InventionActivity extends AbActivity implements AbPullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Pull-down refresh is enabled and load-more disabled in onCreate; a running header refresh is
	 * ended in loadImgAdv's onFinish.
	 */
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;
	private TagViewPager viewPager = null;
	private LinearLayout mLayout = null;
	private TextView text_one = null;
	private TextView text_two = null;
	private View headView = null;

	private TopView topView;

	private InventionListAdp adp = null;
	
	/**
	 * Refilled from mDatas after each banner load; the pager's getView and the banner click
	 * listener index it by page position.
	 */
	private List<String> imgList = new ArrayList<String>();//轮播图
	private List<String> textsList = new ArrayList<String>();//文本
	/**
	 * Project entries handed to the adapter; cleared and refilled on each list load, in the same
	 * order as title, link and imgPaths.
	 */
	private List<InventionBean> inventions = new ArrayList<InventionBean>();//项目列表
	
	/**
	 * Intermediate holder that both loaders write to and read back from before copying into the
	 * lists above.
	 */
	private InventionData mDatas = new InventionData();
	
	/**
	 * Sized one larger than the server array, so the last slot stays null; ItemClickListener reads
	 * index position-1.
	 */
	private String[] title;//项目列表的标题
	private String[] imgPaths;//项目列表图片
	private String[] link;//项目列表的链接
	
    /**
     * Filled by loadImgAdv at the same indexes as imgList, so a banner page's position selects its
     * link.
     */
    private String[] title_link;//顶部广告的链接
	
	private String userId;//用户id

	/**
	 * Signature over the sorted userId parameter, rebuilt on every list load.
	 */
	private String signParamStr;
	private AbHttpUtil httpUtil = null;
	
	/**
	 * Prefix joined with each project's imgPaths value to form its image URL.
	 */
	private String baseurl = Global.serverPath+"Upload/activity/"; 
	
	/**
	 * Prefix joined with each banner's imgPath value to form its image URL.
	 */
	private String title_baseurl = Global.serverPath+"Upload/adv/";

	private Button btn_who_i_like;
	private Button btn_who_focus_me;
	private Button btn_who_likes_me;
	private Button btn_like_each_other;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_invention);
		
		httpUtil = AbHttpUtil.getInstance(this);
		httpUtil.setTimeout(10000);//设置超时
		
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.invention_mPullRefreshView);
		mListView = (ListView) findViewById(R.id.invention_mListView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(false);

		// The header must exist before addHeaderView, and it is added before setAdapter so the
		// list places it at position 0 ahead of the adapter rows.
		initHeadView();
		
		mListView.addHeaderView(headView);
		
		adp = new InventionListAdp();
		mListView.setAdapter(adp);
		mListView.setOnItemClickListener(new ItemClickListener());
		
		// Starts the load chain; the project list is fetched only after this banner request
		// succeeds.
		loadImgAdv();
	}
	
    @Override   
    protected void onResume() {   
        super.onResume();
        // The top bar belongs to MainActivity and is reconfigured on every resume: shown, titled
        // and with both side buttons hidden.
        topView = MainActivity.getTopView();
		topView.setVisibility(View.VISIBLE);
		topView.setTitle("发现");
		topView.hideRightBtn();
		topView.hideLeftBtn();
        //友盟统计
        MobclickAgent.onResume(this);

    }   
    @Override
    public void onPause() {
    	super.onPause();
    	// Paired with MobclickAgent.onResume so the analytics library can time the visit.
    	MobclickAgent.onPause(this); 
    }
    
    
	/**
	 * 加载顶部广告图片列表.
	 */
	private void loadImgAdv(){
		
		String url = Global.serverPath+"getOtherAdv?";
		AbRequestParams params = new AbRequestParams();
		// No parameters are sent; the callbacks below run when the request completes.
		httpUtil.get(url, params, new AbStringHttpResponseListener(){

				@Override
				public void onStart() {
					
				}

				@Override
				public void onFinish() {
					// Runs after success or failure, closing any load dialog and ending a
					// pull-down refresh in progress.
					AbDialogUtil.removeDialog(InventionActivity.this);
					mAbPullToRefreshView.onHeaderRefreshFinish();
				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(InventionActivity.this, error.getMessage());
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					// A response whose state is "error" shows its code and message and stops the
					// chain, so loadListAdv is not called.
					if(GsonTools.getState(content).equals("error")){
						AbToastUtil.showToast(Global.mContext, 
								"errorCode =" + GsonTools.getErrorCode(content) + "\n" + GsonTools.getErrorMsg(content));
					} else {
						
						JSONArray inventionArray = GsonTools.getInventionData(content);
						
						if( inventionArray != null){
							// Example: three banners give a four-slot array with indexes 0 to 2
							// filled and index 3 left null.
							title_link = new String[inventionArray.length()+1];
							imgList.clear();
							ArrayList<String> imgs = new ArrayList<String>();
							
							for(int i = 0; i < inventionArray.length(); i++){	
								JSONObject jsonObject = inventionArray.optJSONObject(i);
								
								
								imgs.add(title_baseurl + jsonObject.optString("imgPath"));
								
								title_link[i] = jsonObject.optString("link");
							}
							
							mDatas.setImgList(imgs);
							
							if(mDatas != null){
								if (mDatas.getImgList() != null && mDatas.getImgList().size() > 0){
									imgList.addAll(mDatas.getImgList());
									viewPager.setVisibility(View.VISIBLE);
									// Each page view is an ImageView built on demand, loaded
									// asynchronously from imgList, added to the pager's container
									// and given a click listener bound to its position.
									viewPager.setOnGetView(new TagViewPager.OnGetView() {
										@Override
										public View getView(ViewGroup vg, int position) {
											ImageView iv = new ImageView(InventionActivity.this);
											Imageloader_homePager.displayImage(imgList.get(position), iv, new Handler(), null);
											vg.addView(iv);
											iv.setOnClickListener(new mViewPagerListener(position));
											return iv;
										}
									});
									// setAdapter takes only the page count; the content comes from
									// the OnGetView callback above.
									viewPager.setAdapter(imgList.size());
								} else {
									// With no banners the pager gets a count of zero and is
									// hidden.
									viewPager.setAdapter(imgList.size());
									viewPager.setVisibility(View.GONE);
								}
							}
						}
						
						// Called even when the array is null, as long as the state was not
						// "error".
						loadListAdv();
					}
				}
			});
		
		}		
	
	
	/**
	 * 获取文本和项目列表.
	 */
	private void loadListAdv(){
		// The dialog stays up until this request's onFinish removes it.
		AbDialogUtil.showLoadDialog(this, R.drawable.progress_circular, "数据加载中...");
		// Falls back to an empty string when no user id is stored, and that value is still signed
		// and sent.
		userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");
		//签名
		TreeMap<String, String> urlParams = new TreeMap<String,String>();
		urlParams.put("userId", userId);
		// The TreeMap keeps its keys sorted, so CommonUtil.sortingParams receives them in key
		// order.
		signParamStr = CommonUtil.sortingParams(urlParams);
		
		String url = Global.serverPath+"getAllActivity?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("sign", signParamStr);
		httpUtil.get(url, params, new AbStringHttpResponseListener(){

				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
					AbDialogUtil.removeDialog(InventionActivity.this);
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					AbToastUtil.showToast(InventionActivity.this, error.getMessage());
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					if(GsonTools.getState(content).equals("error")){
						AbToastUtil.showToast(Global.mContext, GsonTools.getErrorMsg(content));
					} else {
						
						JSONArray inventionArray = GsonTools.getInventionData(content);
						
						
						if( inventionArray != null){
							// All four arrays share the server order, so index i in each describes
							// the same project as element i of inventionlist.
							title = new String[inventionArray.length()+1];
							String[] proContent = new String[inventionArray.length()+1];
							String[] addTime = new String[inventionArray.length()+1];
							imgPaths = new String[inventionArray.length()+1];
							link = new String[inventionArray.length()+1];
							inventions.clear();
							ArrayList<InventionBean> inventionlist = new ArrayList<InventionBean>();
							for(int i = 0; i < inventionArray.length(); i++){	
								
								JSONObject jsonObject = inventionArray.optJSONObject(i);
								title[i] = jsonObject.optString("title");
								proContent[i] = jsonObject.optString("content");
								addTime[i] = jsonObject.optString("addTime");
								imgPaths[i] = jsonObject.optString("imgPaths");
								link[i] = jsonObject.optString("link");
								
								InventionBean invention = new InventionBean();
								invention.setTitle(title[i]);
								invention.setDate(addTime[i]);
								// Only the bean's image gets the baseurl prefix; the raw imgPaths
								// value stays in the array passed on item clicks.
								invention.setImg(baseurl + imgPaths[i]);
								invention.setLink(link[i]);
								inventionlist.add(invention);
							}
							// inventions was cleared above. If the server returns no projects, the
							// adapter is given the empty list below before the method returns.
							mDatas.setInventions(inventionlist);
							
							
							textsList.clear();
							ArrayList<String> texts = new ArrayList<String>();
							// The text list is set to a new empty list, so the branch below hides
							// mLayout.
							mDatas.setTextList(texts);
							
							if(mDatas != null){
								//文字
								if (mDatas.getTextList() != null  && mDatas.getTextList().size()>0){
									textsList.addAll(mDatas.getTextList());
									mLayout.setVisibility(View.VISIBLE);
									text_one.setText(textsList.get(0));
									text_two.setText(textsList.get(1));
								} else{
									mLayout.setVisibility(View.GONE);
								}
	
								// The adapter receives the refilled list, which lines up by index
								// with title, link and imgPaths.
								if ((mDatas.getInventions() != null) && (mDatas.getInventions().size() > 0) ){
									inventions.addAll(mDatas.getInventions());
									adp.updateData(inventions);
								} else {
									adp.updateData(inventions);
									return;
								}
							}
						}
					}
				}
			});
		
		}		
	
	@SuppressLint("InflateParams")
	private void initHeadView() {
		// Inflated with no parent; the view is attached when onCreate adds it as a list header.
		headView = LayoutInflater.from(this).inflate(R.layout.item_main_invention_list_head,null);

		viewPager = (TagViewPager) headView.findViewById(R.id.mInventionTagViewPager);
		btn_who_i_like = (Button) headView.findViewById(R.id.btn_who_i_like);
		btn_who_focus_me = (Button) headView.findViewById(R.id.btn_who_focus_me);
		btn_who_likes_me = (Button) headView.findViewById(R.id.btn_who_likes_me);
		btn_like_each_other = (Button) headView.findViewById(R.id.btn_like_each_other);
		mLayout = (LinearLayout) headView.findViewById(R.id.mLayout);
		text_one = (TextView) headView.findViewById(R.id.text_one);
		text_two = (TextView) headView.findViewById(R.id.text_two);
		
		// Each button gets its own listener holding a code from OnButtonClick; the code decides
		// the action on tap.
		btn_who_i_like.setOnClickListener(new OnButtonClick(OnButtonClick.WHO_I_like));
		btn_who_focus_me.setOnClickListener(new OnButtonClick(OnButtonClick.WHO_FOCUS_ME));
		btn_who_likes_me.setOnClickListener(new OnButtonClick(OnButtonClick.WHO_LIKES_ME));
		btn_like_each_other.setOnClickListener(new OnButtonClick(OnButtonClick.LIKE_EACH_OTHER));
		
		text_one.setOnClickListener(new OnButtonClick(OnButtonClick.MEMBER));
		text_two.setOnClickListener(new OnButtonClick(OnButtonClick.SNS));
		
		initTagViewPager();
	}

	/**
	 * 初始化顶部轮播列表.
	 */
	private void initTagViewPager() {
		viewPager.init(R.drawable.tagvewpager_point01,
				R.drawable.tagvewpager_point02, 20, 5, 2, 10);
		viewPager.setAutoNext(true, 5000);
		
		AbLogUtil.e(this, "轮播图宽度" + AbSharedUtil.getInt(this, "screen_width"));
		
		// 设置布局参数
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
		// 宽度为屏幕宽度
		params.width = AbSharedUtil.getInt(this, "screen_width");
		// 高度是宽度的三分之一
		params.height = params.width / 3;
		// Example: a stored screen_width of 1080 gives a banner height of 360.
		viewPager.setLayoutParams(params);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// A refresh reloads the banner first, which then reloads the list, repeating the onCreate
		// chain.
		loadImgAdv();
	}
	
	/**
	 * Captures the page position at creation, so each page opens its own link from title_link and
	 * its own image URL.
	 */
	class mViewPagerListener implements View.OnClickListener {
		private int position;
		public mViewPagerListener(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// Banner taps pass an empty title; only the link and image come from the banner data.
			bundle.putString("title", "");
			bundle.putString("link", title_link[position]);
			bundle.putString("imgPaths", imgList.get(position));
			CommonUtil.gotoActivityWithData(InventionActivity.this, ProjectActivity.class, bundle, false);
		}
		
	}
	
	class OnButtonClick implements View.OnClickListener{
		/**
		 * Codes 1 to 4 open the matching activities; 5 and 6 only show a toast.
		 */
		public static final int WHO_I_like = 1;
		public static final int WHO_FOCUS_ME = 2;
		public static final int WHO_LIKES_ME = 3;
		public static final int LIKE_EACH_OTHER = 4;
		public static final int MEMBER = 5;
		public static final int SNS = 6;
		
		int mSwitch;
		
		public OnButtonClick(int mSwitch){
			this.mSwitch = mSwitch;
		}
		
		public void onClick(View v){
			switch (mSwitch){
			case WHO_I_like:
				CommonUtil.gotoActivity(InventionActivity.this, FavoriteActivity.class, false);
				break;
			case WHO_FOCUS_ME:
				CommonUtil.gotoActivity(InventionActivity.this, FocusMeActivity.class, false);
				break;
			case WHO_LIKES_ME:
				CommonUtil.gotoActivity(InventionActivity.this, LikesMeActivity.class, false);
				break;
			case LIKE_EACH_OTHER:
				CommonUtil.gotoActivity(InventionActivity.this, EachOtherActivity.class, false);
				break;
			case MEMBER:
				AbToastUtil.showToast(Global.mContext, "会员中心");
				break;
			case SNS:
				AbToastUtil.showToast(Global.mContext, "交友圈");
				break;
			}
		}
	}
	
	/**
	 * Maps a tapped list row to its project and opens ProjectActivity with its title, link and
	 * image path.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				// position 0 is the list header
				if (position < 1 || title == null) {
					// title is null until the first list load parses data, so taps before then do
					// nothing.
					return;
				}
				// Row 1 maps to index 0; for example, tapping row 3 sends title[2], link[2] and
				// imgPaths[2].
				Bundle bundle = new Bundle();
				bundle.putString("title", title[position-1]);
				bundle.putString("link", link[position-1]);
				bundle.putString("imgPaths", imgPaths[position-1]);
				CommonUtil.gotoActivityWithData(InventionActivity.this, ProjectActivity.class, bundle, false);
		}
	}
}
