/*
 * Shows a swipeable panel of other users' cards, built from parallel string arrays, and reports
 * each vanished card to the server as a like or unlike request signed from its sorted parameters.
 * onShow and onItemClick use the card index and stored values (metCount, hasHeaderImg, isRealName)
 * to cap daily browsing. They also ask for an avatar at the third card and real-name verification
 * at the sixth. The avatar path chains activity results: album (1) or camera (2) leads to the
 * system crop (3), whose bitmap is saved to a file and posted as a multipart upload; request 4
 * returns from ID upload. Every Set* method and setRealName must run before onCreateView, because
 * prepareDataList reads all arrays at the same index.
 */
package cn.evlarel.czlovestory.cardslide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.MetActivity;
import cn.evlarel.czlovestory.activity.other.FavoriteActivity;
import cn.evlarel.czlovestory.activity.other.NearbyActivity;
import cn.evlarel.czlovestory.activity.other.UpLoadID;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.easeui.UserInfoCacheSvc;
import cn.evlarel.czlovestory.view.CustomToast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 卡片显示View
 */
@SuppressLint({ "HandlerLeak", "NewApi", "InflateParams" })
public class CardFragment extends Fragment {

	private CardSlidePanel slidePanel;
	private CardSlidePanel.CardSwitchListener cardSwitchListener;

	// 图像名字信息
	private String[] names;
	// Parallel arrays indexed by card position; each must hold at least as many entries as names.
	private String[] ages;
	private String[] match;
	private String[] tagInfo;

	private String[] imagePaths;
	// 对方用户id
	private String[] otherUserId;
	// 直接聊天按钮
	private Button card_middle_btn;
	// 立即聊天中，跳转到聊天界面的位置
	private int toChatPosition;
	// Cast in onCreateView, so the fragment only works inside MetActivity; otherwise the cast
	// throws ClassCastException.
	private MetActivity mActivity;
	private String userId;
	// Starts from SetLikeNum, grows by one on each like swipe and is shown in rightTView.
	private int likeNum;
	private ImageView leftImg = null;
	private TextView rightTView = null;
	private AbHttpUtil httpUtil = null;
	// 喜欢-向服务器发送的aburl地址
	private String url = null;
	// 上传头像的httpUtils的uploadUrl
	private String uploadUrl = null;
	// Filled once by prepareDataList; a card's position, its dataList index and its index into the
	// arrays are the same number.
	private List<CardDataItem> dataList = new ArrayList<CardDataItem>();
	// 图片服务器路径
	private String baseUrl = Global.serverPath + "Upload/";

	// sign参数
	private String signParamStr;
	// 点击开始匹配按钮弹出的窗口-上传头像
	private PopupWindow popOne = null;
	private LinearLayout ll_popup_one;
	// 点击开始匹配按钮弹出的窗口-实名认证
	private PopupWindow popTwo = null;
	private LinearLayout ll_popup_two;
	private PopupWindow guideView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// One shared client for the like and unlike requests, with a 10000 ms (10 second) timeout.
		httpUtil = AbHttpUtil.getInstance(Global.mContext);
		httpUtil.setTimeout(10000);
		mActivity = (MetActivity) getActivity();

		userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");
		
		View rootView = inflater.inflate(R.layout.card_layout, null);
		leftImg = (ImageView) rootView.findViewById(R.id.iv_met_leftImg);
		rightTView = (TextView) rootView.findViewById(R.id.tv_met_iloveit);
		// Shows the count passed to SetLikeNum, so that setter must be called before the view is
		// created.
		rightTView.setText(" " + likeNum);
		// Both header views share one listener class that chooses its target by view id.
		leftImg.setOnClickListener(new mHeadListener());
		rightTView.setOnClickListener(new mHeadListener());

		// Builds the cards, which reads the array fields, so they must already be set.
		initView(rootView);
		// 上传头像弹框
		showPopWinOne(inflater);
		// 实名认证弹框
		showPopWinTwo(inflater);
		
		// 引导层尚未关闭过时，显示引导层
		if (SharedPrefsUtil.getValue(Global.mContext, "guideView", 0) == 0) {
			// Shown on every creation until its close button stores guideView = 1.
			guideView(inflater, container);
		}
		
		return rootView;
	}
	
	// 引导层
	public void guideView(LayoutInflater inflater, ViewGroup rootView) {
		// Full-screen overlay that takes no focus and ignores outside touches; it is anchored to
		// the container passed to onCreateView.
		guideView = new PopupWindow(Global.mContext);
		View view = inflater.inflate(R.layout.item_met_lead, null);
		guideView.setContentView(view);
		guideView.setWidth(LayoutParams.MATCH_PARENT);
		guideView.setHeight(LayoutParams.MATCH_PARENT);
		guideView.setFocusable(false);
		guideView.setOutsideTouchable(false);
		guideView.setBackgroundDrawable(new BitmapDrawable());
		guideView.setAnimationStyle(R.anim.activity_translate_in);
		guideView.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				
		ImageButton btn_guideview = (ImageButton) view.findViewById(R.id.btn_guideview);
		btn_guideview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				guideView.dismiss();
				// Storing 1 keeps onCreateView from showing the guide again.
				SharedPrefsUtil.putValue(Global.mContext, "guideView", 1);
			}
		});
		
	}

	private void initView(View rootView) {
		slidePanel = (CardSlidePanel) rootView
				.findViewById(R.id.image_slide_panel);
		// Opens chat for toChatPosition, the index of the card last shown; disabled while a like
		// or unlike request is in flight.
		card_middle_btn = (Button) rootView.findViewById(R.id.card_middle_btn);

		card_middle_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mActivity.toChat(toChatPosition);
			}
		});
		cardSwitchListener = new CardSlidePanel.CardSwitchListener() {

			@Override
			public void onShow(int index) {
				if (dataList != null) {
					Log.d("CardFragment",
							"正在显示-" + dataList.get(index).userName);
					
					// Remembered so the middle button chats with the card currently on top.
					toChatPosition = index;
					
					// 一天至多只聊30人，不会吧？！ 评论次数增加并储存
					// 当前位置为0（第一个）且 metCount 为 0 时，增加
					if (0 == index && SharedPrefsUtil.getValue(Global.mContext, "metCount", 0) == 0) {
						SharedPrefsUtil.putValue(Global.mContext, "metCount", index + 1);
						return;
					} 
					// 当前位置不为0 且 metCount 不为 0，增加
					else if (0 != index && SharedPrefsUtil.getValue(Global.mContext, "metCount", 0) != 0) {
						int todayCount = SharedPrefsUtil.getValue(Global.mContext, "metCount", 0);
						if (todayCount < 30) {
							SharedPrefsUtil.putValue(Global.mContext, "metCount", todayCount + 1);
						}
						return;
					} 
					// 当前位置为0  且 metCount != 0 ,增加
					else if (0 == index && SharedPrefsUtil.getValue(Global.mContext, "metCount", 0) != 0) {
						int todayCount = SharedPrefsUtil.getValue(Global.mContext, "metCount", 0);
						if (todayCount < 30) {
							SharedPrefsUtil.putValue(Global.mContext, "metCount", todayCount + 1);
						}
						return;
					}
				 	
				}

				if (2 == index) {
					// Pushes the stored avatar flag (0 when unset) to the panel when the third
					// card shows.
					slidePanel.setHasHeaderImg(SharedPrefsUtil.getValue(Global.mContext, "hasHeaderImg", 0));
				}
				if (5 == index) {
					// Pushes the stored verification flag; 2 is both the default and the value
					// onItemClick treats as unverified.
					slidePanel.setIsRealName(SharedPrefsUtil.getValue(Global.mContext, "isRealName", 2));
				}
			}

			@Override
			public void onCardVanish(int index, int type) {
				if (dataList != null) {
					Log.d("CardFragment", "正在消失-" + dataList.get(index).userName
							+ " 消失type=" + type);
				}

				// 拼接数据
				TreeMap<String, String> urlParams = new TreeMap<String, String>();
				urlParams.clear();
				// The same two values go into the sorted map and the request, so the sign covers
				// exactly userId and toUserId.
				urlParams.put("userId", userId);
				// otherUserId must have an entry for every card index.
				urlParams.put("toUserId", otherUserId[index]);
				signParamStr = CommonUtil.sortingParams(urlParams);
				AbRequestParams params = new AbRequestParams();

				params.put("userId", userId);
				params.put("toUserId", otherUserId[index]);
				// 向后台传递sign参数
				params.put("sign", signParamStr);

				// 拼接成喜欢的url
				if (1 == type) {
					// Type 1 is a like: the counter and its label change as soon as the card
					// vanishes, before the server replies.
					likeNum += 1;
					url = Global.serverPath + "likeOne?";
					rightTView.setText(" " + likeNum);
				}
				// 拼接成拒绝的url
				else if (0 == type) {
					// Type 0 is an unlike and reuses the same parameters, only the endpoint
					// differs.
					url = Global.serverPath + "unLikeOne?";
				}

				// 后台的增加喜欢或不喜欢的网络请求
				httpUtil.get(url, params,
						new AbStringHttpResponseListener() {
							// 获取数据成功会调用这里
							@Override
							public void onSuccess(int statusCode, String content) {
								// Only a reply whose state is "error" is shown to the user; other
								// replies are silent.
								if (GsonTools.getState(content).equals("error")) {
									AbToastUtil.showToast(Global.mContext,
											GsonTools.getErrorMsg(content));
								}
							}

							// 开始执行前
							@Override
							public void onStart() {
								// The middle button stays disabled from onStart to onFinish, so a
								// chat cannot start while the vote is pending.
								card_middle_btn.setEnabled(false);
							}

							// 失败，调用
							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								AbToastUtil.showToast(Global.mContext,
										error.getMessage());
							}

							// 完成后调用，失败，成功
							@Override
							public void onFinish() {
								// 恢复按钮用于再次点击
								card_middle_btn.setEnabled(true);
							}

						});
			}

			@Override
			public void onItemClick(View cardView, int index) {
				// 一天至多只聊30人，不会吧？！
				if (30 == SharedPrefsUtil.getValue(Global.mContext,
						"metCount", 0)) {
					// Exactly 30 gives only this toast: the else-if chain skips the popups and the
					// detail page.
					CustomToast.showToast(getActivity(), "不要太贪心，明天会遇见更多的Ta^_^");
				}
				// 第三张卡片且未上传头像时，则弹框提示用户
				else if (2 == index && SharedPrefsUtil.getValue(Global.mContext, "hasHeaderImg", 0) == 0) {
					// Anchored to the tapped card; the return keeps the detail page from opening.
					popOne.showAtLocation(cardView, Gravity.CENTER, 0, 0);
					return;
				}
				// 第六张卡片且未实名认证时，则弹框提示用户
				else if (5 == index && SharedPrefsUtil.getValue(Global.mContext, "isRealName", 2) == 2) {
					popTwo.showAtLocation(cardView, Gravity.CENTER, 0, 0);
					return;
				}

				// 倒数第四张卡片时提示用户
				else if (index == dataList.size() - 4) {
					CustomToast.showToast(getActivity(), "不要太贪心，明天会遇见更多的Ta^_^");
					return;
				} else {
					if (dataList != null) {
						Log.d("CardFragment",
								"卡片点击-" + dataList.get(index).userName);
						// The host opens details by the same index used for dataList.
						mActivity.openDetail(index);
					}
				}
			}
		};

		// The listener is attached before fillData hands the cards to the panel.
		slidePanel.setCardSwitchListener(cardSwitchListener);
		prepareDataList();
		// 把列表数据填充到卡片面板
		slidePanel.fillData(dataList);
	}

	/**
	 * 将用户信息组装为卡片数据
	 */
	private void prepareDataList() {
		// names sets the count; a shorter parallel array throws ArrayIndexOutOfBoundsException
		// here.
		int num = names.length;
		for (int i = 0; i < num; i++) {
			CardDataItem dataItem = new CardDataItem();
			dataItem.userName = names[i];
			dataItem.imagePath = imagePaths[i];
			dataItem.age = ages[i];
			dataItem.realName = realName[i];
			dataItem.tagInfo = tagInfo[i];
			dataItem.match = match[i];
			// 随机喜欢人数
			dataItem.likeNum = (int) (Math.random() * 10);
			// 随机其他图片数
			dataItem.imageNum = (int) (Math.random() * 6);
			dataList.add(dataItem);
		}
	}

	/**
	 * 获取图片url
	 * 
	 * @param imagePaths
	 */
	public void SetImagePaths(String[] imagePaths) {
		// This setter and those below keep the passed array itself; prepareDataList reads them
		// later.
		this.imagePaths = imagePaths;
	}

	/**
	 * 获取用户名字
	 * 
	 * @param names
	 */
	public void SetNames(String[] names) {
		this.names = names;
	}

	/**
	 * 获取年龄
	 * 
	 * @param ages
	 */
	public void SetAges(String[] ages) {
		this.ages = ages;
	}

	/**
	 * 获取匹配信息
	 * 
	 * @param match
	 */
	public void SetMatch(String[] match) {
		this.match = match;
	}

	/**
	 * 个人信息摘要：性格等
	 * 
	 * @param tagInfo
	 */
	public void SetTagInfo(String[] tagInfo) {
		this.tagInfo = tagInfo;
	}

	/**
	 * 对方的用户id
	 * 
	 * @param otherUserId
	 */
	public void SetOtherUserId(String[] otherUserId) {
		// Read in onCardVanish to name the user being liked or unliked.
		this.otherUserId = otherUserId;
	}

	// 设置喜欢的人数
	public void SetLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	// 设置是否已经进行过真名认证
	private String[] realName;

	public void setRealName(String[] realName) {
		this.realName = realName;
	}

	// 弹出窗口-上传头像
	public void showPopWinOne(LayoutInflater inflater) {
		// Built eagerly in onCreateView but shown only from onItemClick at the third card.
		popOne = new PopupWindow(Global.mContext);
		View view = inflater.inflate(R.layout.item_met_popwinone, null);
		TextView tv_popupwindows_name = (TextView) view
				.findViewById(R.id.tv_popupwindows_name);
		// Prefixes the stored nickname (empty when unset) to the prompt.
		tv_popupwindows_name.setText(SharedPrefsUtil.getValue(
				Global.mContext, "nickName", "")
				+ "，只有上传头像，");

		ll_popup_one = (LinearLayout) view.findViewById(R.id.ll_popup_one);
		popOne.setContentView(view);
		popOne.setWidth(LayoutParams.MATCH_PARENT);
		popOne.setHeight(LayoutParams.MATCH_PARENT);
		// Focusable so the popup takes input over the fragment while open.
		popOne.setFocusable(true);
		popOne.setOutsideTouchable(false);
		popOne.setBackgroundDrawable(new BitmapDrawable());
		popOne.setAnimationStyle(R.anim.activity_translate_in);
		// 取消按钮
		ImageView iv_Cancel = (ImageView) view
				.findViewById(R.id.iv_popupwindows_cancel);
		// 设置按钮监听
		iv_Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popOne.dismiss();
				ll_popup_one.clearAnimation();
			}
		});

		// 头像上传-相机拍照
		Button bt_popupwindows_camara = (Button) view
				.findViewById(R.id.bt_popupwindows_camara);
		bt_popupwindows_camara.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The camera is launched first; the popup is then dismissed and its animation
				// cleared.
				catchHeadPicture();
				popOne.dismiss();
				ll_popup_one.clearAnimation();
			}
		});

		// 头像上传-本地相册
		Button bt_popupwindows_album = (Button) view
				.findViewById(R.id.bt_popupwindows_album);
		bt_popupwindows_album.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openLocalAlbum();
				popOne.dismiss();
				ll_popup_one.clearAnimation();
			}
		});
	}

	// 弹出窗口-实名认证
	public void showPopWinTwo(LayoutInflater inflater) {
		popTwo = new PopupWindow(Global.mContext);
		View view = inflater.inflate(R.layout.item_met_popwintwo, null);
		TextView tv_popwintwo_name = (TextView) view
				.findViewById(R.id.tv_popwintwo_name);
		tv_popwintwo_name.setText(SharedPrefsUtil.getValue(
				Global.mContext, "nickName", "")
				+ "，只有进行实名验证，");

		ll_popup_two = (LinearLayout) view.findViewById(R.id.ll_popup_two);
		// The content layout's entry animation is started while the popup is being built.
		ll_popup_two.startAnimation(AnimationUtils.loadAnimation(
				Global.mContext, R.anim.activity_translate_in));
		popTwo.setContentView(view);
		popTwo.setWidth(LayoutParams.MATCH_PARENT);
		popTwo.setHeight(LayoutParams.MATCH_PARENT);
		popTwo.setFocusable(true);
		popTwo.setOutsideTouchable(false);
		popTwo.setBackgroundDrawable(new BitmapDrawable());

		ImageView iv_Cancel = (ImageView) view
				.findViewById(R.id.iv_popwintwo_cancel);
		iv_Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popTwo.dismiss();
				ll_popup_two.clearAnimation();
			}
		});
		Button bt_popwintwo_next = (Button) view
				.findViewById(R.id.bt_popwintwo_next);
		bt_popwintwo_next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popTwo.dismiss();
				ll_popup_two.clearAnimation();
				Intent intent = new Intent();
				intent.setClass(getActivity(), UpLoadID.class);
				// Request 4; onActivityResult refreshes the verification flag when this returns
				// RESULT_OK.
				startActivityForResult(intent, 4);
			}
		});
	}

	/**
	 * 选择相机拍照
	 */
	private void catchHeadPicture() {
		// The camera writes the full image to my_photo.jpg, and request 2 reopens that same path.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(
				MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory()
						+ "/my_photo.jpg")));
		startActivityForResult(intent, 2);// 采用ForResult打开
	}

	/**
	 * 打开本地相册
	 */
	private void openLocalAlbum() {
		// Request 1; the chosen image's content Uri is passed on to the crop step.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 头像图片_本地相册
		if (requestCode == 1 && data != null) {
			// The result code is not checked here; only a non-null data Intent starts the crop.
			startPhotoZoom(data.getData());
		}

		// 头像图片_相机拍照
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/my_photo.jpg");
			startPhotoZoom(Uri.fromFile(temp));
		}

		// 返回剪裁后的结果
		if (requestCode == 3 && data != null) {
			// With return-data true, the crop returns the bitmap in the "data" extra.
			Bitmap photo = data.getExtras().getParcelable("data");
			UploadPhoto(photo);
			// UploadPhoto recycles this bitmap once it is written, so the isRecycled check keeps it
			// from being recycled twice.
			if (null != photo && !photo.isRecycled()) {
				photo.recycle();
			}
		}

		// 身份证上传
		if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
			// 如果上传成功，会改变读取的值，刷新界面
			slidePanel.setIsRealName(SharedPrefsUtil.getValue(Global.mContext, "isRealName", 1));
		}
	}

	/**
	 * 调用系统的裁剪
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks the system crop for a 1:1 image of 200 x 200 pixels returned inline, then handles
		// it as request 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 上传头像
	 * 
	 * @param photo
	 */
	public void UploadPhoto(Bitmap photo) {

		// Creates the my_icon directory if needed; a failure in createNewFile below is only
		// logged.
		File destDir = new File(Environment.getExternalStorageDirectory()
				+ "/my_icon");
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/my_icon/my_icon.jpg");
		try {
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Nothing can be written, so there is nothing to upload.
			AbToastUtil.showToast(Global.mContext, "头像上传失败");
			return;
		}
		// The compressed file is the one attached as myfile[] in the upload below, a JPEG as its
		// name and type say.
		photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			// Flush and close failures are only logged, so the upload still proceeds.
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Frees the bitmap once it has been written to the file.
		if (null != photo && !photo.isRecycled()) {
			photo.recycle();
		}

		// The sign covers only userId; the file is not part of it.
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
		urlParams.put("userId", userId);
		String signParamStr = CommonUtil.sortingParams(urlParams);
		// userId and sign go in the query string even though the request is a POST.
		uploadUrl = Global.serverPath + "editHeadImg?userId="
				+ urlParams.get("userId") + "&sign=" + signParamStr;

		String photoPath = Environment.getExternalStorageDirectory()
				+ "/my_icon/my_icon.jpg";
		RequestParams params = new RequestParams();
		// The saved JPEG is sent as the multipart field myfile[] with type image/jpeg.
		params.addBodyParameter("myfile[]", new File(photoPath), "image/jpeg");

		// A new client is made for each upload; its callbacks report failure or handle the reply.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, uploadUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("=================== 错误 =" + arg1);
						AbToastUtil.showToast(Global.mContext, "头像上传失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("=================== 上传 ="
								+ responseInfo.result);

						if (GsonTools.getState(responseInfo.result).equals(
								"success")) {
							// The reply message is used as the file name: userId 42 and message
							// a.jpg give serverPath + "Upload/42/a.jpg".
							String headImgUrl = baseUrl
									+ SharedPrefsUtil.getValue(
											Global.mContext, "userId", "")
									+ "/"
									+ GsonTools.getMessage(responseInfo.result);
							SharedPrefsUtil.putValue(Global.mContext, "avatar",
									headImgUrl);
							AbToastUtil.showToast(Global.mContext, "头像上传成功");

							// 有头像，改变读取值，刷新界面和缓存
							SharedPrefsUtil
									.putValue(Global.mContext, "hasHeaderImg", 1);
							// Setting the flag to 1 and pushing it to the panel updates the cards
							// without waiting for the next third-card check.
							slidePanel.setHasHeaderImg(SharedPrefsUtil.getValue(Global.mContext, "hasHeaderImg", 1));
							// 将改变的头像保存到本地环信缓存
							String MyMoblie = SharedPrefsUtil.getValue(
									Global.mContext, "mobile", "");
							String MyNick = SharedPrefsUtil.getValue(
									Global.mContext, "nickName", "");
							// Updates the cached user info, keyed by the stored mobile number,
							// with the new avatar URL.
							UserInfoCacheSvc.createOrUpdate(MyMoblie, MyNick,
									headImgUrl);
						} else {
							AbToastUtil.showToast(Global.mContext,
									GsonTools.getErrorMsg(responseInfo.result));
						}

					}

				});
	}

	/**
	 * 顶部按钮监听器
	 */
	class mHeadListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Ids other than the two header views are ignored.
			switch (v.getId()) {
			case R.id.iv_met_leftImg:
				CommonUtil.gotoActivity(getActivity(), NearbyActivity.class,
						false);
				break;
			case R.id.tv_met_iloveit:
				// 启动我喜欢的list activity
				CommonUtil.gotoActivity(getActivity(), FavoriteActivity.class,
						false);
				break;
			}
		}
	}
}
