/*
 * Shows the user's gifts as a server-rendered web page: onCreate reads the stored userId, binds
 * the back button, configures the WebView, and then loads a URL signed over that userId. The order
 * matters because initView assigns webView, and both webSettings and initData use it.
 */
package cn.evlarel.czlovestory.activity.other;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.czlsApplication;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.util.AbLogUtil;

import java.util.TreeMap;

/**
 * 类说明:我的礼物
 */
@SuppressLint("SetJavaScriptEnabled")
public class MyGiftActivity extends AbActivity{
	private WebView webView;
	private ImageView iv_mygift_back;
	private String url = "";
	private String userId = "";
	private AbHttpUtil httpUtil = null;
	czlsApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.layout_mygift);
		mApplication = (czlsApplication)getApplication();
		mApplication.addActivity(this);
		httpUtil = AbHttpUtil.getInstance(this);
		//设置超时时间
		httpUtil.setTimeout(10000);   
		userId = SharedPrefsUtil.getValue(Global.mContext,"userId", "");
		initView();
		webSettings();
		initData();
	} 
	
	private void initView(){
		webView = (WebView)findViewById(R.id.mygift_webView);
		iv_mygift_back = (ImageView)findViewById(R.id.iv_mygift_back);
		iv_mygift_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyGiftActivity.this.finish();
				// Closing plays the slide-right animation instead of the default transition.
				MyGiftActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	/** 
	 * WebView 设置
	 */  
	@SuppressWarnings("deprecation")
	private void webSettings(){
		webView.requestFocus();
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// JavaScript is enabled for the loaded page; the class-level annotation silences the lint
		// warning for it.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);     
		// A wide viewport with overview mode scales the page to the screen width, and
		// SINGLE_COLUMN reflows content into one column.
		webView.getSettings().setUseWideViewPort(true);                              
		webView.getSettings().setLoadWithOverviewMode(true);   
	}
	
	/**
	 * 加载数据
	 */
	private void initData(){
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("userId", userId);
		String signParam = CommonUtil.sortingParams(map);
		// The sign covers only userId, and the same value goes into the query, e.g. serverPath +
		// "getGift?userId=7&sign=" + the signature.
		url = Global.serverPath + "getGift?" + "userId="+userId+"&sign="+signParam;
		AbLogUtil.e(Global.mContext, url);
		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the application's activity list.
		mApplication.removeActivity(this);
		super.onDestroy();
	}
	
}
