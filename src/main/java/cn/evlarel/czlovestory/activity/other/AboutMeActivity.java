/*
 * Shows the about page: a WebView with the app name as a heading, built from resources with no
 * network request, and a back button that finishes with a slide-right animation. Like the other
 * screens, it registers with and leaves the application's activity list.
 */
package cn.evlarel.czlovestory.activity.other;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.czlsApplication;

import com.ab.activity.AbActivity;

/** 关于: a short page about the app, and back. */
public class AboutMeActivity extends AbActivity {

	czlsApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_aboutme);
		mApplication = (czlsApplication) getApplication();
		mApplication.addActivity(this);

		findViewById(R.id.iv_aboutme_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		WebView webView = (WebView) findViewById(R.id.aboutme_webView);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// The HTML is assembled from R.string.app_name and loaded with a null base URL. The
		// encoding is set both on the settings and in the call, so Chinese names render.
		webView.loadDataWithBaseURL(null, "<html><body><h3>" + getString(R.string.app_name) + "</h3></body></html>", "text/html", "utf-8", null);
	}

	@Override
	protected void onDestroy() {
		mApplication.removeActivity(this);
		super.onDestroy();
	}
}
