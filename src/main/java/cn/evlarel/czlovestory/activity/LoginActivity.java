/*
 * Login screen: the login button is enabled only while both the phone and password fields hold
 * text. A click posts the trimmed phone number and the MD5 of the password, plus a sign built from
 * the same sorted pair. A "success" reply is checked for a lock flag and then for a nickname. An
 * unlocked user with a nickname has their profile saved to shared preferences, gets a push alias
 * and a chat login, and goes to MainActivity. A user without one has only the userId saved, gets
 * the same alias and chat login, and is sent to RegisterTwoActivity. Once chat login succeeds,
 * sendHuanxin asks the server to send a welcome message for the stored userId.
 */
package cn.evlarel.czlovestory.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evlarel.czlovestory.JPushManager;
import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.czlsApplication;
import cn.evlarel.czlovestory.easeui.UserInfoCacheSvc;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.umeng.analytics.MobclickAgent;

import java.util.TreeMap;

/**
 * Registers itself with czlsApplication in onCreate and unregisters in onDestroy, so the
 * application's finishActivitys call from the quit dialog can reach it.
 */
public class LoginActivity extends AbActivity {
	private ImageView iv_login_back;
	private EditText et_usertel;
	private EditText et_password;
	private Button btn_login;
	private Button btn_qtlogin;
	private TextView tv_login_wenti;
	
	/**
	 * Read fresh and trimmed on each login click. usertel is used again inside the reply callback
	 * as the push alias, so it holds the value from the latest click.
	 */
	private String usertel, password;
	//application
	czlsApplication mApplication;

	//相关变量定义
	private String url = null, signParamStr =null;
    private AbHttpUtil httpUtil = null;
    /**
     * Avatar URLs are built as baseUrl + userId + "/" + file name from the reply. For example,
     * user 42 with a.jpg gives serverPath + "Upload/42/a.jpg".
     */
    private String baseUrl = Global.serverPath + "Upload/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		mApplication = (czlsApplication)getApplication();
		// Paired with removeActivity in onDestroy, so the application's list never keeps this
		// screen after it is destroyed.
		mApplication.addActivity(this);
		
		 // 初始化网络请求实例
        httpUtil = AbHttpUtil.getInstance(this);
        // The timeout is in milliseconds and applies to both the login post and the welcome
        // request, because they share this instance.
        httpUtil.setTimeout(10000);
		
		iv_login_back = (ImageView)findViewById(R.id.iv_login_back);
		et_usertel = (EditText)findViewById(R.id.et_usertel);
		et_password = (EditText)findViewById(R.id.et_password);
		btn_login = (Button)findViewById(R.id.btn_login);
		btn_qtlogin = (Button)findViewById(R.id.btn_qtlogin);
		tv_login_wenti = (TextView)findViewById(R.id.tv_login_wenti);
		
		// Each field gets its own watcher, but every watcher rechecks both fields, so editing
		// either one updates the button. Until the first edit, the button keeps the state the
		// layout gives it.
		et_usertel.addTextChangedListener(new TextChange());
		et_password.addTextChangedListener(new TextChange());

		iv_login_back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The back icon and the hardware back key lead to the same confirmation.
				ShowDialog("是否退出恋龙城？");
			}
		});
		
		tv_login_wenti.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtil.gotoActivity(LoginActivity.this, ResetPasswordActivity.class, false);
			}
		});
		
		btn_login.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				password = et_password.getText().toString().trim();
				usertel = et_usertel.getText().toString().trim();
					{
                        //请求参数
                        TreeMap<String, String> urlParams = new TreeMap<String, String>();
                        urlParams.put("mobile", usertel);
                        urlParams.put("password", CommonUtil.md5(password));
                        signParamStr = CommonUtil.sortingParams(urlParams);
                        //设置参数
                        url = Global.serverPath + "login?";
                        AbRequestParams params = new AbRequestParams();
                        params.put("mobile", usertel);
                        params.put("password", CommonUtil.md5(password));
                        params.put("sign", signParamStr);
                        // The post is asynchronous, so the callbacks run after this click handler
                        // has returned.
                        httpUtil.post(url, params, new AbStringHttpResponseListener() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                // Any state other than "success" counts as an error, and the
                                // server's error message is toasted.
                                String state = GsonTools.getState(content);
                                if (state.equals("success")) {
                                    final String MyMobile = GsonTools.getMyMobile(content);
                                    final String MyPassword = GsonTools.getMyPassword(content);
                                    final String userId = GsonTools.getUserId(content);
                                    String isLocked = GsonTools.getIsLocked(content);
                                    // A lock flag of "1" ends the flow here: nothing is saved, and
                                    // there is no push alias, chat login or navigation.
                                    if(isLocked.equals("1")){
                                        AbToastUtil.showToast(Global.mContext,"此账号已被锁定，如有疑问，请联系客服。");
                                    } else {
                                        //作为已完善资料的登录跳转
                                        if(!GsonTools.getMyNickName(content).equals("")){
                                            String nickName = GsonTools.getMyNickName(content);
                                            String avatar = GsonTools.getMyHeaderImg(content);
                                            String sex = GsonTools.getMySex(content);
                                            SharedPrefsUtil.putValue(Global.mContext, "mobile", MyMobile);
                                            // This stores the password returned in the reply, not
                                            // the typed text, and the chat login below uses that
                                            // same returned value.
                                            SharedPrefsUtil.putValue(Global.mContext, "password", MyPassword);
                                            SharedPrefsUtil.putValue(Global.mContext, "userId", userId);
                                            SharedPrefsUtil.putValue(Global.mContext, "nickName", nickName);
                                            SharedPrefsUtil.putValue(Global.mContext, "sex", sex);
                                            // The avatar is saved as a full URL, and the same
                                            // string is cached for the chat user info below.
                                            SharedPrefsUtil.putValue(Global.mContext, "avatar",baseUrl + userId + "/" + avatar);

                                            //注册极光推送
                                            JPushManager.newInstence(Global.mContext).setAliasAndTags(usertel, userId);

                                            //缓存环信需要昵称和头像
                                            UserInfoCacheSvc.createOrUpdate(MyMobile, nickName, baseUrl + userId + "/" + avatar);

                                            //调用环信进行登录
                                            EMClient.getInstance().login(MyMobile, MyPassword, new EMCallBack() {

                                                @Override
                                                public void onSuccess() {
                                                    // The chat SDK callback's work, loading groups and
                                                    // conversations and sending the welcome request, is
                                                    // run on the UI thread via runOnUiThread.
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            EMClient.getInstance().groupManager().loadAllGroups();
                                                            EMClient.getInstance().chatManager().loadAllConversations();
                                                            Log.d("main", "登录聊天服务器成功！");
                                                            String sendtext = "欢迎回到恋龙城Family，在这里可以给喜欢的Ta，免费发送消息哦。";
                                                            // The welcome request is made only after chat login
                                                            // succeeds. It reads the userId that was written to
                                                            // preferences before this login started.
                                                            sendHuanxin(sendtext);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onProgress(int progress,
                                                                       String status) {

                                                }

                                                @Override
                                                public void onError(int code, String message) {
                                                    Log.d("main", "登录聊天服务器失败！");
                                                }
                                            });

                                            //已完善资料的已登录用户，跳转至Main
                                            CommonUtil.gotoActivity(LoginActivity.this, MainActivity.class, true);
                                        } else {
                                            //作为已注册未完善资料的登录跳转
                                            SharedPrefsUtil.putValue(Global.mContext, "userId", userId);
                                            //注册极光推送
                                            JPushManager.newInstence(Global.mContext).setAliasAndTags(usertel, userId);
                                            //调用环信进行登录
                                            EMClient.getInstance().login(MyMobile, MyPassword, new EMCallBack() {

                                                @Override
                                                public void onSuccess() {
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            EMClient.getInstance().groupManager().loadAllGroups();
                                                            EMClient.getInstance().chatManager().loadAllConversations();
                                                            Log.d("main", "登录聊天服务器成功！");
                                                            String sendtext = "欢迎回到恋龙城Family，在这里可以给喜欢的Ta，免费发送消息哦。";
                                                            sendHuanxin(sendtext);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onProgress(int progress,
                                                                       String status) {

                                                }

                                                @Override
                                                public void onError(int code, String message) {
                                                    Log.d("main", "登录聊天服务器失败！");
                                                }
                                            });

                                            // Only userId is stored in this branch, and that is
                                            // enough for sendHuanxin to find it once chat login
                                            // succeeds.
                                            AbToastUtil.showToast(Global.mContext, "使用APP前，请完成注册");
                                            CommonUtil.gotoActivity(LoginActivity.this, RegisterTwoActivity.class, false);
                                        }
                                    }
                                } else {
                                    //返回错误信息
                                    AbToastUtil.showToast(Global.mContext, GsonTools.getErrorMsg(content));
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String content, Throwable error) {
                                // On a network or HTTP failure, the throwable's message is shown;
                                // the reply body is not used.
                                AbToastUtil.showToast(Global.mContext, error.getMessage());
                            }

                            @Override
                            public void onFinish() {
                            }

                        });
				}
			}
		});
		
		btn_qtlogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.gotoActivity(LoginActivity.this, RegisterOneActivity.class, false);
			}
		});
	}
	
    @Override
	protected void onDestroy() {
    	mApplication.removeActivity(this);
		super.onDestroy();
	}
    
    @Override
    public void onResume() {
		super.onResume();
		// Analytics session tracking; each onResume call is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	//登录后环信发送提示
    private void sendHuanxin(String content){
        //发送环信欢迎消息
        TreeMap<String, String> sendParams = new TreeMap<String, String>();
        // The userId comes from preferences, where the login reply wrote it; it is an empty string
        // if it was never saved.
        sendParams.put("userId", SharedPrefsUtil.getValue(Global.mContext, "userId", ""));
        sendParams.put("content", content);
        // The sign is built the same way as at login: a sorted TreeMap of exactly the parameters
        // sent below.
        String sign = CommonUtil.sortingParams(sendParams);
        // This overwrites the shared url field that the login click also sets.
        url = Global.serverPath + "sendHuanxin?";
        AbRequestParams params = new AbRequestParams();
        params.put("userId", SharedPrefsUtil.getValue(Global.mContext, "userId", ""));
        params.put("content", content);
        params.put("sign", sign);
        httpUtil.get(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(int statusCode, String content) {

                String state = GsonTools.getState(content);
                // Only an explicit "error" state shows a toast; any other state passes silently.
                if(state.equals("error")){
                    AbToastUtil.showToast(Global.mContext, "请求系统消息失败");
                }

            }
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                AbToastUtil.showToast(Global.mContext, error.getMessage());
            }
            @Override
            public void onFinish() {
            }
        });
    }
	
	/**android按钮退出时的提醒**/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is skipped for the back key, so the default back action never runs. The activity
		// closes only through the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ShowDialog("是否退出恋龙城？");
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**提示是否退出**/
	public void ShowDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Confirm passes quitting to the application's finishActivitys instead of
						// calling finish on this screen alone.
						mApplication.finishActivitys();
					}

				});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Cancel only dismisses the dialog and leaves the login screen as it was.
						dialog.dismiss();
					}
				});
		builder.show();

	}
	//editText的监听器
		class TextChange implements TextWatcher{

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// These are raw lengths, so a field holding only spaces still counts as filled,
				// even though the click handler trims it to empty.
				boolean hasPhone = et_usertel.getText().length() > 0;
				boolean hasPassword = et_password.getText().length() > 0;

				// The text stays white in both branches; only the enabled flag changes.
				if (hasPhone & hasPassword){
					btn_login.setTextColor(Color.WHITE);
					btn_login.setEnabled(true);
				}else{
					btn_login.setTextColor(Color.WHITE);
					btn_login.setEnabled(false);
				}

			}

		}
}
