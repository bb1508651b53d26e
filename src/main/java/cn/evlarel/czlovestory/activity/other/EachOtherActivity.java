/*
 * Shows the users who share mutual interest with the logged-in user, with a count line above the
 * list. onCreate wires the views and adapter, then getMemberSer asks the server for the user's
 * member state. Its success handler passes that state to load, which fetches the mutual-like data,
 * builds EachOtherBean items for the adapter and calls setNum to write the count. Both requests
 * sign only userId through CommonUtil.sortingParams, and each overwrites the shared signParamStr
 * field. openDetail takes a map holding toUserId, signs a detail URL and opens DetailInfoActivity.
 */
package cn.evlarel.czlovestory.activity.other;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.adapter.EachOtherGridAdp;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.bean.EachOtherBean;
import cn.evlarel.czlovestory.bean.EachOtherData;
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
import org.json.JSONException;
import org.json.JSONObject;

public class EachOtherActivity extends AbActivity implements View.OnClickListener {
	private ListView mGridView = null;
	private ImageView iv_eachother_back;
	/**
	 * Backing list for the adapter. load empties it while parsing and then refills it from the
	 * newly built beans, so it holds only the latest reply's users.
	 */
	private List<EachOtherBean> eachOtherAll = new ArrayList<EachOtherBean>();
	private String signParamStr, userId;
	private EachOtherData mDatas = new EachOtherData();
	private EachOtherGridAdp adp = null;
	private AbHttpUtil httpUtil = null;
	/**
	 * Prefix for avatar URLs. load appends userId, a slash and headerImg, so userId 42 with
	 * headerImg a.jpg gives Global.serverPath + "Upload/42/a.jpg".
	 */
	private String baseUrl = Global.serverPath + "Upload/";
	private RelativeLayout rl_eachother_openmember;
	private TextView tv_eachother_openmember1, tv_eachother_openmember4;
	private String num;
	private CharSequence csNum;
	private Button bt_eachother_openmember;
	czlsApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_main_invention_eachother);
		mApplication = (czlsApplication) getApplication();
		mApplication.addActivity(this);
		httpUtil = AbHttpUtil.getInstance(this);
		httpUtil.setTimeout(10000);
		// Read once here, and every request on this screen sends this value; it is an empty string
		// when no userId is stored.
		userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");
		initView();
		// The adapter has to be attached before getMemberSer runs, because load's success callback
		// pushes its results straight into adp.
		adp = new EachOtherGridAdp(this);
		mGridView.setAdapter(adp);
		getMemberSer();
	}

	private void initView() {
		iv_eachother_back = (ImageView) findViewById(R.id.iv_eachother_back);
		iv_eachother_back.setOnClickListener(this);
		mGridView = (ListView) findViewById(R.id.eachother_mListView);
		rl_eachother_openmember = (RelativeLayout) findViewById(R.id.rl_eachother_openmember);
		tv_eachother_openmember1 = (TextView) findViewById(R.id.tv_eachother_openmember1);
		tv_eachother_openmember4 = (TextView) findViewById(R.id.tv_eachother_openmember4);
		bt_eachother_openmember = (Button) findViewById(R.id.bt_eachother_openmember);
		// The join-membership button has its own listener, so the activity-level onClick only
		// receives clicks from the back arrow.
		bt_eachother_openmember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.gotoActivity(EachOtherActivity.this, OpenMember.class,
						false);
			}
		});
	}

	private void getMemberSer() {
		// One dialog covers both chained requests, and each request's onFinish calls removeDialog.
		AbDialogUtil.showLoadDialog(this, R.drawable.progress_circular,
				"数据加载中...");
		// The TreeMap keeps the parameters in key order for sortingParams. Its result is sent as
		// sign, next to the plain userId.
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
		urlParams.put("userId", userId);
		signParamStr = CommonUtil.sortingParams(urlParams);
		String url = Global.serverPath + "getMemberSer?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("sign", signParamStr);

		httpUtil.get(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(EachOtherActivity.this);
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				// Any state other than error counts as success. A member state of "0" shows the
				// join-membership banner and any other value hides it. Both branches pass the
				// state on to load, so every non-error reply is followed by the list request.
				if (GsonTools.getState(content).equals("error")) {
					AbToastUtil.showToast(Global.mContext,
							GsonTools.getErrorMsg(content));
				} else {
					String memState = GsonTools.getMyMemberState(content);
					if (memState.equals("0")) {
						load(memState);
						rl_eachother_openmember.setVisibility(View.VISIBLE);
					} else {
						load(memState);
						rl_eachother_openmember.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(EachOtherActivity.this,
						error.getMessage());
			}
		});
	}

	/**
	 * memberService is the state string from getMemberSer. It is copied into every bean, and when
	 * there are no mutual likes it decides whether tv_eachother_openmember4 is shown.
	 */
	private void load(final String memberService) {
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
		urlParams.put("userId", userId);
		signParamStr = CommonUtil.sortingParams(urlParams);
		String url = Global.serverPath + "getAllLikeEach?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("sign", signParamStr);

		httpUtil.get(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(EachOtherActivity.this);
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(EachOtherActivity.this,
						error.getMessage());
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				String state = GsonTools.getState(content);
				if (state.equals("error")) {
					AbToastUtil.showToast(Global.mContext,
							GsonTools.getErrorMsg(content));
				} else {
					// Each string in this array names a key in the object returned by
					// getFavorMsgObj, and that key's value is parsed as a JSON array of user
					// objects. A null array means there are no mutual likes and takes the else
					// branch.
					JSONArray dateArray = GsonTools.getFavorData(content);
					if (null != dateArray) {// 有相互喜欢的用户
						String[] date = new String[dateArray.length()];
						ArrayList<EachOtherBean> eachOtherList = new ArrayList<EachOtherBean>();
						for (int i = 0; i < dateArray.length(); i++) {
							date[i] = dateArray.optString(i);

							JSONObject jsonObj2 = GsonTools
									.getFavorMsgObj(content); // 筛选出data的字段
							String data = jsonObj2.optString(date[i]);

							// Cleared for every key so that, once the loop ends, eachOtherAll
							// receives only the beans gathered from this reply.
							eachOtherAll.clear();

							try {
								// A missing key makes optString return an empty string, which
								// fails to parse here. The JSONException is only printed, and that
								// key's users are skipped.
								JSONArray Array = new JSONArray(data);

								String[] nickName = new String[Array.length()];
								String[] headerImg = new String[Array.length()];
								String[] toUserId = new String[Array.length()];

								for (int j = 0; j < Array.length(); j++) {
									JSONObject jsonObject = Array
											.optJSONObject(j);
									toUserId[j] = jsonObject.optString("userId");
									nickName[j] = jsonObject
											.optString("nickName");
									headerImg[j] = baseUrl
											+ jsonObject.optString("userId")
											+ "/"
											+ jsonObject
													.optString("headerImg");

									EachOtherBean eachOther = new EachOtherBean();

									eachOther.setToUserId(toUserId[j]);
									eachOther.setName(nickName[j]);
									eachOther.setImg(headerImg[j]);
									eachOther.setMemberService(memberService);

									eachOtherList.add(eachOther);
								}

								// Recomputed for every group that parses: the users gathered so far.
								setNum(eachOtherList.size());

							} catch (JSONException e) {

								e.printStackTrace();
							}
						}
						// Only a non-empty result reaches the adapter. With zero beans, the list
						// keeps whatever it was showing before.
						mDatas.setEachOtherAll(eachOtherList);
						if (mDatas != null && mDatas.getEachOtherAll() != null
								&& mDatas.getEachOtherAll().size() > 0) {
							eachOtherAll.addAll(mDatas.getEachOtherAll());
							adp.updateData(eachOtherAll);
						}
					} else { // 没有任何相互喜欢的用户
						if (!memberService.equals("0")) { // 会员
							tv_eachother_openmember4.setVisibility(View.VISIBLE);
						} else { // 非会员
							tv_eachother_openmember4.setVisibility(View.GONE);
						}
						// With no mutual likes the count line starts with "0", so the digit spans
						// cover just one character.
						setNum(0);
					}
				}
			}
		});
	}

	// 设置"?位会员与你相互产生兴趣"
	private void setNum(int number) {
		// The span end is the length of the number's text: 7 covers one character and 105 covers
		// three. AbsoluteSizeSpan's true flag makes 30 a size in dp rather than pixels.
		num = number + "位会员与你相互产生兴趣";
		csNum = num;
		SpannableString spNum = new SpannableString(csNum);
		// Colour and size cover the digits, e.g. "12" in "12位会员与你相互产生兴趣".
		spNum.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.llc_red)), 0, String.valueOf(number).length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spNum.setSpan(new AbsoluteSizeSpan(30, true), 0, String.valueOf(number).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_eachother_openmember1.setText(spNum);
	}
	
	// 打开用户详细信息
	public void openDetail(Map<String, String> toUserInfo) {
		// userId and toUserId are signed together. The query is written inline instead of through
		// AbRequestParams. The opened activity receives both the full URL and the bare toUserId in
		// the bundle.
		String toUserId = toUserInfo.get("toUserId");
			
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
		urlParams.put("userId", userId);
		urlParams.put("toUserId", toUserId);
		signParamStr = CommonUtil.sortingParams(urlParams);
		String url = Global.serverPath + "detailInfo?userId=" + userId
				+ "&toUserId=" + toUserId + "&sign=" + signParamStr;
		
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("toUserId", toUserId);
		CommonUtil.gotoActivityWithData(this, DetailInfoActivity.class, bundle,
				false);
		
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is registered with this listener, so every call here closes the
		// screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in onCreate.
		mApplication.removeActivity(this);
		super.onDestroy();
	}
}
