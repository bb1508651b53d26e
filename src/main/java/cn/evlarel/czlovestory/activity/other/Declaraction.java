/*
 * Shows the registration terms. onCreate loads LICENSE_URL once into a WebView whose client keeps
 * every clicked link inside that same view, and the back button finishes with a slide-right
 * animation. onResume and onPause report the screen to MobclickAgent as a pair. The screen joins
 * the application's activity list in onCreate and leaves it in onDestroy.
 */
package cn.evlarel.czlovestory.activity.other;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.czlsApplication;

import com.ab.activity.AbActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册服务条款: the terms page that registration links to, in a WebView.
 */
public class Declaraction extends AbActivity {

    /** The terms page, the link of the registration screen's terms text. */
    public static final String LICENSE_URL = "http://www.terms.example/license";

    private ImageView iv_declaration_back;
    private WebView webView;
    czlsApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_declaration);
        mApplication = (czlsApplication) getApplication();
        mApplication.addActivity(this);

        iv_declaration_back = (ImageView) findViewById(R.id.iv_declaration_back);
        iv_declaration_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        webView = (WebView) findViewById(R.id.declaration_webView);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Calling loadUrl in the view and returning true makes links in the terms open inside this
        // WebView instead of being handed to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Loaded only in onCreate, so coming back to the screen does not reload the page.
        webView.loadUrl(LICENSE_URL);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MobclickAgent.onResume here is matched by onPause below, so the page's visible time
        // is counted between them.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        mApplication.removeActivity(this);
        super.onDestroy();
    }
}
