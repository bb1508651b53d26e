/*
 * Shows a web page whose title, link and image path come from the launching intent, and lets the
 * user share that page. onCreate first finds the views, then configures the WebView, then loads
 * the link, so the settings and clients are in place before the first request. A loading dialog is
 * shown after the load starts and removed when a page finishes. The WebView is destroyed when the
 * activity is destroyed.
 */
package cn.evlarel.czlovestory.activity.other;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.czlsApplication;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.util.AbDialogUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

@SuppressLint("SetJavaScriptEnabled")
public class ProjectActivity extends AbActivity{

	/**
	 * Registered with the application in onCreate and removed again in onDestroy.
	 */
	czlsApplication mApplication;
	/**
	 * Filled from intent extras in initData and reused unchanged by the share button.
	 */
	private String title;
	private String url; 
	private String imgPath;
	private WebView webView;
	private ImageView iv_project_back;
	private ImageView iv_project_share;
	
	/**
	 * Configured with a 10-second timeout but not used for any request in this class.
	 */
	private AbHttpUtil httpUtil = null;
	private ShareAction shareAction;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_project);
		mApplication = (czlsApplication)getApplication(); 
		mApplication.addActivity(ProjectActivity.this);
		
		httpUtil = AbHttpUtil.getInstance(this);
		httpUtil.setTimeout(10000);
		shareAction = new ShareAction(this);
		initView();
		webSettings();
		initData();
	}
	
	private void initView(){
		webView = (WebView)findViewById(R.id.project_webView);
		iv_project_share = (ImageView)findViewById(R.id.iv_project_share);
		
		iv_project_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UMImage image = new UMImage(ProjectActivity.this, imgPath);//网络图片
				shareAction.setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN)
				.withTitle(title)
				.withText(title + "\n" +"常州人喜爱的社交婚恋类APP，想找Ta，就点我吧~")
				.withFollow("来自：恋龙城婚恋相亲交友")
				.withTargetUrl(url)
				.withMedia(image)
				.setCallback(umShareListener)
				.open();
			}
		});
		
		iv_project_back = (ImageView)findViewById(R.id.iv_project_back);
		iv_project_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});		
	}
	
	@SuppressLint("InlinedApi")
	private void webSettings() {
		// Gives the WebView input focus so the page can take key and touch input without an extra
		// tap.
		webView.requestFocus();
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 排版适应屏幕
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);// setUseWideViewPort方法设置webview推荐使用的窗口。setLoadWithOverviewMode方法是设置webview加载的页面的模式。
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// setMixedContentMode exists only from API 21, so older devices skip it. A secure page
		// loads nothing over plain http.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		// Only forwards progress to the default handler and adds no behaviour of its own.
		webView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links load in this same WebView, and returning true keeps the navigation inside
				// the activity.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Do not load pages whose certificate failed validation
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Removes the dialog shown by initData; it runs after every finished page,
				// including pages reached from links.
				AbDialogUtil.removeDialog(ProjectActivity.this);
			}
			
		});
		
	}
	
	private void initData() {
		// The launching intent must carry extras; a missing key only gives null for that field,
		// and a null link leaves nothing valid to load.
		Bundle bundle = getIntent().getExtras();  
		title = bundle.getString("title");
		url = bundle.getString("link");
		imgPath = bundle.getString("imgPaths");
		webView.loadUrl(url);
		// Shown after loading starts; onPageFinished removes it.
		AbDialogUtil.showLoadDialog(ProjectActivity.this,R.drawable.progress_circular, "数据加载中...");
		// Reloads the link just requested, so the page is requested twice in a row.
		webView.reload();
	}

	/**
	 * Share callback; a favourite result shows a saved message and any other result shows a shared
	 * message.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform"+platform);
            if(platform.name().equals("WEIXIN_FAVORITE")){
                Toast.makeText(ProjectActivity.this,"收藏成功啦", Toast.LENGTH_SHORT).show();
            }else{
               Toast.makeText(ProjectActivity.this,"分享成功啦", Toast.LENGTH_SHORT).show();
            }
		}
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(ProjectActivity.this,"分享失败啦", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(ProjectActivity.this,"分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	protected void onDestroy() {
		mApplication.removeActivity(this);
		// Destroys the WebView before super.onDestroy() so its resources are freed while the
		// activity is still being torn down.
		webView.destroy();
		super.onDestroy();
	}

}
