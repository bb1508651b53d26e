/*
 * Screen for registering a new account: a phone number, an SMS code and a password are collected,
 * a code is requested from the server's sendMess endpoint, and the register endpoint is posted
 * with an MD5 of the password plus a sign built from the sorted parameters. A TextChange watcher
 * on all three fields enables the code button once a number exists, and the register button once
 * all three are filled. On a "success" state the phone, hashed password and returned user id are
 * saved to shared preferences, push alias and tags are set, a chat login starts in the background
 * and the flow moves to RegisterTwoActivity. The activity adds itself to the application object in
 * onCreate, removes itself in onDestroy, and reports resume and pause to the analytics agent.
 */
package cn.evlarel.czlovestory.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evlarel.czlovestory.JPushManager;
import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.other.Declaraction;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.base.TimeCountUtil;
import cn.evlarel.czlovestory.czlsApplication;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.umeng.analytics.MobclickAgent;

import java.util.TreeMap;

public class RegisterOneActivity extends AbActivity{
	private ImageView iv_reg1_back,iv_hide,iv_show;
	private EditText et_usertel,et_captcha,et_password;
	private TextView tv_xieyi;
	private Button btn_captcha,btn_register;
	/**
	 * Shared by both click handlers, each of which overwrites it with its own endpoint just before
	 * sending.
	 */
	private String url = null;
	/**
	 * Sign for the code request only; the register handler computes its own local sign.
	 */
	private String signParamStr = null;
	private AbHttpUtil httpUtil = null;
	/**
	 * Filled from the trimmed field text on each click and read again inside the register success
	 * callback, so the saved values are those of the most recent click.
	 */
	private String usertel,captcha,password;
	czlsApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register_one);
		mApplication = (czlsApplication) getApplication();
        mApplication.addActivity(this);
		
		httpUtil = AbHttpUtil.getInstance(this);	
		// 10000 ms, that is 10 s, for the code and register requests made from this screen.
		httpUtil.setTimeout(10000);
		
		et_usertel = (EditText)findViewById(R.id.et_usertel);
		et_captcha = (EditText)findViewById(R.id.et_captcha);
		et_password = (EditText)findViewById(R.id.et_password);
		
		// Each field gets its own watcher, but every watcher checks all three fields, so editing
		// any one of them refreshes both buttons.
		et_usertel.addTextChangedListener(new TextChange());
		et_captcha.addTextChangedListener(new TextChange());
		et_password.addTextChangedListener(new TextChange());
		
		iv_reg1_back = (ImageView)findViewById(R.id.iv_reg1_back);
		btn_captcha = (Button)findViewById(R.id.btn_captcha);
		btn_register = (Button)findViewById(R.id.btn_register);
		tv_xieyi = (TextView)findViewById(R.id.tv_xieyi);
		iv_hide = (ImageView)findViewById(R.id.iv_hide);
		iv_show = (ImageView)findViewById(R.id.iv_show);
		
		String xieyi = "<font color='#AAAAAA'>"+"注册即表示同意"+"</font>"
				+ "<a href='http://www.terms.example/license'><u><font color='#576B95'>"+"《恋龙城注册服务条款》"+"</font></u></a>";
		// Html.fromHtml renders a gray prefix and a blue underlined title; no link handling is set
		// on the view, and its click listener opens Declaraction instead.
		tv_xieyi.setText(Html.fromHtml(xieyi));
		tv_xieyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.gotoActivity(RegisterOneActivity.this, Declaraction.class, false);
			}
		});
		
		iv_hide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_hide.setVisibility(View.GONE);
				iv_show.setVisibility(View.VISIBLE);
				// Switching the transformation method changes only how the text is drawn; the
				// selection step below then puts the cursor at the end of the text.
				et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
				CharSequence text = et_password.getText();       
				// The cast is guarded so the selection is moved only when the text is Spannable.
				if (text instanceof Spannable){
				  Spannable spanText = (Spannable)text;
				  Selection.setSelection(spanText, text.length()); 	
				} 
			}
		});
		
		iv_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_show.setVisibility(View.GONE);
				iv_hide.setVisibility(View.VISIBLE);
				et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
				CharSequence text = et_password.getText();
				if (text instanceof Spannable){
				  Spannable spanText = (Spannable)text;
				  // Same cursor-to-end step as in the show handler, applied after masking again.
				  Selection.setSelection(spanText, text.length());
				}
			}
		});
		
		//顶头返回箭头
		iv_reg1_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				RegisterOneActivity.this.finish();
				// Called after finish so the closing screen uses the right-slide animations.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);//右弹出页面效果
			}
		});
		
		//点击获取验证码
		btn_captcha.setOnClickListener(new View.OnClickListener() {
			// Created once per listener with 60*1000 = 60000 ms and 1000 ms, so every tap starts
			// the same timer object tied to btn_captcha.
			TimeCountUtil timeCount = new TimeCountUtil(60*1000, 1000, btn_captcha);
			@Override
			public void onClick(View v) {
				usertel = et_usertel.getText().toString().trim();
				//获取验证码
				url = Global.serverPath + "sendMess?";
				// TreeMap keeps keys in sorted order, so sortingParams sees a fixed key order;
				// here the only key is mobile.
				TreeMap<String, String>  urlParams=new TreeMap<String, String>();
				urlParams.put("mobile", usertel);
				signParamStr = CommonUtil.sortingParams(urlParams);
				
				AbRequestParams params = new AbRequestParams();
				params.put("mobile", usertel);
				params.put("sign", signParamStr);
				httpUtil.get(url, params, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					    // The timer starts as soon as the request begins, before any server reply
					    // arrives.
					    timeCount.start();
					}
					@Override
					public void onFinish() {
						
					}
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						AbToastUtil.showToast(Global.mContext, error.getMessage());
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						
						//解析json串验证发送结果
						if(GsonTools.getState(content).equals("error")){
							AbToastUtil.showToast(Global.mContext, GsonTools.getErrorMsg(content));
						}
						
					}
				});
				
			}
		});
		
		//点击注册按钮
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays up until this request's onFinish removes it.
				AbDialogUtil.showLoadDialog(RegisterOneActivity.this, R.drawable.progress_circular, "数据提交中...");
				//请求服务器注册用户的逻辑--------注册
				usertel = et_usertel.getText().toString().trim();
				captcha = et_captcha.getText().toString().trim();
				password = et_password.getText().toString().trim();
				// TreeMap orders the keys mobile, password, registrationId, sms for the sign; the
				// request params carry the same four values plus the sign.
				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put("mobile", usertel);
				// Only the MD5 hash of the trimmed password is sent, stored and used for chat
				// login; the plain text is not sent.
				map.put("password",CommonUtil.md5(password));
				map.put("sms", captcha);
				// registrationId is filled with the phone number as well.
				map.put("registrationId", usertel);
				
				String signParam = CommonUtil.sortingParams(map);
				url = Global.serverPath + "register?";
				AbRequestParams params = new AbRequestParams();
				params.put("mobile", usertel);
				params.put("password",CommonUtil.md5(password));
				params.put("sms", captcha);
				params.put("registrationId", usertel);
				params.put("sign", signParam);
				httpUtil.post(url, params, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						
					}
					@Override
					public void onFinish() {
						// 移除进度条
						AbDialogUtil.removeDialog(RegisterOneActivity.this);
					}
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						AbToastUtil.showToast(Global.mContext, error.getMessage());
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						//解析json串验证注册结果
						if(GsonTools.getState(content).equals("success")){
							// 用来设置别名和tag的用户ID
							String userId = GsonTools.getMyUserId(content);
							
							// Saved under the keys mobile, password and userId; the password value
							// is the same MD5 hash sent to the server.
							SharedPrefsUtil.putValue(Global.mContext, "mobile", usertel);
							SharedPrefsUtil.putValue(Global.mContext, "password",CommonUtil.md5(password));
							SharedPrefsUtil.putValue(Global.mContext, "userId", userId);
							
							//设置别名和tag
							JPushManager.newInstence(Global.mContext).setAliasAndTags(usertel , userId);
							
							//自动完成登陆------登陆
							
							EMClient.getInstance().login(usertel,CommonUtil.md5(password),new EMCallBack() {//回调  
					            @Override  
					            public void onSuccess() {  
					            	// Group and conversation loading is posted to the UI thread.
					            	runOnUiThread(new Runnable() {  
					                    public void run() {  
					                        //加载所有会话到内存  
					                        EMClient.getInstance().groupManager().loadAllGroups();  
					                        EMClient.getInstance().chatManager().loadAllConversations();  
					                        Log.d("main", "登录聊天服务器成功！");  
					                    }
					                });
					            }  					            
					            @Override  
					            public void onProgress(int progress, String status) {}  					            
					            @Override  
					            public void onError(int code, String message) {  
					                Log.d("main", "登录聊天服务器失败！");  
					            }  
					        }); 
							
							//进入注册界面二
							CommonUtil.gotoActivity(RegisterOneActivity.this, RegisterTwoActivity.class, false);
						}else{
							AbToastUtil.showToast(Global.mContext, GsonTools.getErrorMsg(content));
						}
					}
				});
			} 
		});
		
	}
	
	@Override
	protected void onDestroy() {
		
		// Pairs with addActivity in onCreate so the application's activity list drops this screen.
		mApplication.removeActivity(this); 
		super.onDestroy();
	}
	
	@Override  
    public void onResume() {  
        super.onResume();  
        // onResume and onPause are reported as a pair so the analytics agent can time the session.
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
			// Reads all three fields instead of cs, so the result is the same whichever field
			// changed. Example: phone "138" with empty code and password enables the code button
			// and disables the register button.
			boolean hasPhone = et_usertel.getText().length() > 0;
			boolean hasCaptcha = et_captcha.getText().length() > 0;
			boolean hasPassword = et_password.getText().length() > 0;
			if (hasPhone) {
				btn_captcha.setTextColor(Color.WHITE);
				btn_captcha.setEnabled(true);
			}else{
				btn_captcha.setTextColor(Color.WHITE);
				btn_captcha.setEnabled(false);
			}		

			// The non-short-circuit & still evaluates all three flags; register is enabled only
			// when every field is non-empty.
			if (hasPhone & hasCaptcha & hasPassword) {
				btn_register.setTextColor(Color.WHITE);
				btn_register.setEnabled(true);
			} else  {
				btn_register.setTextColor(Color.WHITE);
				btn_register.setEnabled(false);
			}
		}
		
	}

}
