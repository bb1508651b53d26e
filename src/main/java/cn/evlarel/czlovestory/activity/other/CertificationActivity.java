/*
 * Lists verification options and opens the phone or the real-name verification screen when one is
 * tapped. onCreate registers the screen with the application and routes every item to one click
 * handler, which chooses by view id; onDestroy unregisters it.
 */
package cn.evlarel.czlovestory.activity.other;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.czlsApplication;

import com.ab.activity.AbActivity;

/**
 * 用户认证页
 *
 */
public class CertificationActivity extends AbActivity implements View.OnClickListener{

	czlsApplication mApplication;

	private ImageView iv_certification_back;

	private LinearLayout ll_certification_item1;

	private LinearLayout ll_certification_item2;

	private LinearLayout ll_certification_item3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_mine_certification);
		
		mApplication = (czlsApplication) getApplication();
		mApplication.addActivity(this);
		
		iv_certification_back = (ImageView) findViewById(R.id.iv_certification_back);
		
		ll_certification_item1 = (LinearLayout) findViewById(R.id.ll_certification_item1);
		ll_certification_item2 = (LinearLayout) findViewById(R.id.ll_certification_item2);
		ll_certification_item3 = (LinearLayout) findViewById(R.id.ll_certification_item3);
		
		// The third item is hidden. It still gets the listener, but the switch has no case for it,
		// so a click on it would do nothing.
		ll_certification_item3.setVisibility(View.GONE);
		
		iv_certification_back.setOnClickListener(this);
		ll_certification_item1.setOnClickListener(this);
		ll_certification_item2.setOnClickListener(this);
		ll_certification_item3.setOnClickListener(this);
	}
	
	//设置监听
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_certification_back://返回
				// Back closes the screen with a slide-right transition.
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.ll_certification_item1://手机验证
				CommonUtil.gotoActivity(CertificationActivity.this, PhoneCertification.class, false);
				break;
			case R.id.ll_certification_item2://实名认证
				CommonUtil.gotoActivity(CertificationActivity.this, RealNameCertification.class, false);
				break;

			default:
				break;
			}
			
		}
	
	//界面关闭
	@Override
	protected void onDestroy() {
		// Removes this screen from the application's activity list before teardown.
		mApplication.removeActivity(this);
		super.onDestroy();
	}

}
