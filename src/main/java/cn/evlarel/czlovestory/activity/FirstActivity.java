/*
 * Entry screen for someone with no session, with two paths: the login button opens LoginActivity
 * and the register button opens RegisterOneActivity, both through CommonUtil.gotoActivity. The
 * screen adds itself to the application's activity list in onCreate and takes itself out in
 * onDestroy.
 */
package cn.evlarel.czlovestory.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.czlsApplication;
import cn.evlarel.czlovestory.base.CommonUtil;

/**
 * First screen for somebody not logged in: log in or register.
 */
public class FirstActivity extends Activity {

    private czlsApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        mApplication = (czlsApplication) getApplication();
        mApplication.addActivity(this);
        findViewById(R.id.first_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.gotoActivity(FirstActivity.this, LoginActivity.class, false);
            }
        });
        findViewById(R.id.first_reg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.gotoActivity(FirstActivity.this, RegisterOneActivity.class, false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The screen leaves the list before super.onDestroy, so the application's list holds it
        // only while the screen is alive.
        mApplication.removeActivity(this);
        super.onDestroy();
    }
}
