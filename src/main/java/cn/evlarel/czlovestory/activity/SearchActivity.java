/*
 * Shows a list of members from the server's search endpoint, with two drop-down tabs (sort order
 * and filter) above a pull-to-refresh list. A header pull, a menu pick or a conditions-screen
 * result replaces the list through load, and a footer pull appends the next page through
 * loadMoreTask. Each request puts its values in a sorted TreeMap, turns them into a sign with
 * CommonUtil.sortingParams, and sends the same values plus that sign as a GET through AbHttpUtil.
 * The fields smartPosition, selectionPosition, currentPage and conditionParams decide what the
 * next footer load asks for. After a result from the conditions screen, footer loads page on that
 * search until a menu pick or a header refresh clears conditionParams.
 */
package cn.evlarel.czlovestory.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.other.DetailInfoActivity;
import cn.evlarel.czlovestory.activity.other.OpenMember;
import cn.evlarel.czlovestory.activity.other.SearchConditionsActivity;
import cn.evlarel.czlovestory.adapter.SearchListAdp;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.bean.SearchBean;
import cn.evlarel.czlovestory.bean.SearchData;
import cn.evlarel.czlovestory.dropdownmenu.DropDownMenu;
import cn.evlarel.czlovestory.dropdownmenu.GirdDropDownAdapter;
import cn.evlarel.czlovestory.view.TopView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes pull gestures to this activity's onHeaderRefresh and onFooterLoad, and suppresses the
 * lint warning for inflating layouts with a null parent.
 */
@SuppressLint("InflateParams")
public class SearchActivity extends AbActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {
	private DropDownMenu mDropDownMenu;
	/**
	 * Tab titles, in the same order as popupViews, so tab 0 opens the sort list and tab 1 opens
	 * the filter list. A tab shows its title again whenever entry 0 of its list is picked.
	 */
	private String headers[] = { "智能排序", "筛选条件" };
	private List<View> popupViews = new ArrayList<View>();
	private GirdDropDownAdapter smartOrderAdapter;
	private GirdDropDownAdapter selectionViewAdapter;
	/**
	 * The order value sent is the position plus 1, so "智能排序" sends "1" and "收入排序" sends "4".
	 */
	private String[] smartOrders = { "智能排序", "最新加入", "最近登陆", "收入排序" };
	/**
	 * A position in this array is also the index into condition, so "照片认证" (2) sends condition
	 * "1".
	 */
	private String[] selections = { "默认条件", "实名会员", "照片认证", "付费会员", "在线会员" };
	// 与 selections 一一对应的筛选条件参数
	private String[] condition = { "4", "0", "1", "2", "3" };
	/**
	 * Last picked sort position. refreshTask and loadMoreTask read it, so a pull keeps the menu's
	 * order.
	 */
	private int smartPosition = 0;
	/**
	 * Last picked filter position. It stays 0 for a user whose stored membership flag is "0".
	 */
	private int selectionPosition = 0;
	// 下拉刷新组件
	private AbPullToRefreshView mAbPullToRefreshView = null;
	// 列表
	private ListView mListView = null;
	/**
	 * Receives the whole members list through updateData after each change.
	 */
	private SearchListAdp adp = null;
	/**
	 * Rows currently listed. load clears and refills it, and loadMoreTask appends to it.
	 * openDetail looks up a clicked row by its position here.
	 */
	private List<SearchBean> members = new ArrayList<SearchBean>();
	/**
	 * Holds only the latest response batch, because setMembers overwrites it on each success.
	 */
	private SearchData mDatas = new SearchData();

	/**
	 * Read from shared preferences at creation, with "" when absent. conditional rereads it into
	 * this same field.
	 */
	private String userId;
	private AbHttpUtil httpUtil = null;
	private TopView topView;
	private View bodyView = null;
	/**
	 * The response's education value is parsed as an int and used as an index here, so "5" shows
	 * "本科". An empty value shows "不限".
	 */
	private String[] edu = { "不限", "初中", "中专", "高中", "大专", "本科", "硕士", "博士" };
	/**
	 * A header image address is built as baseUrl + id + "/" + headerImg.
	 */
	private String baseUrl = Global.serverPath + "Upload/";
	/**
	 * Overwritten by every request builder, so it only holds the sign of the last request built.
	 */
	private String signParamStr;
	/**
	 * The "open membership" prompt. It is shown when a member whose stored flag is "0" picks a
	 * filter other than the default.
	 */
	private PopupWindow popWin = null;
	/**
	 * Root content view. It also anchors popWin at the screen centre.
	 */
	private View parentView;
	private LinearLayout ll_popup_one;
	/**
	 * Page of the current search last requested. Every fresh search resets it to 1.
	 */
	private int currentPage = 1;
	/** The conditions search on show, which the footer load pages on; null for the menus' search. */
	private String conditionUrl = null;
	/**
	 * Non-null only after a conditions-screen result. conditional and refreshTask set it back to
	 * null.
	 */
	private AbRequestParams conditionParams = null;

	/** 创建View */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds the views, then sends the membership and first search requests.
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.layout_main_search,
				null);
		setContentView(parentView);

		ViewUtils.inject(this);
		httpUtil = AbHttpUtil.getInstance(this);
		// Applies a timeout of 10000 to every request this screen sends through httpUtil.
		httpUtil.setTimeout(10000);
		mDropDownMenu = (DropDownMenu) findViewById(R.id.id_dropDownMenu);
		// Later used by refreshTask, loadMoreTask, openDetail and onActivityResult.
		userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");

		// 获取显示界面
		bodyView = LayoutInflater.from(this).inflate(
				R.layout.item_main_search_list_body, null);
		/** 初始化下拉刷新组件 */
		mAbPullToRefreshView = (AbPullToRefreshView) bodyView
				.findViewById(R.id.search_mPullRefreshView);
		/** 初始化列表组件 */
		mListView = (ListView) bodyView.findViewById(R.id.search_mListView);
		// Both listeners are this activity, so pulls reach refreshTask and loadMoreTask.
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		/** 设置是否支持下拉刷新 */
		mAbPullToRefreshView.setPullRefreshEnable(true);
		// The adapter starts empty and is filled when load succeeds.
		adp = new SearchListAdp(this);
		mListView.setAdapter(adp);
		mListView.setOnItemClickListener(new ItemClickListener());

		// Must run before any tab is used: it builds both lists and attaches bodyView as the
		// menu's content.
		initDropDownView(bodyView);
		// Builds popWin before any filter click can try to show it.
		initPopWin();
		// Runs asynchronously and stores the membership flag that the filter list checks. Until it
		// answers, whatever value was stored before (or "" if none) applies. Only "0" blocks
		// filters.
		getMemberSer();
		// Loads page 1 with the current positions, which start at 0, so it sends order "1" and
		// condition "4".
		refreshTask();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The title bar is shared through MainActivity. It is set up again on every resume, so it
		// reflects this screen whenever the screen comes back to the front.
		topView = MainActivity.getTopView();
		topView.setVisibility(View.VISIBLE);
		topView.setTitle("搜索");
		topView.hideLeftBtn();
		topView.showRightBtn();
		topView.setRightBtnText("搜索条件");
		topView.setRightBtnSize(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		topView.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Request code 1 is the code onActivityResult checks for the conditions result.
				CommonUtil.gotoActivityForResult(SearchActivity.this,
						SearchConditionsActivity.class, 1, false);
			}
		});

		// Paired with MobclickAgent.onPause so the analytics session covers the time this screen
		// is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 捕获返回事件 */
	@Override
	public void onBackPressed() {
		// Back first closes an open drop-down, and only leaves the screen when no menu is showing.
		if (mDropDownMenu.isShowing()) {
			mDropDownMenu.closeMenu();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 获取当前会员服务
	 */
	private void getMemberSer() {
		// Asks the server for the user's membership service, signed over userId alone. On success
		// it stores the returned state under "memberService". A server error or a failed request
		// only shows a toast.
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
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				String state = GsonTools.getState(content);
				if (state.equals("error")) {
					AbToastUtil.showToast(Global.mContext,
							GsonTools.getErrorMsg(content));
				} else {
					String memState = GsonTools.getMyMemberState(content);
					// This stored value is what the filter list compares with "0" before allowing
					// filters 1 to 4.
					SharedPrefsUtil.putValue(Global.mContext, "memberService",
							memState);
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(SearchActivity.this, error.getMessage());
			}
		});
	}

	/**
	 * 初始化下拉视图
	 */
	private void initDropDownView(View bodyView) {
		// 初始化智能排序，筛选条件
		// 智能排序
		final ListView smartOrderView = new ListView(this);
		// Each tab's list is a plain ListView over a fixed array. The GirdDropDownAdapter marks
		// the checked row.
		smartOrderAdapter = new GirdDropDownAdapter(this,
				Arrays.asList(smartOrders));
		smartOrderView.setDividerHeight(0);
		smartOrderView.setAdapter(smartOrderAdapter);
		// 筛选条件
		final ListView selectionView = new ListView(this);
		selectionViewAdapter = new GirdDropDownAdapter(this,
				Arrays.asList(selections));
		selectionView.setDividerHeight(0);
		selectionView.setAdapter(selectionViewAdapter);

		// init popupViews
		popupViews.add(smartOrderView);
		// Added in the same order as headers, which setDropDownMenu pairs index by index.
		popupViews.add(selectionView);

		// add item click event
		// 1 智能排序(排序参数为位置加1)
		smartOrderView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A second tap within the fast-click window is ignored, so one choice sends one
				// request.
				if (CommonUtil.isFastDoubleClick())
					return;

				smartOrderAdapter.setCheckItem(position);
				mDropDownMenu
						.setTabText(position == 0 ? headers[0]
								: smartOrders[position]);
				mDropDownMenu.closeMenu();
				// Stored before the request so that later header and footer pulls keep this order.
				smartPosition = position;
				currentPage = 1;
				// For example, picking "最近登陆" (position 2) while "实名会员" (position 1) is active
				// sends order "3" and condition "0".
				conditional(String.valueOf(smartPosition + 1),
						condition[selectionPosition]);

			}
		});
		// 2 筛选条件
		selectionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Same fast-tap guard as the sort list.
				if (CommonUtil.isFastDoubleClick())
					return;

				// 非会员只能使用默认条件，其余条件提示开通会员
				if (position != 0
						&& SharedPrefsUtil.getValue(Global.mContext,
								"memberService", "").equals("0")) {
					// The menu closes before the prompt appears. The check mark, tab text and
					// selectionPosition are left unchanged, so the previous filter stays active.
					mDropDownMenu.closeMenu();
					popWin.showAtLocation(parentView, Gravity.CENTER, 0, 0);
				} else {

					// From here the choice is allowed: mark it, retitle the tab and search page 1
					// with it.
					selectionViewAdapter.setCheckItem(position);
					mDropDownMenu
							.setTabText(position == 0 ? headers[1]
									: selections[position]);
					mDropDownMenu.closeMenu();
					// Stored so that refreshTask and loadMoreTask send the same condition
					// afterwards.
					selectionPosition = position;
					currentPage = 1;
					conditional(String.valueOf(smartPosition + 1),
							condition[selectionPosition]);
				}

			}
		});

		// init body_layout
		bodyView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Gives the menu its tab titles, their popup lists and the list body it covers.
		mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews,
				bodyView);

	}

	/**
	 * Starts a fresh menu search. It shows the loading dialog, clears conditionParams so that
	 * footer loads page this search, signs userId, order and condition, and hands the request to
	 * load, which replaces the list.
	 */
	private void conditional(String order, String condition) {
		AbDialogUtil.showLoadDialog(this, R.drawable.progress_circular,
				"读取数据中,请稍等...");

		currentPage = 1;
		conditionParams = null;
		// Rereads userId from preferences into the shared field that the other requests also use.
		userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
		urlParams.put("userId", userId);
		urlParams.put("order", order);
		urlParams.put("condition", condition);
		// The TreeMap keeps its keys in alphabetical order: condition, order, userId.
		signParamStr = CommonUtil.sortingParams(urlParams);
		String url = Global.serverPath + "search?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("order", order);
		params.put("condition", condition);
		params.put("sign", signParamStr);
		load(url, params);
	}

	/**
	 * Like conditional, but it takes order and condition from the stored positions and uses the
	 * userId field as it is. A header pull after a conditions search therefore returns to the menu
	 * search.
	 */
	private void refreshTask() {
		AbDialogUtil.showLoadDialog(this, R.drawable.progress_circular,
				"读取数据中,请稍等...");

		currentPage = 1;
		conditionParams = null;
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
		urlParams.put("userId", userId);
		urlParams.put("order", String.valueOf(smartPosition + 1));
		urlParams.put("condition", condition[selectionPosition]);
		signParamStr = CommonUtil.sortingParams(urlParams);
		String url = Global.serverPath + "search?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("order", String.valueOf(smartPosition + 1));
		params.put("condition", condition[selectionPosition]);
		params.put("sign", signParamStr);
		load(url, params);
	}

	/**
	 * 请求搜索结果并替换列表数据
	 * 
	 * @param url
	 * @param params
	 */
	private void load(String url, AbRequestParams params) {
		// Sends a search and, once a non-null result array arrives, replaces members with it.
		// onFinish removes the loading dialog and ends the header-refresh animation. A failure
		// only shows the error message.
		httpUtil.get(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// 移除Dialog
				AbDialogUtil.removeDialog(SearchActivity.this);
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(Global.mContext, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// An error state, or a message that is null or shorter than 4 characters, only
				// shows a toast. The current list is kept as it was.
				String state = GsonTools.getState(content);
				String message = GsonTools.getMessage(content);
				if (state.equals("error")) {
					AbToastUtil.showToast(Global.mContext,
							GsonTools.getErrorMsg(content));
				} else if (message == null || message.length() < 4) {
					AbToastUtil.showToast(Global.mContext,
							"获取不到数据，请修改搜索条件后重试。");
				} else {
					JSONArray memberService = GsonTools
							.getSearchNormal(content);
					if (memberService == null) {
						AbToastUtil.showToast(Global.mContext,
								"获取不到数据，请修改搜索条件后重试。");
					} else {
						// One array per field, filled in step by index i. Each row's values are
						// then copied into a SearchBean.
						String[] headerImg = new String[memberService.length()];
						String[] nickName = new String[memberService.length()];
						String[] mobile = new String[memberService.length()];
						String[] age = new String[memberService.length()];
						String[] sex = new String[memberService.length()];
						String[] height = new String[memberService.length()];
						String[] education = new String[memberService.length()];
						String[] income = new String[memberService.length()];
						String[] tagInfo = new String[memberService.length()];
						String[] residence = new String[memberService.length()];
						String[] toUserId = new String[memberService.length()];
						String[] memberState = new String[memberService
								.length()];
						String[] realName = new String[memberService.length()];

						// Cleared only once a result array is in hand, so the failure paths above
						// leave the old rows in place.
						members.clear();
						JSONObject jsonObject = null;

						ArrayList<SearchBean> memberlist = new ArrayList<SearchBean>();
						for (int i = 0; i < memberService.length(); i++) {
							jsonObject = memberService.optJSONObject(i);

							// A missing key yields the text "null", which then appears as-is in
							// the row, for example "null岁".
							mobile[i] = jsonObject.optString("mobile", "null");
							age[i] = jsonObject.optString("age", "null");
							sex[i] = jsonObject.optString("sex", "null");
							height[i] = jsonObject.optString("height", "null");
							// For example, startIncome 3000 and endIncome 5000 give "3000-5000",
							// shown later as "3000-5000元".
							income[i] = jsonObject.optString("startIncome",
									"null")
									+ "-"
									+ jsonObject.optString("endIncome", "null");
							tagInfo[i] = jsonObject.optString("tagInfo", "null");
							residence[i] = jsonObject.optString("residence",
									"null");
							toUserId[i] = jsonObject.optString("id", "null");
							memberState[i] = jsonObject.optString(
									"memberState", "null");
							realName[i] = jsonObject
									.optString("isRealName", "0");

							// An empty nickname is stored as the text "null", the same as a
							// missing one.
							if (jsonObject.optString("nickName", "null")
									.length() > 0) {
								nickName[i] = jsonObject.optString("nickName",
										"null");
							} else {
								nickName[i] = "null";
							}

							// Only a headerImg longer than 4 characters gets a full address.
							// Anything shorter is stored as "null".
							if (jsonObject.optString("headerImg").length() > 4) {
								headerImg[i] = baseUrl
										+ jsonObject.optString("id") + "/"
										+ jsonObject.optString("headerImg");
							} else {
								headerImg[i] = "null";
							}

							// A non-empty education value picks an edu entry by its number, and an
							// empty value falls back to edu[0].
							if (jsonObject.optString("education").length() > 0) {
								education[i] = edu[Integer.valueOf(jsonObject
										.optString("education"))];
							} else {
								education[i] = edu[0];
							}

							SearchBean member = new SearchBean();
							member.setImg(headerImg[i]);
							member.setNickname(nickName[i]);
							member.setMobile(mobile[i]);
							member.setSex(sex[i]);
							// For example, age 28, height 170, education "5" and income
							// "3000-5000" give "28岁/170厘米/本科/3000-5000元".
							member.setAbout(age[i] + "岁/" + height[i] + "厘米/"
									+ education[i] + "/" + income[i] + "元");

							member.setResidence(residence[i]);
							member.setToUserId(toUserId[i]);
							member.setMemberState(memberState[i]);
							member.setRealName(realName[i]);

							// The type array has three spare slots beyond the tag count, so
							// type[0] to type[2] always exist. With one tag it is [tag, null,
							// null, null], and types 2 and 3 are null.
							if (!tagInfo[i].equals("null")) {
								JSONArray tagInfoService = GsonTools
										.getSearchTagInfo(tagInfo[i]);
								String[] type = new String[tagInfoService
										.length() + 3];
								JSONObject tagInfojsonObject = null;
								for (int j = 0; j < tagInfoService.length(); j++) {
									tagInfojsonObject = tagInfoService
											.optJSONObject(j);
									type[j] = tagInfojsonObject.optString(
											"tagName", "");
								}

								member.setType1(type[0]);
								member.setType2(type[1]);
								member.setType3(type[2]);
							} else {
								member.setType1("");
								member.setType2("");
								member.setType3("");
							}

							memberlist.add(member);
						}

						// Overwrites the previous batch. members now gets this batch's rows.
						mDatas.setMembers(memberlist);

						// Only a non-empty batch reaches the adapter.
						if (mDatas != null && mDatas.getMembers() != null
								&& mDatas.getMembers().size() > 0) {
							members.addAll(mDatas.getMembers());
							adp.updateData(members);
						}
						// More than 10 rows shows the footer and enables loading more. For
						// example, 11 rows enable it, while exactly 10 disable it.
						if (memberService.length() > 10) {
							mAbPullToRefreshView.getFooterView().show();
							mAbPullToRefreshView.setLoadMoreEnable(true);
						} else {
							mAbPullToRefreshView.getFooterView().hide();
							mAbPullToRefreshView.setLoadMoreEnable(false);
						}
					}
				}
			}
		});
	}

	/**
	 * currentPage moves up before the request is sent and moves back when the request fails. After
	 * refreshTask, conditional or a conditions search reset it to 1, the first footer load asks for
	 * page 2 of that search.
	 */
	private void loadMoreTask() {

		currentPage++;
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
		urlParams.put("userId", userId);
		urlParams.put("page", String.valueOf(currentPage));
		urlParams.put("order", String.valueOf(smartPosition + 1));
		urlParams.put("condition", condition[selectionPosition]);
		// The sign here also covers page, so a menu search is signed over condition, order, page
		// and userId.
		signParamStr = CommonUtil.sortingParams(urlParams);
		String url = Global.serverPath + "search?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("page", String.valueOf(currentPage));
		params.put("order", String.valueOf(smartPosition + 1));
		params.put("condition", condition[selectionPosition]);
		params.put("sign", signParamStr);
		// After a conditions search, the stored URL and parameter object are reused, with only the
		// page entry replaced. Their sign is the one the conditions screen supplied, not the one
		// built above. For example, the second footer load after such a search sends page "3" to
		// conditionUrl.
		if (conditionParams != null) {
			url = conditionUrl;
			params = conditionParams;
			params.put("page", String.valueOf(currentPage));
		}
		httpUtil.get(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// 移除Dialog
				AbDialogUtil.removeDialog(SearchActivity.this);
				// Ends the footer animation whether the page arrived or not.
				mAbPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// The page was not fetched, so the next footer load asks for it again.
				currentPage--;
				AbToastUtil.showToast(SearchActivity.this, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				String state = GsonTools.getState(content);
				String message = GsonTools.getMessage(content);
				if (state.equals("error")) {
					AbToastUtil.showToast(Global.mContext,
							GsonTools.getErrorMsg(content));
				} else if (message == null || message.length() < 4) {
					// Here currentPage keeps its new value, so the next footer load asks for the
					// page after it.
					AbToastUtil.showToast(Global.mContext, "没有更多数据");
				} else {

					JSONArray memberService = GsonTools
							.getSearchNormal(content);
					if (memberService == null) {
						AbToastUtil.showToast(Global.mContext,
								"获取不到数据，请修改搜索条件后重试。");
					} else {
						String[] headerImg = new String[memberService.length()];
						String[] nickName = new String[memberService.length()];
						String[] mobile = new String[memberService.length()];
						String[] age = new String[memberService.length()];
						String[] sex = new String[memberService.length()];
						String[] height = new String[memberService.length()];
						String[] education = new String[memberService.length()];
						String[] income = new String[memberService.length()];
						String[] tagInfo = new String[memberService.length()];
						String[] residence = new String[memberService.length()];
						String[] toUserId = new String[memberService.length()];
						String[] memberState = new String[memberService
								.length()];
						String[] realName = new String[memberService.length()];

						// Unlike load, members is not cleared here: the batch is appended after
						// the rows already listed.
						JSONObject jsonObject = null;

						ArrayList<SearchBean> memberlist = new ArrayList<SearchBean>();
						for (int i = 0; i < memberService.length(); i++) {
							jsonObject = memberService.optJSONObject(i);

							mobile[i] = jsonObject.optString("mobile", "null");
							age[i] = jsonObject.optString("age", "null");
							sex[i] = jsonObject.optString("sex", "null");
							height[i] = jsonObject.optString("height", "null");
							income[i] = jsonObject.optString("startIncome",
									"null")
									+ "-"
									+ jsonObject.optString("endIncome", "null");
							tagInfo[i] = jsonObject.optString("tagInfo", "null");
							residence[i] = jsonObject.optString("residence",
									"null");
							toUserId[i] = jsonObject.optString("id", "null");
							memberState[i] = jsonObject.optString(
									"memberState", "null");
							realName[i] = jsonObject
									.optString("isRealName", "0");

							if (jsonObject.optString("nickName", "null")
									.length() > 0) {
								nickName[i] = jsonObject.optString("nickName",
										"null");
							} else {
								nickName[i] = "null";
							}

							if (jsonObject.optString("headerImg").length() > 4) {
								headerImg[i] = baseUrl
										+ jsonObject.optString("id") + "/"
										+ jsonObject.optString("headerImg");
							} else {
								headerImg[i] = "null";
							}

							if (jsonObject.optString("education").length() > 0) {
								education[i] = edu[Integer.valueOf(jsonObject
										.optString("education"))];
							} else {
								education[i] = edu[0];
							}

							SearchBean member = new SearchBean();
							member.setImg(headerImg[i]);
							member.setNickname(nickName[i]);
							member.setRealName(realName[i]);
							member.setMobile(mobile[i]);
							member.setSex(sex[i]);
							member.setAbout(age[i] + "岁/" + height[i] + "厘米/"
									+ education[i] + "/" + income[i] + "元");

							member.setResidence(residence[i]);
							member.setToUserId(toUserId[i]);
							member.setMemberState(memberState[i]);

							if (!tagInfo[i].equals("null")) {
								JSONArray tagInfoService = GsonTools
										.getSearchTagInfo(tagInfo[i]);
								String[] type = new String[tagInfoService
										.length() + 3];
								JSONObject tagInfojsonObject = null;
								for (int j = 0; j < tagInfoService.length(); j++) {
									tagInfojsonObject = tagInfoService
											.optJSONObject(j);
									type[j] = tagInfojsonObject.optString(
											"tagName", "");
								}

								member.setType1(type[0]);
								member.setType2(type[1]);
								member.setType3(type[2]);
							} else {
								member.setType1("");
								member.setType2("");
								member.setType3("");
							}

							memberlist.add(member);
						}

						mDatas.setMembers(memberlist);

						if (mDatas != null && mDatas.getMembers() != null
								&& mDatas.getMembers().size() > 0) {
							// Appends to members and gives the adapter the whole list, not just
							// the new batch.
							members.addAll(mDatas.getMembers());
							adp.updateData(members);
						}
					}
				}
			}
		});
	}

	/**
	 * Opens the detail screen for the clicked row, using its position in members.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			openDetail(position);
		}
	}

	/**
	 * Builds the full-screen "open membership" prompt once. It takes focus and does not close on
	 * outside touches. Cancel only closes it, and the next button closes it and opens OpenMember.
	 */
	public void initPopWin() {
		popWin = new PopupWindow(this);

		View view = getLayoutInflater().inflate(R.layout.item_search_popwin,
				null);
		ll_popup_one = (LinearLayout) view.findViewById(R.id.ll_search_popup);

		// The slide-in animation starts when the prompt is built, not each time it is shown.
		ll_popup_one.startAnimation(AnimationUtils.loadAnimation(
				Global.mContext, R.anim.activity_translate_in));

		popWin.setContentView(view);
		popWin.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		popWin.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		popWin.setFocusable(true);
		popWin.setOutsideTouchable(false);
		popWin.setBackgroundDrawable(new BitmapDrawable());

		ImageView iv_Cancel = (ImageView) view
				.findViewById(R.id.iv_searchpopwin_cancel);
		iv_Cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stops the animation along with the dismissal.
				popWin.dismiss();
				ll_popup_one.clearAnimation();
			}
		});

		Button bt_searchpopwin_next = (Button) view
				.findViewById(R.id.bt_searchpopwin_next);
		bt_searchpopwin_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popWin.dismiss();
				ll_popup_one.clearAnimation();
				// Opens the membership screen after the prompt is gone.
				CommonUtil.gotoActivity(SearchActivity.this,
						OpenMember.class, false);
			}
		});
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// A header pull always starts a fresh menu search and drops any conditions search.
		refreshTask();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// A footer pull loads the next page of whichever search is current.
		loadMoreTask();
	}

	/** 打开详情 */
	private void openDetail(int position) {
		// Builds the detail URL with the query written out by hand, signed over userId and
		// toUserId. The URL and the target id are passed to DetailInfoActivity.
		String toUserId = members.get(position).getToUserId();
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
		urlParams.put("userId", userId);
		urlParams.put("toUserId", toUserId);
		signParamStr = CommonUtil.sortingParams(urlParams);
		String url = Global.serverPath + "detailInfo?" + "userId=" + userId
				+ "&toUserId=" + toUserId + "&sign=" + signParamStr;

		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("toUserId", toUserId);
		CommonUtil.gotoActivityWithData(this, DetailInfoActivity.class, bundle,
				false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Runs for request code 1 whenever data came back, whatever the result code.
		if (requestCode == 1 && data != null)
		{
			// The URL and sign come ready-made from the conditions screen and are forwarded as-is.
			String url = data.getStringExtra("url");
			String sign = data.getStringExtra("sign");
			String residence = data.getStringExtra("residence");
			String startAge = data.getStringExtra("startAge");
			String endAge = data.getStringExtra("endAge");
			String startHeight = data.getStringExtra("startHeight");
			String endHeight = data.getStringExtra("endHeight");
			String income = data.getStringExtra("income");
			String startEducation = data.getStringExtra("startEducation");
			String endEducation = data.getStringExtra("endEducation");
			String marital = data.getStringExtra("marital");
			String hasHouse = data.getStringExtra("hasHouse");
			String hasChild = data.getStringExtra("hasChild");
			
			AbRequestParams params = new AbRequestParams();
			// userId comes from this screen's field, not from the returned data.
			params.put("userId", userId);
			params.put("sign", sign);
			params.put("residence", residence);
			params.put("startAge", startAge);
			params.put("endAge", endAge);
			params.put("startHeight", startHeight);
			params.put("endHeight", endHeight);
			params.put("income",income);
			params.put("startEducation", startEducation);
			params.put("endEducation", endEducation);
			params.put("marital", marital);
			params.put("hasHouse", hasHouse);
			params.put("hasChild", hasChild);
			// The results replace the list through load, and footer loads page on them.
			// smartPosition and selectionPosition are not changed by this.
			currentPage = 1;
			conditionUrl = url;
			conditionParams = params;
			// No loading dialog is shown for this search. load's onFinish still ends the header
			// refresh.
			load(url, params);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * For positions 0, 1 and 2, a click toasts the screen size as "width : height" in pixels, for
	 * example "1080 : 1920". Any other position does nothing.
	 */
	class mViewPagerListener implements View.OnClickListener {
		private int position;

		public mViewPagerListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			DisplayMetrics dm = new DisplayMetrics();
			switch (position) {
			case 0:
				SearchActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
				AbToastUtil.showToast(Global.mContext, dm.widthPixels + " : "
						+ dm.heightPixels);
				break;
			case 1:
				SearchActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
				AbToastUtil.showToast(Global.mContext, dm.widthPixels + " : "
						+ dm.heightPixels);
				break;
			case 2:
				SearchActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
				AbToastUtil.showToast(Global.mContext, dm.widthPixels + " : "
						+ dm.heightPixels);
				break;
			default:
				break;
			}
		}
	}
}
