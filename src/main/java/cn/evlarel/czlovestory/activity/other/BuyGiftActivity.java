/*
 * Shows the gift shop list and lets the user buy a gift for another user, then announces it in
 * chat. onCreate builds the list and calls load, which fetches the gifts from the server, fills
 * the adapter and then refreshes the stored balance through getBalance. Picking a gift reaches
 * onGiftItemClick, which reads the recipient from the launching intent, keeps the choice in fields
 * and builds a bottom popup through InitPopWin; the popup's confirm button calls sendGift. After a
 * successful purchase sendGift posts a chat text to the recipient, refreshes the balance and
 * closes the screen. All requests share one AbHttpUtil with a 10 second timeout and carry a sign
 * built from their sorted parameters.
 */
package cn.evlarel.czlovestory.activity.other;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.adapter.BuyGiftGridAdp;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.bean.BuyGiftData;
import cn.evlarel.czlovestory.bean.GiftBean;
import cn.evlarel.czlovestory.czlsApplication;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购买礼物页
 *
 */
@SuppressLint("InflateParams")
public class BuyGiftActivity extends AbActivity implements View.OnClickListener{

	/**
	 * Application object that tracks live activities; this screen registers in onCreate and
	 * unregisters in onDestroy.
	 */
	czlsApplication mApplication;

	/**
	 * Root view inflated in onCreate, later used as the anchor when the popup is shown at the
	 * bottom.
	 */
	private View parentView;
	private ImageView iv_buygift_back;
	
	/**
	 * A new popup is built by each InitPopWin call and is dismissed by that popup's click
	 * listeners.
	 */
	private PopupWindow pop=null;
	private LinearLayout ll_popup;
	
	/**
	 * Current user's id from shared preferences, or empty if none was stored; it goes into every
	 * request and every sign.
	 */
	private String userId;
	//禮物列表
	private ListView mGridView = null;
	private BuyGiftGridAdp adp = null;
	private List<GiftBean> gifts=new ArrayList<GiftBean>();
	/**
	 * Filled by load with the parsed gifts before they are copied into gifts for the adapter.
	 */
	private BuyGiftData mDatas = new BuyGiftData();
	//網絡請求
	private AbHttpUtil httpUtil = null;
	/**
	 * Prefix joined to each gift's imgPath to form its image URL.
	 */
	private String baseUrl = Global.serverPath + "Upload/gift/";
	
	//送給的人和錢包名等
	private String toUser,toUserId,huanXinId,balance;
	/**
	 * Set by onGiftItemClick; the success handler in sendGift reads payName from here for the chat
	 * text.
	 */
	private String payName,payPrice,payGiftId;//传给购买的方法
	
	//弹出框显示的文字
	private CharSequence csPayName,csPayPrice,csToUser,csBalance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater=this.getLayoutInflater();
		parentView=inflater.inflate(R.layout.layout_buygift, null);
		setContentView(parentView);
		
		mApplication = (czlsApplication) getApplication();
		mApplication.addActivity(this);
		
		//网络请求相关的操作
		httpUtil = AbHttpUtil.getInstance(this);
		// Timeout in milliseconds, so 10000 is 10 seconds.
		httpUtil.setTimeout(10000);

		userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");
		
		//绑定控件及监听
		iv_buygift_back = (ImageView) findViewById(R.id.iv_buygift_back);
		iv_buygift_back.setOnClickListener(this);
		
		//list
		mGridView = (ListView)findViewById(R.id.buygift_mListView);
		adp = new BuyGiftGridAdp(this);
		mGridView.setAdapter(adp);
		
		// Starts the gift list request as soon as the views exist.
		load();
	}

	/**
	 * 加载数据
	 */
	private void load(){
		// The dialog is removed in onFinish, so it closes after both success and failure.
		AbDialogUtil.showLoadDialog(this, R.drawable.progress_circular,
                "数据加载中...");
    	//用sign做验价参数
        TreeMap<String,String> map = new TreeMap<String,String>();
        map.put("userId", userId);
    	String sign = CommonUtil.sortingParams(map);
    	
        String url = Global.serverPath + "shopGiftList?";
        AbRequestParams params = new AbRequestParams();
        params.put("userId", userId);
        params.put("sign", sign);
        
        httpUtil.get(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
            	AbLogUtil.e(BuyGiftActivity.this, content);
    			// A state of "error" shows the server's message and leaves both the list and the
    			// balance untouched.
    			if (GsonTools.getState(content).equals("error")) {
    				AbToastUtil.showToast(Global.mContext, GsonTools.getErrorMsg(content));
    			}else {
    				JSONArray giftList = GsonTools.getGiftList(content);
    				if (null!=giftList) {
    						// Each array has one more slot than there are gifts; only the first
    						// giftList.length() slots are filled.
    						String[] giftId=new String[giftList.length()+1];
        					String[] giftImg=new String[giftList.length()+1];
        					String[] giftName=new String[giftList.length()+1];
        					String[] giftPrice=new String[giftList.length()+1];
        				// Clearing first makes a repeated load replace the list instead of
        				// appending to it.
        				gifts.clear();
        				ArrayList<GiftBean> giftlist = new ArrayList<GiftBean>();
        				//获取数据
        				for(int i=0;i<giftList.length();i++){
							JSONObject jsonObject = giftList.optJSONObject(i);
							giftId[i]=jsonObject.optString("id");
							giftName[i]=jsonObject.optString("giftName");
							// For example, an imgPath of "a.png" becomes serverPath +
							// "Upload/gift/a.png".
							giftImg[i]=baseUrl+ jsonObject.optString("imgPath");
							giftPrice[i]=jsonObject.optString("giftPrice");
							GiftBean gift = new GiftBean();
							gift.setContent(giftName[i]);
							gift.setPrice(giftPrice[i]);
							gift.setImg(giftImg[i]);
							gift.setId(giftId[i]);
							giftlist.add(gift);
    						}
        				mDatas.setGifts(giftlist);
    						// The adapter is updated only when at least one gift was parsed, so an
    						// empty array leaves the current rows in place.
    						if (mDatas != null && mDatas.getGifts() != null && mDatas.getGifts().size() > 0) {
    							gifts.addAll(mDatas.getGifts());
    							adp.updateData(gifts);
    						}
					}else {
						AbToastUtil.showToast(BuyGiftActivity.this, "没有获取到礼物列表");
			        }
    				// The balance refresh runs after any non-error reply, even when the list was
    				// empty or missing.
    				getBalance();
    			}	
            }
            @Override
            public void onStart() {
            }
            @Override
            public void onFailure(int statusCode, String content,Throwable error) {
            	// Transport failures show and log the throwable's message.
            	AbToastUtil.showToast(BuyGiftActivity.this, error.getMessage());
            	AbLogUtil.e(BuyGiftActivity.this, error.getMessage());
            }
            @Override
            public void onFinish() {
            	AbDialogUtil.removeDialog(BuyGiftActivity.this);
            }
        });
	}
	
	//initPopWin
	public void InitPopWin(Map<String, String> popInfo){
		//接受参数-通过MAP
		String toUser=popInfo.get("toUser");
		// These locals shadow the fields of the same names, and the listeners below capture the
		// locals, so the popup's price and ids come from popInfo.
		String huanXinId = popInfo.get("huanXinId");
		String balance = popInfo.get("balance");
		String payName = popInfo.get("payName");
		String payPrice = popInfo.get("payPrice");
		String toUserId = popInfo.get("toUserId");
		String payGiftId = popInfo.get("payGiftId");
		
		
		// A fresh popup and view are built on every call, so the texts and listeners reflect the
		// latest popInfo.
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_buygift_popupwin, null);
                ll_popup = (LinearLayout) view.findViewById(R.id.ll_buygift_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		pop.setContentView(view);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// With a background set, the focusable, outside-touchable popup can be dismissed by a
		// touch outside it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		// Lets the soft keyboard open for the quantity field and resize the popup instead of
		// covering it.
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A click on this view dismisses the popup the same way the cancel button does.
		View view_buygift = view.findViewById(R.id.view_buygift);
		final EditText et_buygift_num=(EditText)view.findViewById(R.id.et_buygift_num);
		final TextView tv_buygift_price = (TextView)view.findViewById(R.id.tv_buygift_price);
		final TextView tv_buygift_name = (TextView)view.findViewById(R.id.tv_buygift_name);
		final TextView tv_buygift_touser = (TextView)view.findViewById(R.id.tv_buygift_touser);
		final TextView tv_buygift_balance = (TextView)view.findViewById(R.id.tv_buygift_balance);
		
		Button bt_cancel=(Button)view.findViewById(R.id.item_popupwindows_cancel);
		Button bt_confirm=(Button)view.findViewById(R.id.item_popupwindows_confirm);
		
		//设置文字效果
		csPayName ="件"+payName;
		csPayPrice= "花费:"+payPrice+"龙豆";
		csToUser= "给:"+toUser;
		csBalance= "(账户余额"+balance+"龙豆)";
		
		SpannableString spName = new SpannableString(csPayName);
		SpannableString spPrice = new SpannableString(csPayPrice);
		SpannableString spToUser = new SpannableString(csToUser);
		SpannableString spBalance = new SpannableString(csBalance);
		// Each range skips the fixed text around the value so that only the value turns red. The
		// prefix "件" is 1 char, "花费:" is 3, "给:" is 2 and "(账户余额" is 5, and the price drops the
		// 2-char "龙豆" while the balance drops the 3-char "龙豆)". For example, payPrice "10" gives
		// "花费:10龙豆" of length 7, and the span from 3 to 5 covers "10".
		spName.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.llc_red)), 1, spName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spPrice.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.llc_red)), 3, spPrice.length()-2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spToUser.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.llc_red)), 2, spToUser.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spBalance.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.llc_red)), 5, spBalance.length()-3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		//设置字体大小
		spName.setSpan(new AbsoluteSizeSpan(18,true), 1, spName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The true flag makes 18 a dip size, applied over the same ranges as the colour.
		spPrice.setSpan(new AbsoluteSizeSpan(18,true), 3, spPrice.length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spToUser.setSpan(new AbsoluteSizeSpan(18,true), 2, spToUser.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spBalance.setSpan(new AbsoluteSizeSpan(18,true), 5, spBalance.length()-3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_buygift_name.setText(spName);
		tv_buygift_price.setText(spPrice);
		tv_buygift_touser.setText(spToUser);
		tv_buygift_balance.setText(spBalance);
		
		
		Editable text = et_buygift_num.getText();
		// Places the cursor at the end of any text already in the quantity field.
		Selection.setSelection(text, text.length());
		et_buygift_num.addTextChangedListener(new TextWatcher() {
			@Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
            	// On each edit the cost is recomputed as unit price times typed count and shown at
            	// 26 dip. For example, price 10 with count 3 gives "花费:30龙豆", and an empty field
            	// shows 0.
            	if (s.toString().length()>0) {
					int price = Integer.valueOf(payPrice);
					int count = Integer.valueOf(s.toString());
					int total = price*count;
					csPayPrice= "花费:"+total+"龙豆";
					SpannableString spPrice = new SpannableString(csPayPrice);
					spPrice.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.llc_red)), 3, spPrice.length()-2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					spPrice.setSpan(new AbsoluteSizeSpan(26,true), 3, spPrice.length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_buygift_price.setText(spPrice);
				}else {
					csPayPrice= "花费:0龙豆";
					SpannableString spPrice = new SpannableString(csPayPrice);
					spPrice.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.llc_red)), 3, spPrice.length()-2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					spPrice.setSpan(new AbsoluteSizeSpan(26,true), 3, spPrice.length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_buygift_price.setText(spPrice);
				}
            }
		});
		//设置弹出框点击监听
		view_buygift.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 关闭pop框
				pop.dismiss();
				// Stops the slide-in animation started on ll_popup when the popup was built.
				ll_popup.clearAnimation();
			}
		});
	        //购买按钮
		bt_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// num is sent exactly as typed. The chat message is sent once the purchase succeeds.
				pop.dismiss();
				ll_popup.clearAnimation();
				String num=et_buygift_num.getText().toString();
				// Passes the locals captured from popInfo, not the fields.
				sendGift(toUserId, num, payGiftId);
			}
		});
		
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭pop框
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}
	//设置监听
	@Override
	public void onClick(View v) {
		// Only the back arrow is registered with this listener, so any click here closes the
		// screen with a slide-right transition.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Pop调用接口
	 * @param giftInfo
	 */
	public void onGiftItemClick(Map<String, String> giftInfo){
		//传入类别
		Bundle bundle=getIntent().getExtras();
		// The recipient comes from the launching intent's extras; the "userId" extra is kept as
		// huanXinId and later used as the chat recipient.
		toUser= bundle.getString("nickname");
		toUserId=bundle.getString("toUserId");
		huanXinId=bundle.getString("userId");
		payName=giftInfo.get("giftName");
		payPrice=giftInfo.get("giftPrice");
		payGiftId=giftInfo.get("giftId");
		// The last balance saved by getBalance, or empty if none was saved.
		balance=SharedPrefsUtil.getValue(Global.mContext, "balance", "");
		
		Map<String,String> popInfo = new HashMap<>();
		popInfo.put("toUser", toUser);
		popInfo.put("toUserId", toUserId);
		popInfo.put("payName", payName);
		popInfo.put("payPrice", payPrice);
		popInfo.put("payGiftId", payGiftId);
		popInfo.put("balance", balance);
		popInfo.put("huanXinId", huanXinId);
		//传入参数
		InitPopWin(popInfo);
		// InitPopWin must run before this line because it creates pop.
		pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 购买礼物-调用接口
	 * @param toUserId
	 * @param num
	 * @param giftId
	 */
	private void sendGift(String toUserId,String num,String giftId){
		// The loading dialog is closed in onFinish.
		AbDialogUtil.showLoadDialog(this, R.drawable.progress_circular,
                "数据加载中...");
    	//用sign做验价参数
        TreeMap<String,String> map = new TreeMap<String,String>();
        // The sign covers all four request parameters, sorted by key.
        map.put("userId", userId);
        map.put("toUserId", toUserId);
        map.put("num", num);
        map.put("giftId", giftId);
    	String sign = CommonUtil.sortingParams(map);
        
        String url = Global.serverPath + "sendGift?";
        AbRequestParams params = new AbRequestParams();
        params.put("userId", userId);
        params.put("toUserId", toUserId);
        params.put("num", num);
        params.put("giftId", giftId);
        params.put("sign", sign);
        
        httpUtil.get(url, params, new AbStringHttpResponseListener() {
        	@Override
        	public void onStart() {}
        	
			@Override
			public void onSuccess(int statusCode, String content) {
				AbLogUtil.e(BuyGiftActivity.this, content);
				// On an "error" state the message is shown and the screen stays open with the
				// popup already closed.
				if (GsonTools.getState(content).equals("error")) {
    				AbToastUtil.showToast(Global.mContext, GsonTools.getErrorMsg(content));
    			}else {
					AbToastUtil.showToast(Global.mContext, "赠送礼物成功");
					// The chat text combines the stored nickname, the typed num and the field
					// payName, and it is sent to huanXinId.
					sendMsgWithHX("礼物代表我的心~ \n"+SharedPrefsUtil.getValue(Global.mContext, "nickName", "")+"送出了"+num+"个 "+payName, huanXinId);
					getBalance();
					// The screen closes right after the balance request starts, without waiting
					// for its reply.
					finish();
				}}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(BuyGiftActivity.this, error.getMessage());
            	AbLogUtil.e(BuyGiftActivity.this, error.getMessage());
			}
			
			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(BuyGiftActivity.this);
			}
		});
		
	}
	
	/**
	 * 刷新本地存储的余额情况
	 */
	private void getBalance(){
        // This background refresh shows no loading dialog.
        TreeMap<String,String> urlParams = new TreeMap<String,String>();
        urlParams.put("userId", userId);
        String sign = CommonUtil.sortingParams(urlParams);
        String url = Global.serverPath + "getAccount?";
        AbRequestParams params = new AbRequestParams();
        params.put("userId", userId);
        params.put("sign", sign);
        
        httpUtil.get(url, params, new AbStringHttpResponseListener() {
        	@Override
        	public void onStart() {}
			@Override
			public void onSuccess(int statusCode, String content) {
				// Only a "success" state updates the balance; any other reply is ignored without
				// notice.
				if (GsonTools.getState(content).equals("success")) {
					
					// The reply's message holds the balance, which is kept in memory and in shared
					// preferences for the next popup.
					balance = GsonTools.getMessage(content);
					SharedPrefsUtil.putValue(Global.mContext, "balance", balance);
				}
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(Global.mContext, error.getMessage());				
			}
			
			@Override
			public void onFinish() {}});
	}
	
	
	@Override
	protected void onDestroy() {
		// Removes this screen from the application's list before the superclass teardown.
		mApplication.removeActivity(this);
		super.onDestroy();
	}
	
	/**
	 * 向环信发送消息
	 */
	private void sendMsgWithHX(String msg, String toChatUsername){
		// Builds a text message addressed to toChatUsername with the Hyphenate chat SDK.
		EMMessage message = EMMessage.createTxtSendMessage(msg, toChatUsername);
		
		// The attributes carry the current user's nickname, avatar and id, read from shared
		// preferences.
		message.setAttribute("toChatNickname", SharedPrefsUtil.getValue(Global.mContext, "nickName", ""));
		message.setAttribute("toChatAvatar", SharedPrefsUtil.getValue(Global.mContext, "avatar", ""));
		message.setAttribute("toChatUserId", SharedPrefsUtil.getValue(Global.mContext, "userId", ""));
		
		// Hands the message to the SDK's chat manager; no send callback is attached here.
		EMClient.getInstance().chatManager().sendMessage(message);
	}
}
