/*
 * Shows another member's profile. It loads a web page from the intent's "url" extra into a WebView
 * and sends a signed GET to getOneDetailInfo, whose reply fills the header, the stats, the member
 * badge, the like button and up to four album thumbnails. One onClick handles every button. That
 * covers back, sharing through a UMeng ShareAction, the album (opened for result 1, whose return
 * reloads the profile), chat, gifts, and toggling the like with likeOne or delOneLike. The reply
 * callback in load sets name, mobile, headerImg, isLike and isEmpty, and onClick reads them, so
 * before the first reply they hold their start values.
 */
package cn.evlarel.czlovestory.activity.other;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.arcprogress.DonutProgress;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.czlsApplication;
import cn.evlarel.czlovestory.easeui.ChatActivity;
import cn.evlarel.czlovestory.easeui.UserInfoCacheSvc;
import cn.evlarel.czlovestory.fab.FloatingActionButton;
import cn.evlarel.czlovestory.fab.ObservableScrollView;
import cn.evlarel.czlovestory.headview.HeadView;
import cn.evlarel.czlovestory.view.DrawableCenterTextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.loopj.android.image.SmartImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lint would otherwise flag the setJavaScriptEnabled(true) call in web().
 */
@SuppressLint("SetJavaScriptEnabled")
public class DetailInfoActivity extends AbActivity implements View.OnClickListener {
	/**
	 * Registered with the application in onCreate and removed again in onDestroy.
	 */
	czlsApplication mApplication;
	/**
	 * All but url and signParamStr stay null until load's success callback fills them. url starts
	 * as the page address from the intent, and the like and unlike requests later overwrite it
	 * with their endpoint.
	 */
	private String isLike, name, age, height, match, residence, memberState,
			url, mobile, sex, signParamStr, headerImg;
	private String toUserId, userId;
	/**
	 * Image URLs are built as baseUrl + toUserId + "/" + file name. For example, file "a.jpg" of
	 * user 42 gives serverPath + "Upload/42/a.jpg".
	 */
	private String baseUrl = Global.serverPath + "Upload/";
	/**
	 * Created in onCreate with a 10000 ms timeout, and used by the profile, like and unlike
	 * requests alike.
	 */
	private AbHttpUtil httpUtil = null;
	private HeadView detail_head;
	private TextView detail_name, detail_age, detail_height, detail_residence;
	private DonutProgress detail_match;
	private ImageView detail_member;
	private FrameLayout fl_detail_image1, fl_detail_image2, fl_detail_image3,
			fl_detail_image4;
	private SmartImageView item_grida_image1, item_grida_image2,
			item_grida_image3, item_grida_image4; // gridview图片
	private ImageView item_detail_imagelock1, item_detail_imagelock2,
			item_detail_imagelock3, item_detail_imagelock4; // gridview图片锁
	private RelativeLayout rl_detail_album;
	private DrawableCenterTextView mytext1, mytext2, mytext3;
	private WebView webView;
	private ImageView iv_detail_back, iv_detail_share;
	private ShareAction shareAction;
	/**
	 * Stays true until a load reports at least one album photo. While true, album clicks show a
	 * toast instead of opening NetAlbumActivity.
	 */
	private boolean isEmpty = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_detailinfo);
		mApplication = (czlsApplication) getApplication();
		mApplication.addActivity(this);
		httpUtil = AbHttpUtil.getInstance(this);
		httpUtil.setTimeout(10000);
		// 设置分享内容
		shareAction = new ShareAction(this);
		// initView must run first: web() reads url and webView, and load() reads userId and
		// toUserId and writes into the views that initView looks up.
		initView();
		web();
		load();
	}

	private void initView() {
		// Expects the "url" and "toUserId" extras; getExtras returns null when the intent carries
		// no extras at all.
		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("url");
		toUserId = bundle.getString("toUserId");
		// The viewer's own id from shared preferences, or "" when none is stored.
		userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");
		webView = (WebView) findViewById(R.id.detail_webView);
		// 顶部背景部件
		detail_head = (HeadView) findViewById(R.id.detail_head);
		detail_member = (ImageView) findViewById(R.id.detail_member);
		detail_name = (TextView) findViewById(R.id.tv_detail_name);
		detail_age = (TextView) findViewById(R.id.tv_detail_age);
		detail_height = (TextView) findViewById(R.id.tv_detail_height);
		detail_residence = (TextView) findViewById(R.id.tv_detail_residence);
		detail_match = (DonutProgress) findViewById(R.id.arc_progress);

		// 相册部分
		fl_detail_image1 = (FrameLayout) findViewById(R.id.fl_detail_image1);
		fl_detail_image2 = (FrameLayout) findViewById(R.id.fl_detail_image2);
		fl_detail_image3 = (FrameLayout) findViewById(R.id.fl_detail_image3);
		fl_detail_image4 = (FrameLayout) findViewById(R.id.fl_detail_image4);
		item_grida_image1 = (SmartImageView) findViewById(R.id.item_detail_image1);
		item_grida_image2 = (SmartImageView) findViewById(R.id.item_detail_image2);
		item_grida_image3 = (SmartImageView) findViewById(R.id.item_detail_image3);
		item_grida_image4 = (SmartImageView) findViewById(R.id.item_detail_image4);
		item_detail_imagelock1 = (ImageView) findViewById(R.id.item_detail_imagelock1);
		item_detail_imagelock2 = (ImageView) findViewById(R.id.item_detail_imagelock2);
		item_detail_imagelock3 = (ImageView) findViewById(R.id.item_detail_imagelock3);
		item_detail_imagelock4 = (ImageView) findViewById(R.id.item_detail_imagelock4);
		// The lock icons start hidden, and load shows only those whose photo is locked.
		item_detail_imagelock1.setVisibility(View.INVISIBLE);
		item_detail_imagelock2.setVisibility(View.INVISIBLE);
		item_detail_imagelock3.setVisibility(View.INVISIBLE);
		item_detail_imagelock4.setVisibility(View.INVISIBLE);
		rl_detail_album = (RelativeLayout) findViewById(R.id.rl_detail_album);
		// 顶部按钮
		iv_detail_back = (ImageView) findViewById(R.id.iv_detail_back);
		iv_detail_share = (ImageView) findViewById(R.id.iv_detail_share);
		// 滚动与浮动按钮
		ObservableScrollView osv = (ObservableScrollView) findViewById(R.id.osv);
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.detail_fab);
		fab.attachToScrollView(osv);
		// 底部按钮
		mytext1 = (DrawableCenterTextView) findViewById(R.id.mytext1);
		mytext2 = (DrawableCenterTextView) findViewById(R.id.mytext2);
		mytext3 = (DrawableCenterTextView) findViewById(R.id.mytext3);
		RelativeLayout rl_warn = (RelativeLayout) findViewById(R.id.rl_warn);
		// 设置监听
		mytext1.setOnClickListener(this);
		mytext2.setOnClickListener(this);
		mytext3.setOnClickListener(this);
		rl_warn.setOnClickListener(this);
		fl_detail_image1.setOnClickListener(this);
		fl_detail_image2.setOnClickListener(this);
		fl_detail_image3.setOnClickListener(this);
		fl_detail_image4.setOnClickListener(this);
		rl_detail_album.setOnClickListener(this);
		iv_detail_back.setOnClickListener(this);
		// Every listener is this activity, so onClick tells the views apart by id.
		iv_detail_share.setOnClickListener(this);
	}

	// 加载web页面
	private void web() {
		// JavaScript is turned on, and text is read as UTF-8. Wide viewport plus overview mode
		// lets a page wider than the screen open zoomed out to fit, and SINGLE_COLUMN lays text
		// out in one column.
		webView.requestFocus();
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.loadUrl(url);
	}

	// 加载数据
	private void load() {
		// The load dialog is removed in onFinish, whatever the outcome.
		AbDialogUtil.showLoadDialog(this, R.drawable.progress_circular,
				"数据加载中...");
		// A TreeMap iterates its keys in natural String order, so sortingParams sees "toUserId"
		// before "userId". Its result goes out as "sign" beside the same two plain parameters.
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
		urlParams.put("userId", userId);
		urlParams.put("toUserId", toUserId);
		signParamStr = CommonUtil.sortingParams(urlParams);
		String url = Global.serverPath + "getOneDetailInfo?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("toUserId", toUserId);
		params.put("sign", signParamStr);
		httpUtil.get(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				AbLogUtil.e(Global.mContext, content);
				// Any state other than "success" skips all filling and shows the read-error toast.
				if (GsonTools.getState(content).equals("success")) {
					name = GsonTools.getDetailNick(content);
					age = GsonTools.getDetailAge(content);
					mobile = GsonTools.getDetailMobile(content);
					height = GsonTools.getDetailHeight(content);
					residence = GsonTools.getDetailResidence(content);
					match = GsonTools.getDetailMatch(content);
					isLike = GsonTools.getDetailisLike(content);
					memberState = GsonTools.getMyMemberState(content);
					sex = GsonTools.getDetailSex(content);
					headerImg = baseUrl + toUserId + "/"
							+ GsonTools.getDetailHeaderImg(content);
					// 填充资料
					detail_name.setText(name);
					// Units are appended to the raw values; age "25" shows as "25岁" and height
					// "170" as "170厘米".
					detail_age.setText(age + "岁");
					detail_height.setText(height + "厘米");
					detail_residence.setText(residence);
					detail_match
							.setProgress(Integer.valueOf(match));
					// A header file name longer than four characters is taken as a real image.
					// "a.jpg" (5 characters) loads from the network, while "" falls back to a
					// default drawable: the woman one for sex "0" and the man one otherwise.
					if (GsonTools.getDetailHeaderImg(content).length() > 4) {
						// 加载网络头像图片
						detail_head.setImageUrl(headerImg);
					} else if (sex.equals("0")) {
						detail_head.setImageResource(R.drawable.image_error_woman);
					} else {
						detail_head.setImageResource(R.drawable.image_error_man);
					}
					// 显示是否在我喜欢的列表中
					if (isLike.equals("0")) {
						mytext2.setText(" 喜欢");
					} else {
						mytext2.setText(" 移除");
					}
					// 显示会员图标
					if (Integer.valueOf(memberState) > 0 && Integer.valueOf(memberState) < 5) {
						detail_member.setImageResource(R.drawable.bg_member_gold);
					} else if (Integer.valueOf(memberState) > 4) {
						detail_member.setImageResource(R.drawable.bg_member_diamond);
					}
					//显示相册照片
					JSONArray imgArray = GsonTools.getNetAlbumImg(content);
					// This decides whether album clicks open NetAlbumActivity or just show a
					// toast.
					if (imgArray.length() == 0) {
						isEmpty = true;
					} else {
						isEmpty = false;
					}
					String[] imgPath = new String[imgArray.length() + 1];
					String[] img = new String[imgArray.length() + 1];
					String[] canView = new String[imgArray.length() + 1];
					if (imgArray != null) {
						// For each photo it keeps the stored file name, the full URL built from
						// baseUrl, and the canView flag.
						for (int i = 0; i < imgArray.length(); i++) {
							JSONObject obj = imgArray.optJSONObject(i);
							imgPath[i] = obj.optString("imgPath");
							img[i] = baseUrl + toUserId + "/" + imgPath[i];
							canView[i] = obj.optString("canView");// 是否加密
						}
					}
					// At most four album thumbnails are shown. With 6 photos, items 0 to 3 fill
					// slots 1 to 4 and the rest are only reachable through NetAlbumActivity. Slots
					// past the photo count go back to their empty start, so a reload with fewer
					// photos keeps none of the old ones.
					SmartImageView[] slots = { item_grida_image1, item_grida_image2, item_grida_image3, item_grida_image4 };
					ImageView[] locks = { item_detail_imagelock1, item_detail_imagelock2, item_detail_imagelock3, item_detail_imagelock4 };
					for (int i = imgArray.length(); i < slots.length; i++) {
						slots[i].setImageResource(0);
						locks[i].setVisibility(View.INVISIBLE);
					}
					// The chain fills the first min(n, 4) slots in order. A slot's lock shows when
					// its path is non-empty and canView is "0", and the image URL is set in both
					// cases. With n = 3 the second branch fills slots 1 to 3, and the loop above
					// has already cleared slot 4.
					if (imgArray.length() > 3) {
						if (!imgPath[0].isEmpty() && canView[0].equals("0")){
							item_detail_imagelock1.setVisibility(View.VISIBLE);
							item_grida_image1.setImageUrl(img[0]);
						}else {
							item_detail_imagelock1.setVisibility(View.INVISIBLE);
							item_grida_image1.setImageUrl(img[0]);
						}
						if (!imgPath[1].isEmpty() && canView[1].equals("0")){
							item_detail_imagelock2.setVisibility(View.VISIBLE);
							item_grida_image2.setImageUrl(img[1]);
						}else {
							item_detail_imagelock2.setVisibility(View.INVISIBLE);
							item_grida_image2.setImageUrl(img[1]);
						}
						if (!imgPath[2].isEmpty() && canView[2].equals("0")) {
							item_detail_imagelock3.setVisibility(View.VISIBLE);
							item_grida_image3.setImageUrl(img[2]);
						}else {
							item_detail_imagelock3.setVisibility(View.INVISIBLE);
							item_grida_image3.setImageUrl(img[2]);
						}
						if (!imgPath[3].isEmpty() && canView[3].equals("0")) {
							item_detail_imagelock4.setVisibility(View.VISIBLE);
							item_grida_image4.setImageUrl(img[3]);
						}else {
							item_detail_imagelock4.setVisibility(View.INVISIBLE);
							item_grida_image4.setImageUrl(img[3]);
						}
					} else if (imgArray.length() > 2) {
						if (!imgPath[0].isEmpty() && canView[0].equals("0")){
							item_detail_imagelock1.setVisibility(View.VISIBLE);
							item_grida_image1.setImageUrl(img[0]);
						}else {
							item_detail_imagelock1.setVisibility(View.INVISIBLE);
							item_grida_image1.setImageUrl(img[0]);
						}
						if (!imgPath[1].isEmpty() && canView[1].equals("0")){
							item_detail_imagelock2.setVisibility(View.VISIBLE);
							item_grida_image2.setImageUrl(img[1]);
						}else {
							item_detail_imagelock2.setVisibility(View.INVISIBLE);
							item_grida_image2.setImageUrl(img[1]);
						}
						if (!imgPath[2].isEmpty() && canView[2].equals("0")) {
							item_detail_imagelock3.setVisibility(View.VISIBLE);
							item_grida_image3.setImageUrl(img[2]);
						}else {
							item_detail_imagelock3.setVisibility(View.INVISIBLE);
							item_grida_image3.setImageUrl(img[2]);
						}
					} else if (imgArray.length() == 2) {
						if (!imgPath[0].isEmpty() && canView[0].equals("0")){
							item_detail_imagelock1.setVisibility(View.VISIBLE);
							item_grida_image1.setImageUrl(img[0]);
						}else {
							item_detail_imagelock1.setVisibility(View.INVISIBLE);
							item_grida_image1.setImageUrl(img[0]);
						}
						if (!imgPath[1].isEmpty() && canView[1].equals("0")){
							item_detail_imagelock2.setVisibility(View.VISIBLE);
							item_grida_image2.setImageUrl(img[1]);
						}else {
							item_detail_imagelock2.setVisibility(View.INVISIBLE);
							item_grida_image2.setImageUrl(img[1]);
						}
					} else if (imgArray.length() == 1) {
						if (!imgPath[0].isEmpty() && canView[0].equals("0")){
							item_detail_imagelock1.setVisibility(View.VISIBLE);
							item_grida_image1.setImageUrl(img[0]);
						}else {
							item_detail_imagelock1.setVisibility(View.INVISIBLE);
							item_grida_image1.setImageUrl(img[0]);
						}
					}
				} else {
					// Shown when the server answers but its state is not "success".
					AbToastUtil.showToast(Global.mContext, "数据读取错误");
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// A transport failure only shows the throwable's message; the fields keep their
				// earlier values.
				AbToastUtil.showToast(Global.mContext, error.getMessage());
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the dialog opened at the top of load is
				// always removed.
				AbDialogUtil.removeDialog(DetailInfoActivity.this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Built on every click, back included. It passes toUserId, the member's mobile under the
		// key "userId", the nickname and the avatar URL to the chat, album and gift screens.
		Bundle bundle = new Bundle();
		bundle.putString("toUserId", toUserId);
		bundle.putString("userId", mobile);
		bundle.putString("nickname", name);
		bundle.putString("avatar", headerImg);
		//缓存名片
		UserInfoCacheSvc.createOrUpdate(mobile, name, headerImg);
		//关联会话
		SharedPrefsUtil.putValue(Global.mContext, mobile, toUserId);
		switch (v.getId()) {
		case R.id.iv_detail_back:
			finish();
			// The slide-right animation replaces the default exit transition for this finish.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.iv_detail_share:
			//分享图片
			UMImage image = new UMImage(this, headerImg);
			//分享网址
			TreeMap<String, String> targetUrlParams = new TreeMap<String, String>();
			targetUrlParams.put("userId", toUserId);
			signParamStr = CommonUtil.sortingParams(targetUrlParams);
			String targetUrl = Global.serverPath + "shareWei?" + "userId=" + toUserId + "&sign=" + signParamStr;
			// It offers WeChat Moments, Weibo, QZone and WeChat; umShareListener reports the
			// result with a toast.
			shareAction.setDisplayList(
					SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN)
                    .withTitle(name + "的恋龙城名片")
                    .withText(name + "的恋龙城名片，想找对象，就快点戳进来吧~")
                    .withFollow("来自：恋龙城婚恋相亲交友")
                    .withTargetUrl(targetUrl)
                    .withMedia(image)
			        .setCallback(umShareListener)
					.open();
			break;
		case R.id.rl_warn:
			AbToastUtil.showToast(Global.mContext, "敬请期待功能上线");
			break;
		// The album area and the four thumbnails below all act the same way. They open
		// NetAlbumActivity with request code 1, so returning from it triggers a reload in
		// onActivityResult.
		case R.id.rl_detail_album:
			if (isEmpty) {
				AbToastUtil.showToast(Global.mContext, "Ta还没有上传照片");
			} else {
				CommonUtil.gotoActivityWithDataForResult(DetailInfoActivity.this,
						NetAlbumActivity.class, bundle, 1, false);
			}
			break;
		case R.id.fl_detail_image1:
			if (isEmpty) {
				AbToastUtil.showToast(Global.mContext, "Ta还没有上传照片");
			} else {
				CommonUtil.gotoActivityWithDataForResult(DetailInfoActivity.this,
						NetAlbumActivity.class, bundle, 1, false);
			}
			break;
		case R.id.fl_detail_image2:
			if (isEmpty) {
				AbToastUtil.showToast(Global.mContext, "Ta还没有上传照片");
			} else {
				CommonUtil.gotoActivityWithDataForResult(DetailInfoActivity.this,
						NetAlbumActivity.class, bundle, 1, false);
			}
			break;
		case R.id.fl_detail_image3:
			if (isEmpty) {
				AbToastUtil.showToast(Global.mContext, "Ta还没有上传照片");
			} else {
				CommonUtil.gotoActivityWithDataForResult(DetailInfoActivity.this,
						NetAlbumActivity.class, bundle, 1, false);
			}
			break;
		case R.id.fl_detail_image4:
			if (isEmpty) {
				AbToastUtil.showToast(Global.mContext, "Ta还没有上传照片");
			} else {
				CommonUtil.gotoActivityWithDataForResult(DetailInfoActivity.this,
						NetAlbumActivity.class, bundle, 1, false);
			}
			break;
		case R.id.mytext1:
			// Opens the chat screen with the bundle carrying the member's mobile, nickname and
			// avatar.
			CommonUtil.gotoActivityWithData(DetailInfoActivity.this,
					ChatActivity.class, bundle, false);
			break;
		case R.id.mytext2:
			// isLike picks the request: "0", or no profile loaded yet (the button then shows its
			// 喜欢), sends likeOne, anything else sends delOneLike. The flag and the button text
			// change only after the server reports success, so a failed call leaves both as they
			// were.
			if (isLike == null || isLike.equals("0")) {
				AbDialogUtil.showLoadDialog(this, R.drawable.progress_circular,
						"数据添加中...");
				// This request is signed the same way as load: sorted map, sortingParams, then the
				// two plain parameters plus "sign".
				TreeMap<String, String> urlParams = new TreeMap<String, String>();
				urlParams.clear();
				urlParams.put("userId", userId);
				urlParams.put("toUserId", toUserId);
				signParamStr = CommonUtil.sortingParams(urlParams);
				AbRequestParams params = new AbRequestParams();
				params.put("userId", userId);
				params.put("toUserId", toUserId);
				params.put("sign", signParamStr);
				// This reuses the url field, so after the first like or unlike it no longer holds
				// the page address.
				url = Global.serverPath + "likeOne?";
				httpUtil.get(url, params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						// Only the state "error" counts as failure and shows the server's message.
						// Any other state switches the button to 移除 and sets isLike to "1", so the
						// next click unlikes.
						if (GsonTools.getState(content).equals("error")) {
							AbToastUtil.showToast(Global.mContext,
									GsonTools.getErrorMsg(content));
						} else {
							AbToastUtil.showToast(Global.mContext, "成功添加到我喜欢的列表");
							mytext2.setText("移除");
							isLike = "1";
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(Global.mContext,
								error.getMessage());
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						AbDialogUtil.removeDialog(DetailInfoActivity.this);
					}
				});
			} else {
				AbDialogUtil.showLoadDialog(this, R.drawable.progress_circular,
						"数据移除中...");
				TreeMap<String, String> urlParams = new TreeMap<String, String>();
				urlParams.clear();
				urlParams.put("userId", userId);
				urlParams.put("toUserId", toUserId);
				signParamStr = CommonUtil.sortingParams(urlParams);
				AbRequestParams params = new AbRequestParams();
				params.put("userId", userId);
				params.put("toUserId", toUserId);
				params.put("sign", signParamStr);
				// It goes to the unlike endpoint, again overwriting the url field.
				url = Global.serverPath + "delOneLike?";
				httpUtil.get(url, params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						// This mirrors the like branch: any state but "error" switches the button
						// back to 喜欢 and resets isLike to "0".
						if (GsonTools.getState(content).equals("error")) {
							AbToastUtil.showToast(Global.mContext,
									GsonTools.getErrorMsg(content));
						} else {
							AbToastUtil.showToast(Global.mContext, "从我喜欢的列表中移除");
							mytext2.setText("喜欢");
							isLike = "0";
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(Global.mContext,
								error.getMessage());
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						AbDialogUtil.removeDialog(DetailInfoActivity.this);
					}
				});
			}
			break;
		case R.id.mytext3:
			// Opens the gift screen with the same member bundle.
			CommonUtil.gotoActivityWithData(DetailInfoActivity.this,
					BuyGiftActivity.class, bundle, false);
			break;
		default:
			break;
		}
	}

	/**
	 * A WeChat Favorites result gets the "saved" toast and every other platform the "shared"
	 * toast; errors and cancels each get their own toast.
	 */
	private UMShareListener umShareListener = new UMShareListener(){
		@Override
		public void onResult(SHARE_MEDIA platform) {

			Log.d("plat", "platform"+platform);
			if(platform.name().equals("WEIXIN_FAVORITE")){
				Toast.makeText(DetailInfoActivity.this,"收藏成功啦", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(DetailInfoActivity.this,"分享成功啦", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(DetailInfoActivity.this,"分享失败啦", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(DetailInfoActivity.this,"分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only album launches use request code 1. The reload runs whatever the result code,
		// refreshing thumbnails, locks, badge and like state.
		if (requestCode == 1) {
			load();
		}
	}

	@Override
	protected void onDestroy() {
		// The activity is taken off the application's list before the base class tears it down.
		mApplication.removeActivity(this);
		super.onDestroy();
	}
}
