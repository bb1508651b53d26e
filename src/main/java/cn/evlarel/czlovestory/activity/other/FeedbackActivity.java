/*
 * Lets the user type feedback and POST it to the server. initView wires three things: a text
 * watcher that keeps a length counter and the submit button's enabled state in step with the text,
 * a back arrow that finishes with a slide animation, and the submit button. On submit, userId is
 * signed into the URL query and the text is sent as the content body parameter. On a success reply
 * the text is cleared, and through the watcher this resets the counter and disables the button.
 */
package cn.evlarel.czlovestory.activity.other;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;

import java.util.TreeMap;

public class FeedbackActivity extends AbActivity {
	private EditText et_feedback;
	private TextView feedback_counter;
	private String userId;
	private ImageView iv_feedback_back;
	private Button btn_feedback;
	private AbHttpUtil httpUtil = null;
	czlsApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_feedback);
		mApplication = (czlsApplication) getApplication();
		mApplication.addActivity(this);
		httpUtil = AbHttpUtil.getInstance(this);
		httpUtil.setTimeout(10000);
		userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");
		initView();
	}

	private void initView() {
		feedback_counter = (TextView) findViewById(R.id.feedback_counter);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		// The watcher uses btn_feedback, which is assigned further down in initView; it runs only
		// when the text changes, which comes after that assignment. Typing seven characters shows
		// "7/255" and enables the button, and deleting them all shows "0/255" and disables it.
		et_feedback.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = et_feedback.getText().toString();
				feedback_counter.setText(content.length() + "/255");
				if (content.length() > 0) {
					btn_feedback.setEnabled(true);
				} else {
					btn_feedback.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		iv_feedback_back = (ImageView) findViewById(R.id.iv_feedback_back);
		iv_feedback_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
				// Called right after finish so that closing the screen uses the slide-right
				// animation.
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		btn_feedback = (Button) findViewById(R.id.btn_feedback);
		btn_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.showLoadDialog(FeedbackActivity.this,
						R.drawable.progress_circular, "数据加载中...");
				
				// Only userId is signed. The feedback text goes in the POST body and is not part
				// of sign.
				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put("userId", userId);
				String signParam = CommonUtil.sortingParams(map);
				final String url = Global.serverPath + "feedBack?userId="+userId + "&sign=" + signParam;

				AbRequestParams params = new AbRequestParams();
				params.put("content", et_feedback.getText().toString());

				httpUtil.post(url, params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						String state = GsonTools.getState(content);
						// Only the exact state success counts. Any other state shows the server's
						// error message and leaves the text in place.
						if (state.equals("success")) {
							AbToastUtil.showToast(Global.mContext, "提交成功，感谢您的支持");
							et_feedback.clearComposingText();
							// Clearing the text fires the watcher, which sets the counter to
							// "0/255" and disables the submit button.
							et_feedback.getText().clear();
						} else {
							AbToastUtil.showToast(Global.mContext,
									GsonTools.getErrorMsg(content));
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						AbDialogUtil.removeDialog(FeedbackActivity.this);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(FeedbackActivity.this,
								error.getMessage());
						AbLogUtil.e(FeedbackActivity.this, error.getMessage());
					}
				});
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in onCreate.
		mApplication.removeActivity(this);
		super.onDestroy();
	}
}
