/*
 * Shows a settings menu that opens the password change, feedback and about screens and offers
 * logout. Taps on the back image, the logout button and three rows all go to one onClick switch.
 * Logout first asks for confirmation through ShowDialog. The screen registers with the application
 * object in onCreate and unregisters in onDestroy, which lets the logout path close all registered
 * screens at once.
 */
package cn.evlarel.czlovestory.activity.other;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.evlarel.czlovestory.JPushManager;
import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.LoginActivity;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.czlsApplication;

import com.ab.activity.AbActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

/** 功能描述:其他设置 */
public class OtherSettingsActivity extends AbActivity implements View.OnClickListener{

	private ImageView iv_othersettings_back;
	private Button btn_othersettings_next;
	private LinearLayout ll_othersettings_item1,ll_othersettings_item2,ll_othersettings_item3,
						 ll_othersettings_item4,ll_othersettings_item5,ll_othersettings_item6;

	czlsApplication mApplication;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_mine_othersettings);

		mApplication = (czlsApplication) getApplication();
		mApplication.addActivity(this);

		iv_othersettings_back = (ImageView)findViewById(R.id.iv_othersettings_back);
		btn_othersettings_next = (Button)findViewById(R.id.btn_othersettings_next);

		// Each row looked up here needs a listener and a matching case in onClick, or tapping it
		// does nothing.
		ll_othersettings_item1 = (LinearLayout) findViewById(R.id.ll_othersettings_item1);
		ll_othersettings_item3 = (LinearLayout) findViewById(R.id.ll_othersettings_item3);
		ll_othersettings_item4 = (LinearLayout) findViewById(R.id.ll_othersettings_item4);
		
		iv_othersettings_back.setOnClickListener(this);
		btn_othersettings_next.setOnClickListener(this);
		ll_othersettings_item1.setOnClickListener(this);
		ll_othersettings_item3.setOnClickListener(this);
		ll_othersettings_item4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_othersettings_back: // 返回按钮
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.ll_othersettings_item1: // 修改密码
			CommonUtil.gotoActivity(OtherSettingsActivity.this, ModifyPassword.class, false);
			break;
		case R.id.ll_othersettings_item3: // 意见反馈
			CommonUtil.gotoActivity(OtherSettingsActivity.this, FeedbackActivity.class, false);
			break;
		case R.id.ll_othersettings_item4: // 关于
			CommonUtil.gotoActivity(OtherSettingsActivity.this, AboutMeActivity.class, false);
			break;
		case R.id.btn_othersettings_next: // 退出当前登录账号
			// Nothing is cleared yet; logout runs only if the dialog's confirm button is pressed.
			ShowDialog("退出当前登录账号？");
			break;
		}
	}

	/**
	 * Confirming clears the saved login, stops push, logs out of chat, opens the login screen and
	 * closes every activity registered with the application, including this one.
	 */
	public void ShowDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// 清除已保存的用户信息
					SharedPrefsUtil.clearValue(Global.mContext);
					// 关闭极光推送
					JPushManager.newInstence(Global.mContext).stopJPush();
					// 退出环信
					EMClient.getInstance().logout(false, new EMCallBack() {
						// All three callbacks are empty, so nothing depends on how the chat logout
						// turns out; the lines below run regardless.
						@Override
						public void onSuccess() {
						}
						@Override
						public void onProgress(int i, String s) {
						}
						@Override
						public void onError(int i, String s) {
						}
					});
					// The login screen is started before finishActivitys, so a screen is still
					// waiting to be shown once the registered activities close.
					CommonUtil.gotoActivity(OtherSettingsActivity.this, LoginActivity.class, true);
					mApplication.finishActivitys();
				}
			});
		// Cancel only dismisses the dialog and leaves the stored login data untouched.
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate, so the application list drops this screen once it is
		// destroyed.
		mApplication.removeActivity(this);
		super.onDestroy();
	}
}
