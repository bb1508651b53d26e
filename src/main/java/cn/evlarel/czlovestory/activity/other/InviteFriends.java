/*
 * Shows an invitation page in a WebView and lets the user share an invitation through a share
 * panel. onCreate registers the activity with the application's activity list and builds one
 * ShareAction. initView then wires the share and back images and loads the page. Share outcomes
 * come back to umShareListener, which shows a toast for each result, and onDestroy removes the
 * activity from the application list.
 */
package cn.evlarel.czlovestory.activity.other;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.czlsApplication;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

/***********
 * 邀请好友
 */
public class InviteFriends extends AbActivity {

	private ImageView iv_invitefriends_back;
	private ImageView iv_invitefriends_share;
	private AbHttpUtil httpUtil = null;
	private WebView webView;
	// 全局的Application
	czlsApplication mApplication;

	/**
	 * Created once in onCreate and reused on every share click.
	 */
	private ShareAction shareAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 此处是本类的主界面
		this.setAbContentView(R.layout.layout_invitefriends);

		// 获取Application，如果有数据保存到全局，可以使用
		mApplication = (czlsApplication) getApplication();
		// 所有的Activity统一加入管理，便于统一finish
		mApplication.addActivity(this);
		// 初始化网络请求类
		httpUtil = AbHttpUtil.getInstance(this);
		// 设置连接超时时间
		httpUtil.setTimeout(10000);
		//分享
		shareAction = new ShareAction(this);

		// Runs after shareAction is set, because the share click handler reads it.
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {

		iv_invitefriends_share = (ImageView) findViewById(R.id.iv_invitefriends_share);
		iv_invitefriends_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
				// The app launcher icon is the image attached to the share.
				UMImage image = new UMImage(InviteFriends.this,R.drawable.ic_launcher);
				// Four target platforms are offered, and umShareListener receives the outcome.
				shareAction.setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN)
				.withTitle("恋龙城APP")
				.withText("常州人最喜欢的交友软件，想找对象，就快点戳进来吧~")
				.withFollow("来自：恋龙城婚恋相亲交友")
				.withTargetUrl("http://www.app.example/wap.html")
				.withMedia( image )
				.setCallback(umShareListener)
				.open();
			}
		});

		iv_invitefriends_back = (ImageView) findViewById(R.id.iv_invitefriends_back);
		iv_invitefriends_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InviteFriends.this.finish();
				// Plays the right-push animation as the screen closes.
				InviteFriends.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		webView = (WebView) findViewById(R.id.invitefriends_webView);
		webView.requestFocus();// 让webview取得焦点
		webView.getSettings().setDefaultTextEncodingName("utf-8");// 设置webview的默认编码格式
		webView.getSettings().setJavaScriptEnabled(true);// 打开JavaScript支持
		// Single-column layout, a wide viewport and overview mode together fit the page to the
		// screen width.
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 让webview支持缩放到适合屏幕
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.loadUrl("http://www.app.example/wap.html");// 载入页面

	}
	
	//友盟分享
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform"+platform);
			// A WEIXIN_FAVORITE result means the content was saved to favorites, so it gets its
			// own toast text.
			if(platform.name().equals("WEIXIN_FAVORITE")){
				Toast.makeText(InviteFriends.this,platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(InviteFriends.this,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			// Only the platform is shown. The Throwable is not displayed.
			Toast.makeText(InviteFriends.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(InviteFriends.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onDestroy() {
		// 删除当前Activty
		mApplication.removeActivity(this);
		// Removal from the application's list happens before super.onDestroy.
		super.onDestroy();
	}

}
