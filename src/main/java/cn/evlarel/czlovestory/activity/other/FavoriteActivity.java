/*
 * Lists the users the logged-in user has liked. onCreate binds the views and adapter, then calls
 * load, which requests getAllLike signed with userId. load turns each user object in the reply
 * into a FavoriteBean with an avatar URL and passes the result to the adapter; a reply without the
 * data array shows tv_favor_nobody instead. openDetail signs userId and toUserId into a detailInfo
 * URL and opens DetailInfoActivity with it. Parsing follows the same key-then-array shape as the
 * mutual-likes screen, without a member state or a count line.
 */
package cn.evlarel.czlovestory.activity.other;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.adapter.FavoriteGridAdp;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.bean.FavoriteBean;
import cn.evlarel.czlovestory.bean.FavoriteData;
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

public class FavoriteActivity extends AbActivity implements View.OnClickListener {
	private ListView mGridView = null;
	private ImageView iv_favor_back;
	/**
	 * Backing list for the adapter. It is emptied during parsing and then refilled from
	 * favoritelist, so it reflects only the latest reply.
	 */
	private List<FavoriteBean> favoriteAll = new ArrayList<FavoriteBean>();
	private String signParamStr, userId;
	private FavoriteData mDatas = new FavoriteData();
	private FavoriteGridAdp adp = null;
	private AbHttpUtil httpUtil = null;
	private String baseUrl = Global.serverPath + "Upload/";
	private TextView tv_favor_nobody;
	czlsApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_main_met_favor);
		mApplication = (czlsApplication) getApplication();
		mApplication.addActivity(this);
		httpUtil = AbHttpUtil.getInstance(this);
		httpUtil.setTimeout(10000);
		tv_favor_nobody = (TextView) findViewById(R.id.tv_favor_nobody);
		iv_favor_back = (ImageView) findViewById(R.id.iv_favor_back);
		iv_favor_back.setOnClickListener(this);
		mGridView = (ListView) findViewById(R.id.favor_mListView);
		userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");
		adp = new FavoriteGridAdp(this);
		// Attached before load so that the success callback can update the adapter directly.
		mGridView.setAdapter(adp);
		load();
	}

	private void load() {
		AbDialogUtil.showLoadDialog(this, R.drawable.progress_circular,
				"数据加载中...");
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
		urlParams.put("userId", userId);
		signParamStr = CommonUtil.sortingParams(urlParams);
		String url = Global.serverPath + "getAllLike?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("sign", signParamStr);

		httpUtil.get(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(FavoriteActivity.this);
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(FavoriteActivity.this,
						error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// Any state other than error goes on to parsing.
				String state = GsonTools.getState(content);
				if (state.equals("error")) {
					AbToastUtil.showToast(Global.mContext,
							GsonTools.getErrorMsg(content));
				} else {
					// Each string in this array is a key into the object returned by
					// getFavorMsgObj, and that key's value is parsed as an array of user objects.
					// A null array means the reply carried no likes.
					JSONArray dateArray = GsonTools.getFavorData(content);
					if (null != dateArray) {
						String[] date = new String[dateArray.length()];

						ArrayList<FavoriteBean> favoritelist = new ArrayList<FavoriteBean>();

						for (int i = 0; i < dateArray.length(); i++) {
							date[i] = dateArray.optString(i);

							JSONObject jsonObj2 = GsonTools
									.getFavorMsgObj(content); // 筛选出data的字段
							String data = jsonObj2.optString(date[i]);

							favoriteAll.clear();

							try {
								// A missing key gives an empty string from optString, which throws
								// here. The exception is only printed, and the loop moves on to
								// the next key.
								JSONArray Array = new JSONArray(data);

								String[] nickName = new String[Array.length() + 1];
								String[] headerImg = new String[Array.length() + 1];
								String[] toUserId = new String[Array.length() + 1];

								for (int j = 0; j < Array.length(); j++) {
									JSONObject jsonObject = Array
											.optJSONObject(j);
									toUserId[j] = jsonObject.optString("userId");
									nickName[j] = jsonObject
											.optString("nickName");
									// For example, userId 42 with headerImg a.jpg gives baseUrl +
									// "42/a.jpg".
									headerImg[j] = baseUrl
											+ jsonObject.optString("userId")
											+ "/"
											+ jsonObject
													.optString("headerImg");

									FavoriteBean favorite = new FavoriteBean();

									favorite.setToUserId(toUserId[j]);
									favorite.setName(nickName[j]);
									favorite.setImg(headerImg[j]);

									favoritelist.add(favorite);
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}
						}
						// The adapter is updated only when at least one bean was built. If every
						// group is empty or fails to parse, both the list and tv_favor_nobody stay
						// as they were.
						mDatas.setFavoriteAll(favoritelist);
						if (mDatas != null && mDatas.getFavoriteAll() != null
								&& mDatas.getFavoriteAll().size() > 0) {
							favoriteAll.addAll(mDatas.getFavoriteAll());
							adp.updateData(favoriteAll);
						}
					} else {
						// This class only ever makes tv_favor_nobody visible here and never hides
						// it again.
						tv_favor_nobody.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	// 打开用户详细信息
	public void openDetail(Map<String, String> toUserInfo) {
		// The sign covers userId and toUserId in TreeMap key order, and the query is built inline.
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
		// Registered only on iv_favor_back, so any call here closes the screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in onCreate.
		mApplication.removeActivity(this);
		super.onDestroy();
	}
}
