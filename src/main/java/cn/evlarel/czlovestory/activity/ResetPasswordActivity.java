/*
 * Screen for resetting a password by SMS code: the code button sends the phone number to sendMess
 * and, on a non-error reply, toasts the server message and saves the mobile and returned user id
 * to shared preferences. The confirm button checks that both trimmed passwords match, then posts
 * mobile, MD5 password, code and type "1" with a sign over the sorted parameters to resetPasswd,
 * going to LoginActivity on "success". A TextChange watcher on all four fields enables the code
 * button once a number is present and the confirm button once all four are filled. Both requests
 * show a loading dialog that their onFinish removes.
 */
package cn.evlarel.czlovestory.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.base.TimeCountUtil;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.TreeMap;

public class ResetPasswordActivity extends AbActivity{
	private ImageView iv_reset_back;
	private EditText et_reset_usertel,et_reset_captcha,et_reset_password,et_reset_password2;
	private Button btn_reset_captcha,btn_reset_confirm;
	/**
	 * Set from trimmed field text on each click; usertel is also read later in the code reply to
	 * store it.
	 */
	private String usertel,captcha,password,password2;
	private String url = null;
	/**
	 * Reset endpoint, kept apart from url, which the code handler sets.
	 */
	private String resetUrl = null;
	/**
	 * Sign for the code request; the confirm handler declares a local of the same name that
	 * shadows this field.
	 */
	private String signParamStr = null;
	private AbHttpUtil httpUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		
		httpUtil = AbHttpUtil.getInstance(this);	
		// 10000 ms, that is 10 s, for both requests made from this screen.
		httpUtil.setTimeout(10000);
		
		iv_reset_back = (ImageView)findViewById(R.id.iv_reset_back);
		et_reset_usertel = (EditText)findViewById(R.id.et_reset_usertel);
		et_reset_captcha = (EditText)findViewById(R.id.et_reset_captcha);
		et_reset_password = (EditText)findViewById(R.id.et_reset_password);
		et_reset_password2 = (EditText)findViewById(R.id.et_reset_password2);
		
		btn_reset_captcha = (Button)findViewById(R.id.btn_reset_captcha);
		btn_reset_confirm = (Button)findViewById(R.id.btn_reset_confirm);
		
		et_reset_usertel.addTextChangedListener(new TextChange());
		et_reset_captcha.addTextChangedListener(new TextChange());
		et_reset_password.addTextChangedListener(new TextChange());
		et_reset_password2.addTextChangedListener(new TextChange());
		
		//顶头返回箭头
		iv_reset_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ResetPasswordActivity.this.finish();
			}
		});
		
		//点击获取验证码
		btn_reset_captcha.setOnClickListener(new View.OnClickListener() {
			// Created once per listener with 60000 ms and 1000 ms, so repeated taps start the same
			// timer tied to btn_reset_captcha.
			TimeCountUtil timeCount = new TimeCountUtil(60*1000, 1000, btn_reset_captcha);
			@Override
			public void onClick(View v) {
				// Removed in this request's onFinish.
				AbDialogUtil.showLoadDialog(ResetPasswordActivity.this, R.drawable.progress_circular, "验证码发送中...");
				
				usertel = et_reset_usertel.getText().toString().trim();
				//获取验证码
				url = Global.serverPath+"sendMess?";
				TreeMap<String, String>  urlParams=new TreeMap<String, String>();
				urlParams.put("mobile", usertel);
				// The sign covers the single key mobile; the request sends mobile plus this sign.
				signParamStr = CommonUtil.sortingParams(urlParams);
				
				AbRequestParams params = new AbRequestParams();
				params.put("mobile", usertel);
				params.put("sign", signParamStr);
				httpUtil.get(url, params, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					    // The timer starts when the request begins, not when the server confirms
					    // sending.
					    timeCount.start();
					}
					@Override
					public void onFinish() {
						
						AbDialogUtil.removeDialog(ResetPasswordActivity.this);
					}
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						
						AbToastUtil.showToast(Global.mContext, error.getMessage());
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						//解析json
						if(GsonTools.getState(content).equals("error")){
							AbToastUtil.showToast(Global.mContext, GsonTools.getErrorMsg(content));
						}else{
							AbToastUtil.showToast(Global.mContext, GsonTools.getMessage(content));
							String userId = GsonTools.getUserId(content);
							SharedPrefsUtil.putValue(Global.mContext, "mobile", usertel);
							SharedPrefsUtil.putValue(Global.mContext, "userId", userId);
						}
					}
				});
			}
		});
		
		//点击提交修改密码
		btn_reset_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AbDialogUtil.showLoadDialog(ResetPasswordActivity.this, R.drawable.progress_circular, "数据提交中...");
				usertel = et_reset_usertel.getText().toString().trim();
				captcha = et_reset_captcha.getText().toString().trim();
				password = et_reset_password.getText().toString().trim();
				password2 = et_reset_password2.getText().toString().trim();
				
				// Compared after trim, so "abc " and "abc" count as equal; on a mismatch no
				// request is sent.
				if(password2.equals(password)){
					//服务器请求更改密码
					resetUrl = Global.serverPath+"resetPasswd?";
					// TreeMap orders the keys mobile, password, sms, type for the sign; the
					// request params carry the same values plus the sign.
					TreeMap<String, String>  getParams=new TreeMap<String, String>();
					getParams.put("mobile", usertel);
					getParams.put("sms", captcha);
					// Hash of password2, which equals password in this branch.
					getParams.put("password", CommonUtil.md5(password2));
					getParams.put("type", "1");				
					String signParamStr = CommonUtil.sortingParams(getParams);
					
					AbRequestParams params = new AbRequestParams();
					params.put("mobile", usertel);
					params.put("password", CommonUtil.md5(password2));
					params.put("sms", captcha);
					params.put("type", "1");
					params.put("sign", signParamStr);
					httpUtil.post(resetUrl, params, new AbStringHttpResponseListener() {
						@Override
						public void onStart() {
							
						}					
						@Override
						public void onFinish() {
							AbDialogUtil.removeDialog(ResetPasswordActivity.this);
						}						
						@Override
						public void onFailure(int statusCode, String content, Throwable error) {
							AbToastUtil.showToast(Global.mContext, error.getMessage());
						}						
						@Override
						public void onSuccess(int statusCode, String content) {
							//Json判断修改结果
							if(GsonTools.getState(content).equals("success")){
								AbToastUtil.showToast(Global.mContext, "密码重置成功，请尝试重新登陆。");
								//登陆界面
								CommonUtil.gotoActivity(ResetPasswordActivity.this, LoginActivity.class, true);
							}else{
								AbToastUtil.showToast(Global.mContext, GsonTools.getErrorMsg(content));
							}

						}
					});
				}else{
					AbToastUtil.showToast(Global.mContext, "两次输入的密码不一致");
					// No request is made in this branch, so no onFinish runs and the dialog has to
					// be removed here.
					AbDialogUtil.removeDialog(ResetPasswordActivity.this);
				}
				
			}
		});
		
	}
	
	@Override  
    public void onResume() {  
        super.onResume();  
        MobclickAgent.onResume(this);
    }  
    
    @Override  
    public void onPause() {  
        super.onPause();  
        MobclickAgent.onPause(this);
    }  
	
	class TextChange implements TextWatcher{

		@Override
		public void afterTextChanged(Editable arg0) {
			
			
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {
			// All four fields are read on every change. Example: phone, code and first password
			// filled with the second empty enables the code button but leaves confirm disabled.
			boolean hasPhone = et_reset_usertel.getText().length() > 0;
			boolean hasCaptcha = et_reset_captcha.getText().length() > 0;
			boolean hasPassword = et_reset_password.getText().length() > 0;
			boolean hasPassword2 = et_reset_password2.getText().length() > 0;
			if (hasPhone) {
				btn_reset_captcha.setTextColor(Color.WHITE);
				btn_reset_captcha.setEnabled(true);
			}else{
				btn_reset_captcha.setTextColor(Color.WHITE);
				btn_reset_captcha.setEnabled(false);
			}		

			// Confirm is enabled only when all four fields are non-empty.
			if (hasPhone & hasCaptcha & hasPassword & hasPassword2) {
				btn_reset_confirm.setTextColor(Color.WHITE);
				btn_reset_confirm.setEnabled(true);
			} else  {
				btn_reset_confirm.setTextColor(Color.WHITE);
				btn_reset_confirm.setEnabled(false);
			}
		}
		
	}

}
