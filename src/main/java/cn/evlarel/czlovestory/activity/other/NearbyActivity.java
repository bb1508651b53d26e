/*
 * Lists nearby users in two steps: it first reports the stored location, and only when the server
 * accepts it does it fetch the users around and show them in a list. getLocation sends the
 * coordinates, and load parses the nearby list into NearbyBean objects for the adapter. openDetail
 * builds the signed profile URL for one user and opens DetailInfoActivity. Every request signs its
 * sorted parameters with CommonUtil.sortingParams and stores the result in the shared signParamStr
 * field, which each call overwrites.
 */
package cn.evlarel.czlovestory.activity.other;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.adapter.NearbyGridAdp;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.bean.NearbyBean;
import cn.evlarel.czlovestory.bean.NearbyData;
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

/**
 * 类说明: 附近的人
 */
public class NearbyActivity extends AbActivity implements View.OnClickListener{
	
	private ListView mGridView = null;
	
	/**
	 * List handed to the adapter; it is cleared and refilled on each successful load.
	 */
	private List<NearbyBean> nearbyAll = new ArrayList<NearbyBean>();
	private NearbyData mDatas = new NearbyData();
	private NearbyGridAdp adp = null;
	private ImageView iv_nearby_back;
	
	private AbHttpUtil httpUtil = null;
	private String userId;
	/**
	 * Each method recomputes this before use, so it only ever holds the latest request's
	 * signature.
	 */
	private String signParamStr;
	/**
	 * Prefix for avatar URLs, built as baseUrl + user id + "/" + headerImg.
	 */
	private String baseUrl = Global.serverPath+"Upload/";
	czlsApplication mApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.layout_main_met_nearby);
		mApplication = (czlsApplication)getApplication();
		mApplication.addActivity(this);
		httpUtil = AbHttpUtil.getInstance(this);
		//设置超时时间
		httpUtil.setTimeout(10000);		
		iv_nearby_back = (ImageView)findViewById(R.id.iv_nearby_back);
		//这是展示内容的ListView
		mGridView = (ListView)findViewById(R.id.met_mListView);
		userId = SharedPrefsUtil.getValue(Global.mContext,"userId", "");
		adp = new NearbyGridAdp(this);
		mGridView.setAdapter(adp);
		iv_nearby_back.setOnClickListener(this);
		// Starts the chain: the location upload runs first, and load follows on success.
		getLocation();
	}

	// 上传当前位置，成功后加载附近的人
	public void getLocation(){ 
		String latitude;
		String longitude;
		// Coordinates are read from preferences as strings; "-1" is sent when none is stored.
		latitude = SharedPrefsUtil.getValue(Global.mContext, PREF_LOCATION_LATITUDE, "-1");
		longitude = SharedPrefsUtil.getValue(Global.mContext, PREF_LOCATION_LONGITUDE, "-1");
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
        urlParams.put("userId", userId);
        // Longitude goes under jing and latitude under wei, in both the signature and the query.
        urlParams.put("jing", longitude);
        urlParams.put("wei", latitude);
        signParamStr = CommonUtil.sortingParams(urlParams);
        String url = Global.serverPath+"locationOne?";
        AbRequestParams params = new AbRequestParams();
        params.put("userId", userId);
        params.put("jing", longitude);
        params.put("wei", latitude);
        params.put("sign", signParamStr);
        httpUtil.get(url, params, new AbStringHttpResponseListener() {
            
            //开始执行前
            @Override
            public void onStart() {
                
            }                      

            //失败，调用
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                String errorMessage = error.getMessage();           
                // A failed upload only shows the error; load is not called, so the list stays as
                // it was.
                AbToastUtil.showToast(NearbyActivity.this, errorMessage);
            }

            // The upload shows no dialog; load() shows and removes its own.
            @Override
            public void onFinish() {
            }

            //成功执行，调用
            @Override
            public void onSuccess(int statusCode, String content) {
                if(GsonTools.getState(content).equals("error")){
                	// A server rejection also stops the chain before load.
                	AbToastUtil.showToast(Global.mContext, "errorCode ="+GsonTools.getErrorMsg(content));      //失败返回的toast
                }else{
                	load();
                }
            }
        });
	}
	
	private void load(){
        AbDialogUtil.showLoadDialog(this, R.drawable.progress_circular, "数据加载中...");
        TreeMap<String, String> urlParams = new TreeMap<String, String>();
        urlParams.put("userId", userId);
        // Only userId is signed and sent for this request.
        signParamStr = CommonUtil.sortingParams(urlParams);
        String url = Global.serverPath+"getArround"+"?";
        AbRequestParams params = new AbRequestParams();
        params.put("userId", userId);
        params.put("sign", signParamStr);
        httpUtil.get(url, params, new AbStringHttpResponseListener() {
            
            //开始执行前
            @Override
            public void onStart() {
                
            }                      

            //失败，调用
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                String errorMessage = error.getMessage();           
                AbToastUtil.showToast(NearbyActivity.this, errorMessage);
            }

            @Override
            public void onFinish() {
                // Removes the dialog shown at the start of load.
                AbDialogUtil.removeDialog(NearbyActivity.this);
            }

            //成功执行，调用
            @Override
            public void onSuccess(int statusCode, String content) {
                if(GsonTools.getState(content).equals("error")){
                	AbToastUtil.showToast(Global.mContext, GsonTools.getErrorMsg(content));      //失败返回的toast
                }else{
                	JSONArray nearbyArray = GsonTools.getNearbyData(content);
                	// One slot per returned user, filled in response order.
                	String[] nickName = new String[nearbyArray.length()];
                	String[] length = new String[nearbyArray.length()];
                	String[] headerImg = new String[nearbyArray.length()];
                	String[] toUserId = new String[nearbyArray.length()];
                	// Cleared before parsing; with an empty array the adapter is not updated.
                	nearbyAll.clear();
                	List<NearbyBean> nearbylist = new ArrayList<NearbyBean>();
                	for(int i = 0;i < nearbyArray.length();i++){
            			JSONObject jsonObject = nearbyArray.optJSONObject(i);
            			nickName[i] = jsonObject.optString("nickName");
	            		length[i] = jsonObject.optString("length");
	            		toUserId[i] = jsonObject.optString("id");
	            		// Avatar names of four characters or fewer are stored as the literal
	            		// string "null"; otherwise id 5 and headerImg face.jpg give serverPath +
	            		// "Upload/5/face.jpg".
	            		if(jsonObject.optString("headerImg").length() > 4){
	            			headerImg[i] = baseUrl+jsonObject.optString("id")+"/"+jsonObject.optString("headerImg");
	            		}else{
	            			headerImg[i] = "null";
	            		}
	            		
	            		NearbyBean nearby = new NearbyBean();
	            		nearby.setName(nickName[i]);
	            		nearby.setDistance(length[i]);
	            		nearby.setImg(headerImg[i]);
	            		nearby.setToUserId(toUserId[i]);
	            		nearbylist.add(nearby);
	            	}
                	mDatas.setNearbyAll(nearbylist);
                	if (mDatas != null && mDatas.getNearbyAll() != null
                            && mDatas.getNearbyAll().size() > 0) {
                        //获取到数据
                    	nearbyAll.addAll(mDatas.getNearbyAll());
                    	adp.updateData(nearbyAll);
                    }
                }
            }
        });
	}
	
	/**
	 * Expects the map to hold toUserId, and builds detailInfo?userId=..&toUserId=..&sign=.. signed
	 * over both ids. The URL and toUserId are then passed to DetailInfoActivity in a Bundle.
	 */
	public void openDetail(Map<String, String> toUserInfo){
		String toUserId = toUserInfo.get("toUserId");
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
        urlParams.put("userId", userId);
        urlParams.put("toUserId", toUserId);
        signParamStr = CommonUtil.sortingParams(urlParams);
		String url = Global.serverPath+"detailInfo"+"?userId="+userId+"&toUserId="+toUserId+"&sign="+signParamStr;
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("toUserId",toUserId);
		CommonUtil.gotoActivityWithData(this, DetailInfoActivity.class, bundle, false);
	}
	
	@Override
	public void onClick(View v) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters from the application's activity list.
		mApplication.removeActivity(this);
		super.onDestroy();
	}
	
	/**
	 * Preference keys for the stored location; only longitude and latitude are read in this class.
	 */
	public static final String PREF_LOCATION_LONGITUDE = "pref_location_longitude";
	public static final String PREF_LOCATION_LATITUDE = "pref_location_latitude";
	public static final String PREF_LOCATION_PROVINCE = "pref_location_province";
	public static final String PREF_LOCATION_CITY = "pref_location_city";
	public static final String PREF_LOCATION_DISTRICT = "pref_location_district";
	public static final String PREF_LOCATION_ADDRESS = "pref_location_address";
}
