/*
 * Shows the signed-in user's page. onResume resets the shared title bar from MainActivity and
 * draws the header from values in SharedPrefsUtil. It then asks the server for the member service,
 * stores the answer and redraws the badge through showMember. Taps go through one onClick switch,
 * either to other screens or to a popup that launches the camera or the gallery. onActivityResult
 * turns a photo into a cache file path and sends it to MyAlbumActivity to upload. The album's
 * result brings back up to three image URLs for the grid.
 */
package cn.evlarel.czlovestory.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.other.AccountActivity;
import cn.evlarel.czlovestory.activity.other.CertificationActivity;
import cn.evlarel.czlovestory.activity.other.InviteFriends;
import cn.evlarel.czlovestory.activity.other.MyAlbumActivity;
import cn.evlarel.czlovestory.activity.other.MyGiftActivity;
import cn.evlarel.czlovestory.activity.other.OpenMember;
import cn.evlarel.czlovestory.activity.other.OtherSettingsActivity;
import cn.evlarel.czlovestory.activity.other.ProfileActivity;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.czlsApplication;
import cn.evlarel.czlovestory.headview.HeadView;
import cn.evlarel.czlovestory.view.TopView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TreeMap;

/**
 * 我的页面: the stored login at the top, the album's first photos, and the rows to the account,
 * membership, certification, gifts, invitation and settings screens.
 */
public class MineActivity extends AbActivity implements View.OnClickListener {

	/** 相册页（含上传后的相册页），返回前三张图片地址 */
	private static final int REQUEST_ALBUM = 1;
	/**
	 * Request codes tell the results apart in onActivityResult. REQUEST_ALBUM covers both opening
	 * the album and uploading to it, because both come back with the same URL extras.
	 */
	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_GALLERY = 3;

	czlsApplication mApplication;
	private TopView topView;

	private HeadView user_head;
	private ImageView iv_user_member;
	private ImageView user_realName;
	private TextView user_name;
	private TextView user_num;
	/**
	 * Grid cell i is filled from the result extra "url" + (i + 1), so the array order must stay
	 * image1, image2, image3.
	 */
	private ImageView[] albumImages;

	/** 添加照片：拍照或从相册选择 */
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_main_mine);
		mApplication = (czlsApplication) getApplication();
		mApplication.addActivity(this);

		user_head = (HeadView) findViewById(R.id.user_head);
		iv_user_member = (ImageView) findViewById(R.id.iv_user_member);
		user_realName = (ImageView) findViewById(R.id.user_realName);
		user_name = (TextView) findViewById(R.id.user_name);
		user_num = (TextView) findViewById(R.id.user_num);
		albumImages = new ImageView[] { (ImageView) findViewById(R.id.item_grida_image1),
				(ImageView) findViewById(R.id.item_grida_image2), (ImageView) findViewById(R.id.item_grida_image3) };

		// Every listed view is routed to the single onClick switch. item_grida_image4 is the
		// add-photo cell that opens the popup.
		int[] clickable = { R.id.rl_mine_data, R.id.rl_mine_album, R.id.item_grida_image4, R.id.ll_my_item1,
				R.id.ll_my_item8, R.id.ll_my_item2, R.id.ll_my_item3, R.id.ll_my_item6, R.id.ll_my_item7 };
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}
		// The popup is built once here; onClick only shows and dismisses it.
		initPopupWindow();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//设置头部信息
		topView = MainActivity.getTopView();
		topView.setVisibility(View.VISIBLE);
		topView.setTitle("我的");
		topView.hideRightBtn();
		topView.hideLeftBtn();
		// 资料、会员、认证可能在其他页面改过，每次回到本页都重新读取
		showHeader();
		getMemberSer();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 头像、昵称、会员与实名标志、编号，来自保存的信息；会员服务随后从服务器刷新 */
	private void showHeader() {
		String avatar = SharedPrefsUtil.getValue(Global.mContext, "avatar", "");
		// 头像地址以"/"结尾时表示未上传头像
		if (avatar.length() > avatar.lastIndexOf("/") + 1) {
			user_head.setImageUrl(avatar);
		} else if ("0".equals(SharedPrefsUtil.getValue(Global.mContext, "sex", ""))) {
			user_head.setImageResource(R.drawable.image_error_woman);
		} else {
			user_head.setImageResource(R.drawable.image_error_man);
		}
		user_name.setText(SharedPrefsUtil.getValue(Global.mContext, "nickName", ""));
		user_num.setText("编号：" + SharedPrefsUtil.getValue(Global.mContext, "userId", ""));

		showMember();
		// isRealName 0 实名已通过，1 等待审核，2 未认证
		user_realName.setVisibility(SharedPrefsUtil.getValue(Global.mContext, "isRealName", 2) == 0
				? View.VISIBLE : View.GONE);
	}

	/** 会员标志：1-4 黄金会员，5-6 钻石会员 */
	private void showMember() {
		String member = SharedPrefsUtil.getValue(Global.mContext, "memberService", "0");
		// matches tests the whole string, so only a single digit qualifies. "2" shows gold and "6"
		// shows diamond, while "0" (the default), "12" or "" hide the badge.
		if (member.matches("[1-4]")) {
			iv_user_member.setImageResource(R.drawable.bg_member_gold);
			iv_user_member.setVisibility(View.VISIBLE);
		} else if (member.matches("[56]")) {
			iv_user_member.setImageResource(R.drawable.bg_member_diamond);
			iv_user_member.setVisibility(View.VISIBLE);
		} else {
			iv_user_member.setVisibility(View.GONE);
		}
	}

	/** 获取当前会员服务，保存后刷新会员标志 */
	private void getMemberSer() {
		String userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");
		// The TreeMap keeps keys sorted for CommonUtil.sortingParams. The sign is built over the
		// same userId that is sent as a plain parameter.
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
		urlParams.put("userId", userId);
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("sign", CommonUtil.sortingParams(urlParams));
		AbHttpUtil.getInstance(Global.mContext).get(Global.serverPath + "getMemberSer?", params,
				new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// On an error state, the stored memberService is left as it was and the badge
				// already shown stays.
				if (GsonTools.getState(content).equals("error")) {
					AbToastUtil.showToast(Global.mContext, GsonTools.getErrorMsg(content));
				} else {
					// The value is saved before showMember because showMember reads it back from
					// SharedPrefsUtil rather than taking a parameter.
					SharedPrefsUtil.putValue(Global.mContext, "memberService", GsonTools.getMyMemberState(content));
					showMember();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(Global.mContext, error.getMessage());
			}
		});
	}

	private void initPopupWindow() {
		View view = getLayoutInflater().inflate(R.layout.item_main_mine_popupwin, null);
		// The popup is full screen. Setting a background drawable lets a focusable,
		// outside-touchable PopupWindow be dismissed by touches outside it or by back.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The popup's root view also dismisses it, so a tap on the dimmed area outside the two
		// choices closes the menu.
		view.findViewById(R.id.parent).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_mine_data: // 我的资料
			CommonUtil.gotoActivity(this, ProfileActivity.class, false);
			break;
		case R.id.rl_mine_album: // 我的相册
			CommonUtil.gotoActivityForResult(this, MyAlbumActivity.class, REQUEST_ALBUM, false);
			break;
		case R.id.item_grida_image4: // 添加照片
			// The menu is anchored to the bottom of the tapped view's window.
			popupWindow.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.parent:
			popupWindow.dismiss();
			break;
		case R.id.item_popupwindows_camera:
			popupWindow.dismiss();
			// With no output Uri set, the camera returns only a small bitmap in the "data" extra,
			// which the REQUEST_CAMERA branch reads.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			break;
		case R.id.item_popupwindows_Photo:
			popupWindow.dismiss();
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					REQUEST_GALLERY);
			break;
		case R.id.ll_my_item1: // 我的账户
			CommonUtil.gotoActivity(this, AccountActivity.class, false);
			break;
		case R.id.ll_my_item8: // 开通会员
			CommonUtil.gotoActivity(this, OpenMember.class, false);
			break;
		case R.id.ll_my_item2: // 认证中心
			CommonUtil.gotoActivity(this, CertificationActivity.class, false);
			break;
		case R.id.ll_my_item3: // 我的礼物
			CommonUtil.gotoActivity(this, MyGiftActivity.class, false);
			break;
		case R.id.ll_my_item6: // 邀请好友
			CommonUtil.gotoActivity(this, InviteFriends.class, false);
			break;
		case R.id.ll_my_item7: // 其他设置
			CommonUtil.gotoActivity(this, OtherSettingsActivity.class, false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a missing Intent ends here, so nothing is displayed or uploaded.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_ALBUM: // 相册的前三张图片
			for (int i = 0; i < albumImages.length; i++) {
				// A missing extra leaves that cell as it was, so an album with two photos fills
				// only the first two cells.
				String url = data.getStringExtra("url" + (i + 1));
				if (url != null) {
					mApplication.getLoader().display(albumImages[i], url);
				}
			}
			break;
		case REQUEST_CAMERA: // 拍照返回的小图
			// With no extras the photo is null, savePhoto returns "", and the album page still
			// opens with an empty path.
			Bitmap photo = data.getExtras() == null ? null : data.getExtras().getParcelable("data");
			uploadPhoto(savePhoto(photo));
			break;
		case REQUEST_GALLERY:
			// The picked content Uri is copied into the cache so the album screen receives a file
			// path. A null Uri or a failed copy gives "".
			uploadPhoto(copyPhoto(this, data.getData()));
			break;
		default:
			break;
		}
	}

	/** 到相册页上传，上传后相册页重新加载；路径为空时相册页提示上传出错 */
	private void uploadPhoto(String photoPath) {
		Bundle bundle = new Bundle();
		bundle.putString("photoPath", photoPath);
		CommonUtil.gotoActivityWithDataForResult(this, MyAlbumActivity.class, bundle, REQUEST_ALBUM, false);
	}

	private String savePhoto(Bitmap photo) {
		if (photo == null) {
			return "";
		}
		// Millisecond time in the name gives each saved photo its own file in the app cache
		// directory.
		File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// The bitmap is written as a JPEG at quality 90.
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				// The stream is closed even if compress throws. Any exception, from opening or
				// closing, turns into "".
				out.close();
			}
			return file.getPath();
		} catch (Exception e) {
			return "";
		}
	}

	/** 把选中的图片复制为本地文件，返回其路径；失败时返回"" */
	public static String copyPhoto(Context context, Uri uri) {
		if (uri == null) {
			return "";
		}
		File file = new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				// Copies in 8192-byte chunks until read returns -1. For example, a 20000-byte
				// image is written as 8192, 8192 and 3616 bytes.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				// Both streams are closed in finally, and any exception along the way makes the
				// method return "" instead of a path.
				in.close();
				out.close();
			}
			return file.getPath();
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	protected void onDestroy() {
		mApplication.removeActivity(this);
		super.onDestroy();
	}
}
