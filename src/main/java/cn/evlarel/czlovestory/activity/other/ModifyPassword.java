/*
 * Lets the signed-in user change their password. Each of the three text fields feeds a TextChange
 * watcher, and the submit button is enabled only while all three are non-empty. On click the
 * handler checks that the two new entries match, MD5-hashes the old and new passwords, signs them
 * together with the user id and posts them to editPasswd. On success the hashed new password
 * replaces the stored one and OtherSettingsActivity is opened; any other reply or a network
 * failure is shown as a toast.
 */
package cn.evlarel.czlovestory.activity.other;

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
import cn.evlarel.czlovestory.czlsApplication;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;

import java.util.TreeMap;

public class ModifyPassword extends AbActivity {
	private EditText et_password_old;
	private EditText et_password_new;
	private EditText et_password_new2;
	private ImageView iv_mp_back;
	private Button btn_modify;

	private String url;

	private String userId ;
	private AbHttpUtil httpUtil = null;
	/**
	 * Captured on each click; the success callback later reads password_new2 to store its hash.
	 */
	private String password_old;
	private String password_new;
	private String password_new2;

	czlsApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_modifypassword);
		// 添加Activity到堆栈
		mApplication = (czlsApplication)getApplication();
		// Registered with the application; onDestroy removes it.
		mApplication.addActivity(this);

		httpUtil = AbHttpUtil.getInstance(this);
		httpUtil.setTimeout(10000);

		// Falls back to an empty string if no id has been stored.
		userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");
		
		et_password_old = (EditText) findViewById(R.id.et_password_old);
		et_password_new = (EditText) findViewById(R.id.et_password_new);
		et_password_new2 = (EditText) findViewById(R.id.et_password_new2);

		// Each field gets its own watcher instance, but every instance runs the same check over
		// all three fields.
		et_password_old.addTextChangedListener(new TextChange());
		et_password_new.addTextChangedListener(new TextChange());
		et_password_new2.addTextChangedListener(new TextChange());

		iv_mp_back = (ImageView) findViewById(R.id.iv_mp_back);
		iv_mp_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ModifyPassword.this.finish();
				// Slide-out animation, applied right after finish.
				ModifyPassword.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		btn_modify = (Button) findViewById(R.id.btn_modify);
		btn_modify.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// The dialog is shown before validation, so the mismatch branch has to remove it
				// itself.
				AbDialogUtil.showLoadDialog(ModifyPassword.this, R.drawable.progress_circular, "数据提交中...");
				// Trimmed, so leading or trailing spaces never become part of a password.
				password_old = et_password_old.getText().toString().trim();
				password_new = et_password_new.getText().toString().trim();
				password_new2 = et_password_new2.getText().toString().trim();

				// Only the two new entries are compared; the old password is sent without any
				// local check.
				if (password_new2.equals(password_new)) {
					// 计算签名串,只要将参与计算的参数键值对放入treemap中即可
					TreeMap<String, String> map = new TreeMap<String, String>();
					map.put("userId", userId);
					// The request carries MD5 digests, and the sign is computed over the same
					// hashed values, so the map and the params must hash identically.
					map.put("ypassword", CommonUtil.md5(password_old));
					map.put("npassword", CommonUtil.md5(password_new2));

					// 排列
					String signParam = CommonUtil.sortingParams(map);


					url = Global.serverPath + "editPasswd?";
					AbRequestParams params = new AbRequestParams();
					params.put("userId", userId);
					params.put("ypassword", CommonUtil.md5(password_old));
					params.put("npassword", CommonUtil.md5(password_new2));
					params.put("sign", signParam);
					httpUtil.post(url, params, new AbStringHttpResponseListener() {
						
						@Override
						public void onStart() {
							
						}
						
						@Override
						public void onSuccess(int statusCode, String content) {
							// Only the exact state "success" counts; anything else shows the error
							// message taken from the reply.
							if(GsonTools.getState(content).equals("success")){
								// The stored value is the hash, in the same form as the one sent.
								SharedPrefsUtil.putValue(Global.mContext, "password", CommonUtil.md5(password_new2));
								AbToastUtil.showToast(Global.mContext, "密码修改成功");
								CommonUtil.gotoActivity(ModifyPassword.this, OtherSettingsActivity.class, true);
							}else{
								AbToastUtil.showToast(Global.mContext, GsonTools.getErrorMsg(content));
							}
						}
						
						@Override
						public void onFinish() {
							// Runs after both success and failure, closing the dialog opened on
							// click.
							AbDialogUtil.removeDialog(ModifyPassword.this);
						}
						
						@Override
						public void onFailure(int statusCode, String content, Throwable error) {
							AbToastUtil.showToast(Global.mContext, error.getMessage());
						}
					});
					
				} else{
					AbDialogUtil.removeDialog(ModifyPassword.this);
					// No request is sent when the new entries differ.
					AbToastUtil.showToast(Global.mContext, "两次输入的新密码不一致，请重新输入。");
				}
			}
		});
	}

	class TextChange implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before,
								  int count) {
			// Reads all three fields, not only the one that changed, so the order of typing does
			// not matter.
			boolean hasOldPassword = et_password_old.getText().length() > 0;
			boolean hasNewPassword = et_password_new.getText().length() > 0;
			boolean hasNewPassword2 = et_password_new2.getText().length() > 0;
			// The button is enabled only when every field has at least one character; the text
			// colour is white either way.
			if (hasOldPassword & hasNewPassword & hasNewPassword2) {
				btn_modify.setTextColor(Color.WHITE);
				btn_modify.setEnabled(true);
			} else {
				btn_modify.setTextColor(Color.WHITE);
				btn_modify.setEnabled(false);
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Deregisters before super.onDestroy, matching addActivity in onCreate.
		mApplication.removeActivity(this);
		super.onDestroy();
	}
}
