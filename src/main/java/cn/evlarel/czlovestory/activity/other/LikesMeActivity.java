/*
 * Shows the users who liked the signed-in user. onCreate reads the stored user id, wires the views
 * and adapter, then calls getMemberSer. Only after that request succeeds does load fetch the like
 * list, passing on the membership state so each entry and the header know whether membership is
 * open. Both requests sign userId through CommonUtil.sortingParams over a TreeMap and share the
 * httpUtil client and the signParamStr field. setNum writes the count header, and openDetail
 * builds a signed detail URL and starts DetailInfoActivity.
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
import cn.evlarel.czlovestory.adapter.LikesMeGridAdp;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.bean.LikesMeBean;
import cn.evlarel.czlovestory.bean.LikesMeData;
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

public class LikesMeActivity extends AbActivity implements View.OnClickListener{
	/**
	 * Despite its name this is a ListView; the adapter set in onCreate renders likesMeAll.
	 */
	private ListView mGridView = null;
	/**
	 * The list handed to the adapter; load clears and refills it, so it holds only the latest
	 * response's entries.
	 */
	private List<LikesMeBean> likesMeAll = new ArrayList<LikesMeBean>();
	private LikesMeData mDatas = new LikesMeData();
	private LikesMeGridAdp adp = null;

	private RelativeLayout rl_likesme_openmember;
	private TextView tv_likesme_openmember1;
	private TextView tv_likesme_openmember4;

	private String num ;
	private CharSequence csNum ;

	private String userId;
	/**
	 * Overwritten by every request builder (getMemberSer, load, openDetail), and each reads it
	 * right after computing it, so no value needs to outlive a call.
	 */
	private String signParamStr;
	private AbHttpUtil httpUtil = null;

	/**
	 * Prefix for avatar URLs; load appends "<userId>/<headerImg>" to it.
	 */
	private String baseUrl = Global.serverPath + "Upload/";
	private ImageView iv_likesme_back;
	private Button bt_likesme_openmember;

	czlsApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAbContentView(R.layout.layout_main_invention_likesme);

		// 添加Activity到堆栈
        mApplication = (czlsApplication)getApplication();
        // Registered with the application so it can track open activities; onDestroy removes it
        // again.
        mApplication.addActivity(this);

		httpUtil = AbHttpUtil.getInstance(this);
		// 10000 ms timeout, shared by both requests this screen makes.
		httpUtil.setTimeout(10000);

		// Falls back to an empty string when no user id has been stored, and requests then carry
		// an empty userId.
		userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");

		initView();
		// The adapter must exist before getMemberSer runs, because load's callback calls
		// adp.updateData.
		adp = new LikesMeGridAdp(this);
		mGridView.setAdapter(adp);
		getMemberSer();

	}

	private void initView() {
		iv_likesme_back = (ImageView) findViewById(R.id.iv_likesme_back);
		iv_likesme_back.setOnClickListener(this);
		
		mGridView = (ListView) findViewById(R.id.likesme_mListView);

		rl_likesme_openmember = (RelativeLayout) findViewById(R.id.rl_likesme_openmember);
		tv_likesme_openmember1 = (TextView) findViewById(R.id.tv_likesme_openmember1);

		tv_likesme_openmember4 = (TextView) findViewById(R.id.tv_likesme_openmember4);

		bt_likesme_openmember = (Button) findViewById(R.id.bt_likesme_openmember);

		bt_likesme_openmember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				CommonUtil.gotoActivity(LikesMeActivity.this, OpenMember.class, false);
			}

		});
	}
	
	@SuppressWarnings("unchecked")
	private void getMemberSer(){
		// The dialog stays up until this request's onFinish removes it.
		AbDialogUtil.showLoadDialog(LikesMeActivity.this, R.drawable.progress_circular, "数据加载中...");
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
		urlParams.put("userId", userId);

		// Signature over the key-sorted parameters, sent as "sign" next to the same userId.
		signParamStr = CommonUtil.sortingParams(urlParams);

		//url地址
		String url = Global.serverPath + "getMemberSer?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("sign", signParamStr);
		
		httpUtil.get(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// Any state other than "error" is treated as success.
				if (GsonTools.getState(content).equals("error")) {
					AbToastUtil.showToast(Global.mContext,GsonTools.getErrorMsg(content));
				} else {
					String memState = GsonTools.getMyMemberState(content);
					// State "0" shows the open-membership banner and any other state hides it;
					// either way the like list is loaded with the same state string.
					if (memState.equals("0")) {// 未开通会员
						load(memState);
						rl_likesme_openmember.setVisibility(View.VISIBLE);
					}else{
						load(memState);
						rl_likesme_openmember.setVisibility(View.GONE);						
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(LikesMeActivity.this, error.getMessage());
			}
			@Override
			public void onFinish() {
				// Runs after both success and failure, so the loading dialog is removed even when
				// the request fails; load's own onFinish calls removeDialog again.
				AbDialogUtil.removeDialog(LikesMeActivity.this);
			}
			
		});
		
		
	}
	
	@SuppressWarnings("unchecked")
	private void load(final String memberService){
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
		urlParams.put("userId", userId);

		signParamStr = CommonUtil.sortingParams(urlParams);

		//url地址
		String url = Global.serverPath + "getAllLikeMe?";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("sign", signParamStr);
		
		httpUtil.get(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				String state = GsonTools.getState(content);
				if (state.equals("error")) {
					AbToastUtil.showToast(Global.mContext,GsonTools.getErrorMsg(content));
				} else {
					//查询消息数据
					JSONArray dateArray = GsonTools.getFavorData(content);
					if (dateArray != null) {// 有消息数据
						String[] date = new String[dateArray.length()];
						// Collects entries across all keys; for example, keys holding 2 and 3
						// users give 5 entries.
						List<LikesMeBean> likesMeList = new ArrayList<LikesMeBean>();
						for (int i = 0; i < dateArray.length(); i++) {
							date[i] = dateArray.optString(i);
							//查询内层对象中的object
							JSONObject jsonObj2 = GsonTools.getFavorMsgObj(content);
							String data = jsonObj2.optString(date[i]);
							
							// Runs once per key, so the display list is empty when the addAll
							// after the loop fills it.
							likesMeAll.clear();//有数据的情况下，进入时先清除list中的数据
							try {
								// If a key's value is not a JSON array, this throws; that group is
								// skipped and the remaining keys are still processed.
								JSONArray Array = new JSONArray(data);
								String[] nickName = new String[Array.length()];
								String[] headerImg = new String[Array.length()];
								String[] toUserId = new String[Array.length()];
								for (int j = 0; j < Array.length(); j++) {
									JSONObject jsonObject = Array.optJSONObject(j);
									toUserId[j] = jsonObject.optString("userId");
									nickName[j] = jsonObject.optString("nickName");
									// For example, userId "42" with headerImg "a.jpg" gives
									// baseUrl + "42/a.jpg".
									headerImg[j] = baseUrl + jsonObject.optString("userId") + "/" + jsonObject.optString("headerImg");
									LikesMeBean likesMe = new LikesMeBean();
									likesMe.setToUserId(toUserId[j]);
									likesMe.setName(nickName[j]);
									likesMe.setImg(headerImg[j]);
									// 0代表 未开通会员
									likesMe.setMemberService(memberService);
									likesMeList.add(likesMe);
								}
								// Called with the running total after each group, so the header
								// ends on the overall count.
								setNum(likesMeList.size());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						mDatas.setLikesMeAll(likesMeList);
						//listView
						if(mDatas != null && mDatas.getLikesMeAll() != null && mDatas.getLikesMeAll().size()>0){
							likesMeAll.addAll(mDatas.getLikesMeAll());
							adp.updateData(likesMeAll);
						}
					}else{
						// With no data the count reads 0, and the extra banner text is shown only
						// when the state is not "0".
						if (!memberService.equals("0")) {
							tv_likesme_openmember4.setVisibility(View.VISIBLE);
						}else {
							tv_likesme_openmember4.setVisibility(View.GONE);
						}
						setNum(0);
					}

				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(LikesMeActivity.this, error.getMessage());
			}
			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(LikesMeActivity.this);
			}
			
		});
	}
	
	private void setNum(int number){
		// 数字加红放大
		num = number+"位会员对你产生兴趣";
		csNum = num;
		SpannableString spNum = new SpannableString(csNum);
		spNum.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.llc_red)),0, String.valueOf(number).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// Size 30 in dip units, because the second argument is true.
		spNum.setSpan(new AbsoluteSizeSpan(30,true),0, String.valueOf(number).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_likesme_openmember1.setText(spNum);
	}
	
	 /**
     * 跳转到个人查看页面
     *
     * @param toUserInfo 点赞用户的信息
     */
    public void openDetail(Map<String,String> toUserInfo){
    	// The signature covers userId and toUserId in key order; the URL carries both plus the
    	// sign as a query string, and the URL and id go to DetailInfoActivity in a Bundle.
    	String toUserId = toUserInfo.get("toUserId");
    	// 计算签名串,只要将参与计算的参数键值对放入treemap中即可
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
		urlParams.put("userId", userId);
		urlParams.put("toUserId", toUserId);

		signParamStr = CommonUtil.sortingParams(urlParams);

    	String url = Global.serverPath + "detailInfo?userId="+userId+"&toUserId="+toUserId+"&sign="+signParamStr;
    	
    	Bundle bundle = new Bundle();
    	bundle.putString("url", url);
    	bundle.putString("toUserId", toUserId);

    	CommonUtil.gotoActivityWithData(LikesMeActivity.this, DetailInfoActivity.class, bundle, false);
    }

	@Override
	public void onClick(View v) {
		finish();
	}
	@Override
	protected void onDestroy() {
		// Deregisters before super.onDestroy, matching addActivity in onCreate.
		mApplication.removeActivity(this);
		super.onDestroy();
	}
}
