/*
 * Shows the users who have taken an interest in the signed-in user, with a count line and an offer
 * to open a membership. onCreate reads the user id from shared preferences, attaches the list
 * adapter and calls getMemberSer. Its success handler passes the membership state to load, which
 * fetches the visit list, turns each JSON entry into a FocusMeBean, hands the rebuilt list to the
 * adapter and calls setNum to write the count. Each request signs its parameters by passing a
 * key-sorted TreeMap to CommonUtil.sortingParams and sending the result as "sign". openDetail
 * builds a signed detail URL in the same way and opens DetailInfoActivity with it.
 */
package cn.evlarel.czlovestory.activity.other;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.adapter.FocusMeGridAdp;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.bean.FocusMeBean;
import cn.evlarel.czlovestory.bean.FocusMeData;
import cn.evlarel.czlovestory.czlsApplication;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/***********
 * 关注我的
 */
public class FocusMeActivity extends AbActivity implements View.OnClickListener {

	/**
	 * Declared as ListView despite its name. It shows whatever adp holds.
	 */
	private ListView mGridView = null;
	/**
	 * The list handed to the adapter. It is cleared and refilled on every successful load that
	 * returns an array.
	 */
	private List<FocusMeBean> focusMeAll = new ArrayList<FocusMeBean>();
	private FocusMeData mDatas = new FocusMeData();
	private FocusMeGridAdp adp = null;
	private AbHttpUtil httpUtil = null;
	private String userId;
	private String signParamStr;
	private ImageView iv_focus_back;
	/**
	 * Prefix for avatar URLs. load appends the user id, a slash and the image file name.
	 */
	private String baseUrl = Global.serverPath + "Upload/";
	private RelativeLayout rl_focus_openmember;
	private TextView tv_focus_openmember1;
	private Button bt_focus_openmember;
	private TextView tv_focus_openmember4;
	private String num;
	private CharSequence csNum;
	// 全局的Application
	czlsApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 此处是本类的主界面
		this.setAbContentView(R.layout.layout_main_invention_focus);
		// 获取Application，如果有数据保存到全局，可以使用
		mApplication = (czlsApplication) getApplication();
		// 所有的Activity统一加入管理，便于统一finish
		mApplication.addActivity(this);
		// 初始化网络请求类
		httpUtil = AbHttpUtil.getInstance(this);
		// 设置连接超时时间
		httpUtil.setTimeout(10000);
		//用户id
		userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");
		// Must run before the adapter is attached, since mGridView stays null until initView finds
		// it.
		initView();
		adp = new FocusMeGridAdp(FocusMeActivity.this);
		mGridView.setAdapter(adp);
		// Starts the request chain. The visit list is only requested after the membership state
		// arrives.
		getMemberSer();
	}

	/** 初始化View */
	private void initView() {
		iv_focus_back = (ImageView) findViewById(R.id.iv_focus_back);
		iv_focus_back.setOnClickListener(this);
		mGridView = (ListView) findViewById(R.id.focus_mListView);
		rl_focus_openmember = (RelativeLayout) findViewById(R.id.rl_focus_openmember);
		tv_focus_openmember1 = (TextView) findViewById(R.id.tv_focus_openmember1);
		tv_focus_openmember4 = (TextView) findViewById(R.id.tv_focus_openmember4);
		bt_focus_openmember = (Button) findViewById(R.id.bt_focus_openmember);
		bt_focus_openmember.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommonUtil.gotoActivity(FocusMeActivity.this, OpenMember.class,
						false);
			}
		});

	}


	// 查看会员服务
	private void getMemberSer() {
		// This dialog stays open across both requests. The visit-list request's onFinish in load()
		// closes it, or this request when it fails and load() is not called.
		AbDialogUtil.showLoadDialog(FocusMeActivity.this, R.drawable.progress_circular, "数据加载中...");
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("userId", userId);
		// The TreeMap keeps keys sorted, so the sign covers only userId here. signParamStr is a
		// shared field that each request overwrites.
		signParamStr = CommonUtil.sortingParams(params);
		String url = Global.serverPath + "getMemberSer?";
		AbRequestParams abRequestParams = new AbRequestParams();
		abRequestParams.put("userId", userId);
		abRequestParams.put("sign", signParamStr);
		httpUtil.get(url, abRequestParams, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				// On an error state the dialog is closed here, because load is not called and its
				// onFinish never runs.
				if (GsonTools.getState(content).equals("error")) {
					AbDialogUtil.removeDialog(FocusMeActivity.this);
					AbToastUtil.showToast(Global.mContext,
							GsonTools.getErrorMsg(content));
				} else {
					String memState = GsonTools.getMyMemberState(content);
					// State "0" shows the open-member banner, and any other value hides it. Both
					// branches fetch the list with the same state.
					if (memState.equals("0")) {
						load(memState);
						rl_focus_openmember.setVisibility(View.VISIBLE);
					} else {
						load(memState);
						rl_focus_openmember.setVisibility(View.GONE);
					}

				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbDialogUtil.removeDialog(FocusMeActivity.this);
				AbToastUtil.showToast(FocusMeActivity.this, error.getMessage());
			}

			@Override
			public void onFinish() {
			}

		});
	}

	// 查看谁关注我
	private void load(final String memstate) {

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("userId", userId);
		signParamStr = CommonUtil.sortingParams(params);
		String url = Global.serverPath + "getVisitList?";
		AbRequestParams abRequestParams = new AbRequestParams();
		abRequestParams.put("userId", userId);
		abRequestParams.put("sign", signParamStr);
		httpUtil.get(url, abRequestParams, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				if (GsonTools.getState(content).equals("error")) {
					AbToastUtil.showToast(Global.mContext,
							GsonTools.getErrorMsg(content));
				} else {
					// A null array takes the else branch below, which sets the count to zero.
					JSONArray jsonFocusAll = GsonTools.getFocusMe(content);
					// 如果存在结果集数据
					if (jsonFocusAll != null) {
						// Without this clear, each successful load would append the new entries
						// after the old ones.
						focusMeAll.clear();//绝对要加这个
						List<FocusMeBean> focusMeList = new ArrayList<FocusMeBean>();
						String[] nickName = new String[jsonFocusAll.length() + 1];
						String[] headerImg = new String[jsonFocusAll.length() + 1];
						String[] toUserId = new String[jsonFocusAll.length() + 1];
						// 遍历结果集
						for (int i = 0; i < jsonFocusAll.length(); i++) {
							JSONObject obj = jsonFocusAll.optJSONObject(i);
							toUserId[i] = obj.optString("id");
							nickName[i] = obj.optString("nickName");
							// For id "15" and headerImg "a.jpg", this gives baseUrl + "15/a.jpg".
							headerImg[i] = baseUrl + obj.optString("id") + "/" + obj.optString("headerImg");
							FocusMeBean focusme = new FocusMeBean();
							focusme.setToUserId(toUserId[i]);
							focusme.setName(nickName[i]);
							focusme.setImg(headerImg[i]);
							// Every bean in one load carries the same membership state.
							focusme.setMemberService(memstate);
							focusMeList.add(focusme);
						}
						mDatas.setFocusMeAll(focusMeList);
						// The adapter only receives a non-empty list. For an empty array,
						// focusMeAll is cleared but the adapter is not updated.
						if (mDatas != null && mDatas.getFocusMeAll() != null
								&& mDatas.getFocusMeAll().size() > 0) {
							focusMeAll.addAll(mDatas.getFocusMeAll());
							adp.updateData(focusMeAll);
						}
						// The count is the number of entries in the returned array.
						setNum(jsonFocusAll.length());
					} else {
						// With no array, the tv_focus_openmember4 line is shown when the state is
						// anything but "0", and hidden for "0".
						if (!memstate.equals("0")) {
							tv_focus_openmember4.setVisibility(View.VISIBLE);
						} else {
							tv_focus_openmember4.setVisibility(View.GONE);
						}
						setNum(0);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(FocusMeActivity.this, error.getMessage());
			}

			@Override
			public void onFinish() {
				// Runs after success or failure and closes the dialog opened in getMemberSer.
				AbDialogUtil.removeDialog(FocusMeActivity.this);
			}

		});
	}

	/** 设置整体String类型字符串格式 **/
	private void setNum(int num) {

		// For 12, this gives "12位会员对你产生兴趣". The digits come first, so the spans start at index 0.
		this.num = num + "位会员对你产生兴趣";

		csNum = this.num;

		SpannableString numSpan = new SpannableString(csNum);

		// The span covers the digits. For 12, "12" is red and enlarged.
		numSpan.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.llc_red)), 0, String.valueOf(num).length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		// With the dip flag set to true below, 30 is read as 30 density-independent pixels.
		int wordHeight = 30;

		numSpan.setSpan(new AbsoluteSizeSpan(wordHeight, true), 0, String.valueOf(num).length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_focus_openmember1.setText(numSpan);
	}

	/**
	 * Reads toUserId from the item map. The sign is built from userId and toUserId in sorted key
	 * order.
	 */
	public void openDetail(Map<String, String> item) {
		String toUserId = item.get("toUserId");

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("userId", userId);
		params.put("toUserId", toUserId);
		signParamStr = CommonUtil.sortingParams(params);
		// The query string is written by hand and passed in the bundle for DetailInfoActivity to
		// open.
		String url = Global.serverPath + "detailInfo?userId=" + userId
				+ "&toUserId=" + toUserId + "&sign=" + signParamStr;

		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("toUserId", toUserId);
		CommonUtil.gotoActivityWithData(FocusMeActivity.this,
				DetailInfoActivity.class, bundle, false);
	}

	@Override
	public void onClick(View v) {
		// Only the back image registers this activity as its click listener, so this just closes
		// the screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		// 删除当前Activty
		mApplication.removeActivity(this);
		// The activity is removed from the application's list before the framework teardown runs.
		super.onDestroy();
	}
}
