/*
 * Shows the signed-in user's own profile card. The stored user id is sent as both viewer and
 * target: first to a signed detail request that fills the header views, and then, only when that
 * succeeds, to a signed edit-info page loaded into the embedded WebView. The share button builds a
 * signed share link from the same id and the fields filled by that request. The back button and
 * the back key both return RESULT_OK to the caller.
 */
package cn.evlarel.czlovestory.activity.other;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.arcprogress.DonutProgress;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.czlsApplication;
import cn.evlarel.czlovestory.headview.HeadView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import java.util.TreeMap;

@SuppressLint({ "SetJavaScriptEnabled", "InflateParams", "JavascriptInterface" })
public class ProfileActivity extends AbActivity implements OnClickListener {

	private View parentView;
	// Application object used to register this activity in onCreate and unregister it in
	// onDestroy.
	czlsApplication mApplication;
	
	private ScrollView profile_scroll;
	private HeadView profile_head;
	private ImageView profile_member;
	private TextView profile_name;
	private TextView profile_age;
	private TextView profile_residence;
	private TextView profile_height;
	private ImageView iv_profile_back;
	private ImageView iv_profile_share;
	private WebView webView;
	private DonutProgress profile_arc_progress;
	private RelativeLayout rl_profile_visit;

	// Profile values filled only by a successful detail response; until then they keep their
	// initial null values, which the share button also reads.
	private String name;
	private String age;
	private String userId;
	private String height;
	private String residence;
	private String headerImg;
	private String precent;
	private String sex;
	private String memberState;
	
	private ShareAction shareAction;

	// Signed edit-info page address, built in load() but only loaded into the WebView after the
	// detail request succeeds.
	private String web_url;
	private String url ;
	// Signature for the share link, rewritten on every share tap.
	private String signParamStr;
	private AbHttpUtil httpUtil = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent, so the layout is attached only through setAbContentView on the
		// next line.
		parentView = getLayoutInflater().inflate(R.layout.layout_main_mine_profile,null);
		setAbContentView(parentView);
		mApplication = (czlsApplication)getApplication(); 
		mApplication.addActivity(ProfileActivity.this);
		ViewUtils.inject(this);
		shareAction = new ShareAction(this);
		httpUtil = AbHttpUtil.getInstance(this);
		httpUtil.setTimeout(10000);
		// An empty string is used when no id has been stored, and every request below is then
		// built and signed with that empty id.
		userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");
		// Views must be found and the WebView configured before load() runs, because its response
		// handler writes to them.
		initView();
		load();
	}
	
	private void initView(){
		profile_scroll = (ScrollView)findViewById(R.id.profile_scroll);
		profile_head = (HeadView)findViewById(R.id.profile_head);
		profile_member = (ImageView)findViewById(R.id.profile_member);
		profile_name = (TextView)findViewById(R.id.tv_profile_name);
		profile_age = (TextView)findViewById(R.id.tv_profile_age);
		profile_residence = (TextView)findViewById(R.id.tv_profile_residence);
		profile_height = (TextView)findViewById(R.id.tv_profile_height);
		iv_profile_back = (ImageView)findViewById(R.id.iv_profile_back);
		iv_profile_share = (ImageView)findViewById(R.id.iv_profile_share);
		profile_arc_progress = (DonutProgress)findViewById(R.id.profile_arc_progress);
		rl_profile_visit = (RelativeLayout)findViewById(R.id.rl_profile_visit);
		
		rl_profile_visit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				CommonUtil.gotoActivity(ProfileActivity.this, FocusMeActivity.class, false);
			}
		});
		iv_profile_back.setOnClickListener(this);
		iv_profile_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// headerImg is the stored avatar copied in by a successful load; a tap before that
				// passes its initial null value to the image.
				UMImage image = new UMImage(ProfileActivity.this, headerImg);//网络图片 
				// TreeMap keeps its keys in ascending order, so the signing helper sees a fixed
				// key order for the same parameters.
				TreeMap<String, String> targetUrlParams = new TreeMap<String, String>();
				targetUrlParams.put("userId", userId);
				signParamStr = CommonUtil.sortingParams(targetUrlParams);
				// The signature covers only userId, which is also the only query parameter in the
				// shared link.
				String targetUrl = Global.serverPath + "shareWei?userId=" + userId + "&sign=" + signParamStr;
				shareAction.setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN)
				.withTitle( name + "的恋龙城名片")
				.withText(name + "的恋龙城名片，想找对象，就快点戳进来吧~")
				.withFollow("来自：恋龙城婚恋相亲交友")
				.withTargetUrl(targetUrl)
				.withMedia(image)
				.setCallback(umShareListener)
				.open();
			}
		});
		
		webView = (WebView)findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 排版适应屏幕
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);// setUseWideViewPort方法设置webview推荐使用的窗口。setLoadWithOverviewMode方法是设置webview加载的页面的模式。
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalScrollbarOverlay(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView and true is returned, so navigation
				// never leaves the activity.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished page, including pages reached by links inside the
				// WebView, and moves the outer ScrollView to vertical offset 20.
				profile_scroll.smoothScrollTo(0, 20);
				super.onPageFinished(view, url);
			}
			
		});
		
	}
	
	public void load() {
		// Removed in onFinish of the detail request, whether it succeeds or fails.
		AbDialogUtil.showLoadDialog(ProfileActivity.this,R.drawable.progress_circular, "数据加载中...");
		// The page signature covers only toUserId, while the detail request below signs both
		// userId and toUserId.
		TreeMap<String, String> weburlParams = new TreeMap<String, String>();
		weburlParams.put("toUserId", userId);
		String webSignParamStr = CommonUtil.sortingParams(weburlParams);
		web_url = Global.serverPath + "editInfo?toUserId=" + userId + "&sign=" + webSignParamStr;
		
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
		urlParams.put("userId", userId);
		urlParams.put("toUserId", userId);
		// Local variable; the signParamStr field used by the share button is not changed here.
		String signParamStr = CommonUtil.sortingParams(urlParams);
		url = Global.serverPath + "getOneDetailInfo?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("toUserId", userId);
		params.put("sign", signParamStr);
		httpUtil.get(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(ProfileActivity.this);
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				// Any state other than "success" only shows a read-error toast, so the views keep
				// their layout defaults and the web page is never loaded.
				if (GsonTools.getState(content).equals("success")) {
					name = GsonTools.getDetailNick(content);
					age = GsonTools.getDetailAge(content);
					height = GsonTools.getDetailHeight(content);
					residence = GsonTools.getDetailResidence(content);
					precent = GsonTools.getPrecent(content);
					sex = GsonTools.getDetailSex(content);
					memberState = GsonTools.getMyMemberState(content);
					
					// The avatar comes from shared preferences, not from the detail response.
					headerImg = SharedPrefsUtil.getValue(Global.mContext, "avatar", "");
					
					// Member state 1 to 4 shows the gold badge and 5 or more shows the diamond
					// badge; 0 or less leaves the layout's image. Integer.valueOf throws
					// NumberFormatException on a non-numeric value.
					if (Integer.valueOf(memberState) > 0 && Integer.valueOf(memberState) < 5 ) profile_member.setImageResource(R.drawable.bg_member_gold);
					if (Integer.valueOf(memberState) > 4) profile_member.setImageResource(R.drawable.bg_member_diamond);
					if (headerImg.length() > headerImg.lastIndexOf("/") + 1) {
						profile_head.setImageUrl(headerImg);
					} else {
						// Sex "0" picks the female default image; any other value picks the male
						// one.
						if (sex.equals("0")) {
							profile_head.setImageResource(R.drawable.image_error_woman);
						} else {
							profile_head.setImageResource(R.drawable.image_error_man);
						}
					}
					
					profile_name.setText(name);
					profile_age.setText(age + "岁");
					profile_height.setText(height + "厘米");
					profile_residence.setText(residence);
					// The percentage must parse as an integer, or Integer.valueOf throws.
					profile_arc_progress.setProgress(Integer.valueOf(precent));
					
					// The edit-info page is loaded only here, so it appears only after the detail
					// fields are filled.
					webView.loadUrl(web_url);
				}else{
					AbToastUtil.showToast(Global.mContext,"数据读取错误");
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(Global.mContext, error.getMessage());
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener, so every click here closes the
		// screen.
		setResult(RESULT_OK, null);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed() finishes the activity, or it would
		// not reach the caller.
		setResult(RESULT_OK);		
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		mApplication.removeActivity(this);
		super.onDestroy();
	}

	// Created in a field initializer, so it already exists before any share tap passes it to
	// setCallback.
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform"+platform);
            // The favourite target gets a saved message; every other platform gets a shared
            // message.
            if(platform.name().equals("WEIXIN_FAVORITE")){
                Toast.makeText(ProfileActivity.this,platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(ProfileActivity.this,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }
		}
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(ProfileActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(ProfileActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
}
