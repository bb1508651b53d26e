/*
 * Shows a splash screen that fades in and displays an advertisement image whose URL was cached by
 * an earlier launch, while requesting a fresh URL for later launches. The URL moves between runs
 * through shared preferences under "advUrl". onCreate reads it before loadAdv stores a new one, so
 * a fetched image appears only on a later launch. onStart routes on a background thread. Users
 * without a stored userId or nickName go to FirstActivity after a fixed delay. Others have chat
 * groups and conversations loaded first and then go to MainActivity, with the wait padded so the
 * splash lasts about sleepTime milliseconds either way.
 */
package cn.evlarel.czlovestory.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import cn.jpush.android.api.JPushInterface;
import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.other.BaseActivity;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.hyphenate.chat.EMClient;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SplashActivity extends BaseActivity{

    /**
     * Minimum splash length in milliseconds; both routing branches wait against it.
     */
    private static final int sleepTime = 3000;
    private SmartImageView iv_adv;
    private AbHttpUtil httpUtil = null;
    /**
     * Server folder prefix; the file name from the advertisement response is appended to it.
     */
    private String baseUrl = Global.serverPath + "Upload/adv/";
    /**
     * Starts empty, so the check in onCreate compares the stored URL with the empty string;
     * afterwards it holds the URL being shown.
     */
    private String advUrl = "";
    /** Set once the routing thread has started, so a second onStart does not route again. */
    private boolean routing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = View.inflate(this, R.layout.activity_splash, null);
        setContentView(view);
        super.onCreate(savedInstanceState);
        httpUtil = AbHttpUtil.getInstance(this);
        // Requests give up after 10000 ms.
        httpUtil.setTimeout(10000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Fades the whole layout from 30% to full opacity over 1.5 s, half of the splash length.
        AlphaAnimation aa = new AlphaAnimation(0.3f,1.0f);
        aa.setDuration(1500);
        view.startAnimation(aa);

        iv_adv = (SmartImageView)findViewById(R.id.iv_adv);
        // An empty stored value, meaning no usable response has been cached yet, hides the image
        // instead of loading a blank URL.
        if (SharedPrefsUtil.getValue(Global.mContext,"advUrl","").equals(advUrl)){
            iv_adv.setVisibility(View.GONE);
        }
        else{
            advUrl = SharedPrefsUtil.getValue(Global.mContext,"advUrl","");
            iv_adv.setImageUrl(advUrl);
            iv_adv.setVisibility(View.VISIBLE);
        }
        // Runs after the cached URL is already shown, so whatever it stores is only seen on a
        // later launch.
        loadAdv();
    }

    private void loadAdv(){
        // request signature: double MD5 of the shared salt
        String sign = CommonUtil.md5(CommonUtil.md5("SIGN_SALT_PLACEHOLDER"));
        // The sign is the only query parameter sent.
        String url = Global.serverPath + "advertisement?" + "sign=" + sign;
        httpUtil.get(url, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                String state = GsonTools.getState(content);
                // On an error state the server message is toasted and the cached URL is left as it
                // was.
                if (state.equals("error")) {
                    AbToastUtil.showToast(Global.mContext, GsonTools.getErrorMsg(content));
                } else {
                    String errorMsg = GsonTools.getErrorMsg(content);
                    // Both the message and the returned file name must be longer than four
                    // characters, or the old cached URL stays; a five-character name passes, a
                    // four-character one does not.
                    if (errorMsg.length() > 4 && GsonTools.getSplashAdv(content).length() > 4) {
                        SharedPrefsUtil.putValue(Global.mContext, "advUrl", baseUrl + GsonTools.getSplashAdv(content));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                AbToastUtil.showToast(Global.mContext,error.getMessage());
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        // Analytics and push sessions are opened here and closed in onPause, so the two must stay
        // paired.
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again whenever the activity returns to the foreground; without this flag
        // each return would start another routing thread.
        if (routing) {
            return;
        }
        routing = true;
        new Thread(new Runnable(){
            @Override
            public void run() {
                // Either key being empty counts as not signed in.
                if(SharedPrefsUtil.getValue(Global.mContext,"userId","").equals("") || SharedPrefsUtil.getValue(Global.mContext,"nickName","").equals("")){
                    try {
                        // An interrupt only ends the wait early; routing still happens.
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                    }
                    CommonUtil.gotoActivity(SplashActivity.this, FirstActivity.class, true);
                }else{
                    long start = System.currentTimeMillis();
                    // These loads block, so they run on this thread, and their time counts toward
                    // the splash length.
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                    long costTime = System.currentTimeMillis() - start;
                    // Only the remainder is slept: if loading took 1200 ms the thread sleeps 1800
                    // ms, and at 3000 ms or more it navigates at once.
                    if (sleepTime - costTime > 0) {
                        try {
                            Thread.sleep(sleepTime - costTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    CommonUtil.gotoActivity(SplashActivity.this, MainActivity.class, true);
                }
            }
        }).start();
    }
}
