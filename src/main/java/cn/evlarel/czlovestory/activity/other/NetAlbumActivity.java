/*
 * Shows another user's photo album fetched from the server and lets the current user pay a
 * per-photo fee to unlock a picture. onCreate reads the album owner's id, then load() requests the
 * album with a sorted, signed parameter set, fills the list adapter, and on success chains
 * visitUse() and getBalance(), which store the fee and account balance in fields.
 * showPopWin(imgId) reads those fields to build a confirmation popup; confirming calls buyImg(),
 * whose success reloads the album and sets result code 1. All requests share one AbHttpUtil
 * instance with a 10-second timeout.
 */
package cn.evlarel.czlovestory.activity.other;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.adapter.NetAlbumGridAdp;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.bean.MyAlbumBean;
import cn.evlarel.czlovestory.bean.MyAlbumData;
import cn.evlarel.czlovestory.czlsApplication;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 其他用户的网络相册
 */
@SuppressLint("InflateParams")
public class NetAlbumActivity extends AbActivity implements OnClickListener{

	private ListView mGridView = null;
	private NetAlbumGridAdp adp = null;
	/**
	 * Backing list handed to the adapter; load() clears it and refills it from each successful
	 * response.
	 */
	private List<MyAlbumBean> photos = new ArrayList<MyAlbumBean>();
	private MyAlbumData mDatas = new MyAlbumData();

	private AbHttpUtil httpUtil = null;
	private String toUserId;//相册所属用户
	private String userId;//当前用户
	/**
	 * Each image URL is built as baseUrl + owner's userId + "/" + imgPath from the response.
	 */
	private String baseUrl = Global.serverPath+"Upload/";//获取图片完整路径
	private ImageView iv_netalbum_back;

	private View parentView;
	private LinearLayout ll_popup;
	private String nickName;
	/**
	 * Stays null until visitUse() succeeds, which only happens after load() succeeds; showPopWin
	 * concatenates it as is.
	 */
	private String buyPhotoUse;//浏览一张照片所花费的龙豆
	/**
	 * Filled by getBalance() after each successful load(), and also saved to shared preferences
	 * under "balance".
	 */
	private String balance;//账户中的龙豆余额
	private CharSequence csPayName;
	private CharSequence csPayPrice;
	private CharSequence csPayBalance;
	private PopupWindow pop = null;
	
	czlsApplication mApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept in parentView because showPopWin anchors the popup to it.
		parentView = getLayoutInflater().inflate(R.layout.layout_detail_netalbum, null);
		setContentView(parentView);
		mApplication = (czlsApplication) getApplication();
		// Registers with the application's activity list; onDestroy removes it again, so the two
		// calls must stay paired.
		mApplication.addActivity(this);
		
		httpUtil = AbHttpUtil.getInstance(this);
		httpUtil.setTimeout(10000);
		initView();
		load();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Throws if the activity is started without extras, since getExtras() is dereferenced
		// directly.
		toUserId = bundle.getString("toUserId");
		
		iv_netalbum_back = (ImageView) findViewById(R.id.iv_netalbum_back);
		iv_netalbum_back.setOnClickListener(this);
		
		// Falls back to an empty string when no user id is stored, and that value is still sent
		// and signed.
		userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");
		mGridView = (ListView) findViewById(R.id.mListView_netalbum);
		adp = new NetAlbumGridAdp(this);
		mGridView.setAdapter(adp);
	}
	
	/**
	 * 获取相册
	 */
	private void load() {
		AbDialogUtil.showLoadDialog(this, R.drawable.progress_circular, "数据加载中...");
		//给参数排序
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
		urlParams.put("userId", userId);
		urlParams.put("toUserId",toUserId);
		//给参数签名
		String signParamStr = CommonUtil.sortingParams(urlParams);//签名后的参数字符串
		String url = Global.serverPath+"getDetailImg?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("toUserId",toUserId);
		params.put("sign",signParamStr);
		httpUtil.get(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {}
			
			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(NetAlbumActivity.this);
			}
			
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				AbToastUtil.showToast(NetAlbumActivity.this, error.getMessage());
				AbLogUtil.e(NetAlbumActivity.this, error.getMessage());
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				AbLogUtil.e(NetAlbumActivity.this, content);
				// A state of "error" only shows the server's message; the list, fee and balance
				// are left unchanged.
				if(GsonTools.getState(content).equals("error")){
					AbToastUtil.showToast(Global.mContext,GsonTools.getErrorMsg(content));
				}else{
					//获取昵称
					nickName = GsonTools.getNickName(content);
					JSONArray imgInfoArray = GsonTools.getNetAlbumImg(content);
					if(imgInfoArray != null){
						// Arrays get one slot more than the JSON array, and the last slot is never
						// filled.
						String[] img = new String[imgInfoArray.length()+1];
						String[] imgId = new String[imgInfoArray.length()+1];
						String[] canView = new String[imgInfoArray.length()+1];
						photos.clear();
						MyAlbumBean photo = null;
						ArrayList<MyAlbumBean> photolist = new ArrayList<MyAlbumBean>();
						for (int i = 0; i < imgInfoArray.length(); i++) {
							JSONObject obj = imgInfoArray.optJSONObject(i);
							img[i] = baseUrl+obj.optString("userId")+"/"+obj.optString("imgPath");
							imgId[i] = obj.optString("id");
							canView[i] = obj.optString("canView");
							photo = new MyAlbumBean();
							// The bean id is the item's position in this response, not the server
							// id, which goes into imgId.
							photo.setId(i);
							photo.setImg(img[i]);
							photo.setCanView(canView[i]);
							photo.setImgId(imgId[i]);
							photolist.add(photo);
						}
						mDatas.setPhotos(photolist);
						// Only a non-empty list is pushed to the adapter; with zero images the
						// adapter keeps whatever it showed before.
						if(mDatas != null 
								&& mDatas.getPhotos() != null
								&& mDatas.getPhotos().size() > 0 ){
							photos.addAll(mDatas.getPhotos());
							adp.updateData(photos);
						}
					}else{
						AbToastUtil.showToast(Global.mContext,"数据解析错误");
					}
					// Fee and balance are fetched only after the album arrives, so both are
					// refreshed again on every reload, including after a purchase.
					visitUse();
					getBalance();
				}
			}
		});
	}
	
	//查询浏览一张照片所花费的龙豆
	private void visitUse() {
		// Shows its own loading dialog, which its onFinish removes.
		AbDialogUtil.showLoadDialog(this, R.drawable.progress_circular, "数据加载中...");
		//给参数排序
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
		urlParams.put("userId", userId);
		//给参数签名
		String signParamStr = CommonUtil.sortingParams(urlParams);//签名后的参数字符串
		String url = Global.serverPath+"getSys?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("sign",signParamStr);
		httpUtil.get(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {}
			
			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(NetAlbumActivity.this);
			}
			
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				AbToastUtil.showToast(NetAlbumActivity.this, error.getMessage());
				AbLogUtil.e(NetAlbumActivity.this, error.getMessage());
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				if(GsonTools.getState(content).equals("error")){
					AbToastUtil.showToast(Global.mContext,GsonTools.getErrorMsg(content));
				}else{
					buyPhotoUse = GsonTools.getVisitUse(content);
				}
			}
		});
	}
	
	/**
	 * 获取账户余额
	 */
	private void getBalance() {
		//给参数排序
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
		urlParams.put("userId", userId);
		String sign = CommonUtil.sortingParams(urlParams);//签名后的参数字符串
		String url = Global.serverPath+"getAccount?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("sign",sign);
		httpUtil.get(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				// Only a "success" state updates the balance; any other state is ignored silently.
				if(GsonTools.getState(content).equals("success")){
					balance = GsonTools.getMessage(content);
					SharedPrefsUtil.putValue(Global.mContext, "balance", balance);
				}
			}
			
			@Override
			public void onFinish() {}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(Global.mContext,error.getMessage());
			}
		});
	}
	
	/**
	 * 浏览照片时,确认花费龙豆的popwindow
	 */
	@SuppressWarnings("deprecation")
	public void showPopWin(final String imgId) {
		// A new PopupWindow is created on every call and replaces pop and ll_popup, which the
		// click listeners below read.
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_netalbum_popupwin, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_netalbum_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		pop.setWidth(LayoutParams.FILL_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background together with focusable and outside-touchable lets taps outside
		// the window dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent_netalbum);
		TextView tv_netalbum_name = (TextView) view.findViewById(R.id.tv_netalbum_name);//说明浏览哪位用户的照片
		TextView tv_netalbum_price = (TextView) view.findViewById(R.id.tv_netalbum_price);//说明一共花费多少龙豆
		TextView tv_netalbum_balance = (TextView) view.findViewById(R.id.tv_netalbum_balance);//说明账户龙豆余额
		Button btn_netalbum_pay = (Button) view.findViewById(R.id.btn_netalbum_pay);//确定浏览
		Button btn_netalbum_cancel = (Button) view.findViewById(R.id.btn_netalbum_cancel);//取消
		
		csPayName = "浏览\""+nickName+"\"的一张照片";
		csPayPrice = "花费:"+buyPhotoUse+"龙豆";
		csPayBalance ="(账户余额"+balance+"龙豆)";
		SpannableString spName = new SpannableString(csPayName);
		SpannableString spPrice = new SpannableString(csPayPrice);
		SpannableString spBalance = new SpannableString(csPayBalance);
		// The prefix 浏览" is 3 chars and the suffix "的一张照片 is 6, so the range [2, length-5) covers
		// the nickname with both quotes; for "Ann" the text has length 12 and chars 2..6 are red.
		spName.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.llc_red)), 2,spName.length()-5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// Prefix 花费: is 3 chars and suffix 龙豆 is 2, so only the fee is colored; for "10" the
		// length is 7 and the span is [3, 5).
		spPrice.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.llc_red)), 3,spPrice.length()-2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// Prefix (账户余额 is 5 chars and suffix 龙豆) is 3; for "250" the length is 11 and the span [5,
		// 8) covers exactly the number.
		spBalance.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.llc_red)), 5,spBalance.length()-3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// The size is 26 dip because the second argument marks the value as device-independent;
		// the ranges match the color spans above.
		spName.setSpan(new AbsoluteSizeSpan(26, true), 2,spName.length()-5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spPrice.setSpan(new AbsoluteSizeSpan(26, true), 3,spPrice.length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spBalance.setSpan(new AbsoluteSizeSpan(26, true), 5,spBalance.length()-3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		tv_netalbum_name.setText(spName);
		tv_netalbum_price.setText(spPrice);
		tv_netalbum_balance.setText(spBalance);
		
		// Tapping the popup's root layout acts like cancel: the popup closes and no purchase is
		// made.
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn_netalbum_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				// The purchase request starts only after the popup is dismissed; the image id is
				// the one captured when the popup was opened.
				buyImg(imgId);
			}
		});
		btn_netalbum_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}
	
	/**
	 * 购买一张照片
	 */
	private void buyImg(String imgId) {
		// This dialog is closed in onFailure or on an "error" state; on success it stays until
		// load() replaces it with its own.
		AbDialogUtil.showLoadDialog(this, R.drawable.progress_circular, "数据加载中...");
		//给参数排序
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
		urlParams.put("userId", userId);
		urlParams.put("imgId",imgId);
		//给参数签名
		String signParamStr = CommonUtil.sortingParams(urlParams);//签名后的参数字符串
		String url = Global.serverPath+"buyImg?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("imgId",imgId);
		params.put("sign",signParamStr);
		httpUtil.get(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {}
			
			// The dialog is removed on failure or refusal; on success load() shows its own.
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				AbDialogUtil.removeDialog(NetAlbumActivity.this);
				AbToastUtil.showToast(NetAlbumActivity.this, error.getMessage());
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				if(GsonTools.getState(content).equals("error")){
					AbDialogUtil.removeDialog(NetAlbumActivity.this);
					AbToastUtil.showToast(Global.mContext,GsonTools.getErrorMsg(content));
				}else{
					AbToastUtil.showToast(Global.mContext,GsonTools.getMessage(content));
					// Reloading refetches the album, fee and balance, so the newly bought photo
					// and the reduced balance appear.
					load();//刷新相册
					// Result code 1 with no data tells the calling activity that at least one
					// photo was bought.
					setResult(1,null);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Only the back icon registers this listener, so any click here closes the screen with a
		// slide-right transition.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	protected void onDestroy() {
		// Removes this activity from the list it was added to in onCreate before normal teardown.
		mApplication.removeActivity(this);
		super.onDestroy();
	}
	
}
