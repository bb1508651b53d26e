/*
 * Shows the user's real-name verification status and lets them start an ID upload. On creation it
 * sends a signed status query; message "0" marks the user as verified, "1" as waiting for review,
 * "2" enables the join button, and anything else shows the server's error text. The join button
 * opens the upload screen with request code 1, and a RESULT_OK reply sets the button to the
 * waiting state without querying the server again.
 */
package cn.evlarel.czlovestory.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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
import com.ab.util.AbToastUtil;

import java.util.TreeMap;

public class RealNameCertification extends AbActivity implements OnClickListener{

	czlsApplication mApplication;
	private Button btn_realname_join;
	private ImageView iv_realname_back;
	
	private String userId;
	private String signParamStr;
	/**
	 * Status endpoint address, built in isRealName.
	 */
	private String url = null;
	private AbHttpUtil httpUtil = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_certification_realname);
		mApplication = (czlsApplication)getApplication(); 
		mApplication.addActivity(RealNameCertification.this);
		httpUtil = AbHttpUtil.getInstance(Global.mContext);
		httpUtil.setTimeout(10000);
		userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");
		
		isRealName();
		
		btn_realname_join = (Button)findViewById(R.id.btn_realname_join);
		iv_realname_back = (ImageView)findViewById(R.id.iv_realname_back);
		btn_realname_join.setOnClickListener(this);
		iv_realname_back.setOnClickListener(this);
	}

	private void isRealName() {
		// The status query signs only userId, and the same userId and signature are sent as
		// request parameters.
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
		urlParams.put("userId", userId);
		signParamStr = CommonUtil.sortingParams(urlParams);
		url = Global.serverPath + "isRealName?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("sign", signParamStr);	
		httpUtil.get(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// The response message is a status code; the button stays disabled for "0" and "1"
				// so a second upload cannot be started.
				if (GsonTools.getMessage(content).equals("0")) {
					btn_realname_join.setEnabled(false);
					btn_realname_join.setText("实名验证已通过");
				} else if (GsonTools.getMessage(content).equals("1")) {
					btn_realname_join.setEnabled(false);
					btn_realname_join.setText("正在等待审核");
				} else if (GsonTools.getMessage(content).equals("2")) {
					// Only status "2" enables the button; it keeps its layout text.
					btn_realname_join.setEnabled(true);
				} else {
					// Any other message shows the server's error text and leaves the button as set
					// in the layout.
					AbToastUtil.showToast(Global.mContext,GsonTools.getErrorMsg(content));
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(Global.mContext,error.getMessage());
			}
		});		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_realname_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		case R.id.btn_realname_join:
			// Request code 1 must match the case checked in onActivityResult.
			CommonUtil.gotoActivityForResult(RealNameCertification.this, UpLoadID.class, 1, false);
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Only RESULT_OK changes the button; a cancelled upload leaves it enabled.
			if (resultCode == RESULT_OK) {
				btn_realname_join.setEnabled(false);
				btn_realname_join.setText("正在等待审核");
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Paired with the addActivity call in onCreate.
		mApplication.removeActivity(this);
		super.onDestroy();
	}
	
}
