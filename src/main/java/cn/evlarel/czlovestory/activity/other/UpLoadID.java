/*
 * Collects a real name, an ID number and a gallery image, then posts the image as a multipart body
 * with the two texts, the stored userId and a signature in the query string. onCreate reads the
 * userId and routes the three tap targets to onClick. The picker's answer arrives in
 * onActivityResult, which keeps the returned local path in photoPath, and submit sends nothing
 * until all three values are present. The screen registers with the application in onCreate and
 * unregisters in onDestroy.
 */
package cn.evlarel.czlovestory.activity.other;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.MineActivity;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.czlsApplication;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.TreeMap;

/**
 * 实名认证资料上传: real name, ID number and a photo of the ID card. A successful submission
 * leaves the status waiting for review (isRealName 1) and returns RESULT_OK.
 */
public class UpLoadID extends AbActivity implements View.OnClickListener {

	/**
	 * Ties the picker intent started in onClick to its answer in onActivityResult.
	 */
	private static final int REQUEST_PHOTO = 1;

	private EditText et_uploadid_realname;
	private EditText et_uploadid_num;
	private ImageView id_photoview;
	/**
	 * An empty path means no usable photo, and submit refuses to send while it is empty.
	 */
	private String photoPath = "";
	private String userId;
	czlsApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_certification_uploadid);
		mApplication = (czlsApplication) getApplication();
		mApplication.addActivity(this);
		// Falls back to an empty string when no userId is stored, and that value is sent as it is.
		userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");

		et_uploadid_realname = (EditText) findViewById(R.id.et_uploadid_realname);
		et_uploadid_num = (EditText) findViewById(R.id.et_uploadid_num);
		id_photoview = (ImageView) findViewById(R.id.id_photoview);
		id_photoview.setOnClickListener(this);
		findViewById(R.id.iv_uploadid_back).setOnClickListener(this);
		findViewById(R.id.btn_uploadid_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_uploadid_back:
			finish();
			// Called right after finish so the slide replaces the default closing animation.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.id_photoview: // 选择身份证照片
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					REQUEST_PHOTO);
			break;
		case R.id.btn_uploadid_next:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data leaves photoPath and the preview as they were.
		if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null) {
			Uri uri = data.getData();
			photoPath = MineActivity.copyPhoto(this, uri);
			// An empty result skips the preview but still clears photoPath, so submit blocks until
			// another pick succeeds.
			if (photoPath.length() > 0) {
				id_photoview.setImageBitmap(BitmapFactory.decodeFile(photoPath));
			}
		}
	}

	private void submit() {
		String realName = et_uploadid_realname.getText().toString().trim();
		String idNumber = et_uploadid_num.getText().toString().trim();
		// The texts are trimmed first, so whitespace-only input counts as empty.
		if (realName.length() == 0 || idNumber.length() == 0 || photoPath.length() == 0) {
			AbToastUtil.showToast(Global.mContext, "请填写真实姓名、身份证号并选择身份证照片");
			return;
		}
		AbDialogUtil.showLoadDialog(this, R.drawable.progress_circular, "数据提交中...");
		// TreeMap keeps its keys sorted (idNumber, realName, userId), and sortingParams joins them
		// in that order to build the signature, which covers the raw, unencoded values.
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("userId", userId);
		map.put("realName", realName);
		map.put("idNumber", idNumber);
		// Only realName and idNumber are URL-encoded here; userId is appended as it is.
		String url = Global.serverPath + "upLoadID?userId=" + userId + "&realName=" + Uri.encode(realName)
				+ "&idNumber=" + Uri.encode(idNumber) + "&sign=" + CommonUtil.sortingParams(map);
		RequestParams params = new RequestParams();
		// The photo is the only body part, sent as a multipart file.
		params.addBodyParameter("idPhoto", new File(photoPath), "image/jpeg");
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog is removed first in both callbacks so it never stays up after a
				// reply.
				AbDialogUtil.removeDialog(UpLoadID.this);
				String content = responseInfo.result;
				if (GsonTools.getState(content).equals("success")) {
					// 1 等待审核，认证页和遇见页都读这个值
					SharedPrefsUtil.putValue(Global.mContext, "isRealName", 1);
					AbToastUtil.showToast(Global.mContext, "提交成功，请等待审核");
					// Set before finish so the calling screen receives RESULT_OK.
					setResult(RESULT_OK);
					finish();
				} else {
					AbToastUtil.showToast(Global.mContext, GsonTools.getErrorMsg(content));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				AbDialogUtil.removeDialog(UpLoadID.this);
				AbToastUtil.showToast(Global.mContext, error.getMessage());
			}
		});
	}

	@Override
	protected void onDestroy() {
		mApplication.removeActivity(this);
		super.onDestroy();
	}
}
