/*
 * Loads a list of people from the server's meet endpoint, unpacks each entry into parallel arrays
 * and hands those arrays to a card fragment that it adds to this screen. After a successful load
 * it also asks the server whether the current user has a header image and whether their real name
 * is verified, storing both answers in shared preferences, and it keeps a per-day visit date
 * there. If no network is available, a dialog lets the user retry the same load or leave for the
 * login screen. toChat and openDetail read the arrays by card position, so they depend on a load
 * having succeeded first. The application's shared location client is configured here and started
 * and stopped with this screen's visibility.
 */
package cn.evlarel.czlovestory.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.other.DetailInfoActivity;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.cardslide.CardFragment;
import cn.evlarel.czlovestory.czlsApplication;
import cn.evlarel.czlovestory.easeui.ChatActivity;
import cn.evlarel.czlovestory.easeui.UserInfoCacheSvc;
import cn.evlarel.czlovestory.view.TopView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each request method builds its signature from a TreeMap. A TreeMap keeps its keys sorted, so
 * sortingParams always receives them in alphabetical order, whatever order they were put in.
 */
public class MetActivity extends FragmentActivity {

/**
 * Assigned in onResume from MainActivity, so it is the main screen's bar, not one owned here.
 */
private	TopView topView;
private	CommonUtil commonUtil;
private LocationClient mLocationClient;
/**
 * signParamStr and url are scratch fields that each request method overwrites just before its own
 * get call.
 */
private String signParamStr;
private AbHttpUtil httpUtil = null;
private String url = null;
private String userId;
/**
 * nickName, headerImg, otherUserId and mobile are parallel arrays of equal length, filled by
 * initData and indexed by card position. They stay null until the first successful load.
 */
private String[] nickName;
private String[] headerImg;
private String[] otherUserId;
/**
 * An image URL is this prefix, then the other user's id, then "/" and the file name.
 */
private String baseUrl = Global.serverPath + "Upload/";
private String[] mobile;
czlsApplication mApplication;
private CardFragment cardFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or Android throws, so this
		// order cannot change.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_main_met);
		mApplication = (czlsApplication) getApplication();
		mApplication.addActivity(this);
		//初始化Http工具类
		httpUtil = AbHttpUtil.getInstance(Global.mContext);
	    httpUtil.setTimeout(10000);
	    commonUtil = new CommonUtil(this);
	    // Defaults to the empty string when nothing is stored, and every request then sends an
	    // empty userId.
	    userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");
	    //实例化Fragment
	    cardFragment = new CardFragment();
		//初始化图片显示
        initImageLoader();
        //百度地图
		initBaiduLoc();
		// Runs last, so that httpUtil, commonUtil, userId and cardFragment all exist before any
		// request or its callback uses them.
		refreshTask(savedInstanceState);
	}

	  
	  private void refreshTask(Bundle savedInstanceState){
		  // The retry button in ShowDialog calls this method again, so the check repeats until the
		  // network is up or the user chooses to exit. actionRecord and initData are sent
		  // independently, and neither waits for the other.
		  if (!commonUtil.isOpenNetWork()) {
				//无网络，显示网络设置
				  ShowDialog(savedInstanceState);
			} else {
			  actionRecord();
			  initData(savedInstanceState);
			}
	 }
	@Override
	protected void onResume() {
		super.onResume();
		//与主界面共用
		topView = MainActivity.getTopView();
        // Hides the shared top bar while this screen is in front.
        topView.setVisibility(View.GONE);
		MobclickAgent.onResume(this);
	}

	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	@Override
	protected void onStop() {
		// The client belongs to the application, so stopping it here stops location updates for
		// every user of that client.
		mLocationClient.stop();
		super.onStop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Back on screen: the periodic requests stopped in onStop start again.
		mLocationClient.start();
	}
	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate, so the application's activity list no longer holds
		// this screen.
		mApplication.removeActivity(this);
		super.onDestroy();
	}
	//百度地图
	private void initBaiduLoc(){
		// Options set here replace any earlier options on the shared client each time this
		// activity is created.
		mLocationClient = ((czlsApplication) getApplication()).mLocationClient;
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("gcj02");//返回的定位结果使用gcj02坐标系
		option.setScanSpan(60000);//设置发起定位请求的间隔时间为60s
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		option.setOpenGps(true);//开启GPS
		mLocationClient.setLocOption(option);
	    mLocationClient.start();
	}

	
	
	/**
	 * 初始化异步加载图片的类
	 */
	private void initImageLoader(){
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		 	.considerExifParams(true)  
	        .resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
	        .showImageOnLoading(R.drawable.ic_picture_loading) // 设置图片下载期间显示的图片
	        .showImageOnFail(R.drawable.ic_picture_loadfailed) // 设置图片加载或解码过程中发生错误显示的图片	        
	        .delayBeforeLoading(0)//下载前的延迟时间
	        .build();
		
		// 图片加载配置
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.memoryCacheExtraOptions(480, 800) // max width, max height，即保存的每个缓存文件的最大长宽
			.threadPoolSize(3) // 线程池内加载的数量
			.threadPriority(Thread.NORM_PRIORITY - 1)
			.tasksProcessingOrder(QueueProcessingType.FIFO) 
			.denyCacheImageMultipleSizesInMemory()
			.memoryCache(new LruMemoryCache(2 * 1024 * 1024)) //可以通过自己的内存缓存实现
			.memoryCacheSize(2 * 1024 * 1024)
			.memoryCacheSizePercentage(13)
			.diskCacheSize(50 * 1024 * 1024)
			.diskCacheFileCount(100) // 缓存的文件数量
			.diskCacheFileNameGenerator(new HashCodeFileNameGenerator()) // 用URI的hashCode作为缓存文件名
			.imageDownloader(new BaseImageDownloader(this, 5000, 30000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
			.defaultDisplayImageOptions(defaultOptions) // 默认的图片显示选项
			.writeDebugLogs() // Remove for release app
			.build();
		// Sets up the global loader singleton that every later image display goes through. The
		// memory cache is 2 * 1024 * 1024 = 2,097,152 bytes, and the disk cache is 50 MB, which is
		// 52,428,800 bytes across at most 100 files.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}
	
	/**
	  * 查询服务器，是否有头像
	  * 0表示无，1表示有
	  */
	 private void checkHeaderImg(){    	    	    
		        TreeMap<String,String> tm = new TreeMap<String,String>();
		        tm.put("userId",userId);
		      	signParamStr = CommonUtil.sortingParams(tm);			 
		        url = Global.serverPath + "checkHeaderImg?";			   
			   AbRequestParams params = new AbRequestParams();
			   params.put("userId",userId);
			   params.put("sign",signParamStr);
			   // On success with state "success", only the messages "0" and "1" are written to
			   // hasHeaderImg. Any other message leaves the stored value unchanged. A non-success
			   // state shows the server's error text, and a transport failure shows the exception
			   // message.
			   httpUtil.get(url, params, new AbStringHttpResponseListener() {  	    
					@Override
					public void onStart() {}
						        // 获取数据成功会调用这里
					        @Override
					        public void onSuccess(int statusCode, String content) {
					        	if(GsonTools.getState(content).equals("success")){
			                    	String msg = GsonTools.getMessage(content);
			                        if(msg.equals("0")){
			                        	SharedPrefsUtil.putValue(Global.mContext, "hasHeaderImg", 0);
			                        }
			                        if(msg.equals("1")){
			                        	SharedPrefsUtil.putValue(Global.mContext, "hasHeaderImg", 1);
			                        }
			                	}else{
			                		AbToastUtil.showToast(Global.mContext,GsonTools.getErrorMsg(content));
			                	}
					        }	
					        // 获取失败信息
					        @Override
					        public void onFailure(int statusCode, String content, Throwable error) {
					           	AbToastUtil.showToast(Global.mContext,error.getMessage());
					        }					        	        
					        @Override
					        public void onFinish() {}
					   });					
	}
	/**
	 * 是否已验证过真实姓名
	 * 0未验证，1验证中，2验证通过
	 */
	private void isRealName(){    	    	    
		        TreeMap<String,String> tm = new TreeMap<String,String>();
		        tm.put("userId",userId);
		      	signParamStr = CommonUtil.sortingParams(tm);			 
		        url = Global.serverPath + "isRealName?";			   
			   AbRequestParams params = new AbRequestParams();
			   params.put("userId",userId);
			   params.put("sign",signParamStr);
			   // Same shape as checkHeaderImg, but it stores 0, 1 or 2 under isRealName. Any other
			   // message keeps the previous value.
			   httpUtil.get(url, params, new AbStringHttpResponseListener() {  	    
					@Override
					public void onStart() {}
						        // 获取数据成功会调用这里
					        @Override
					        public void onSuccess(int statusCode, String content) {
					        	if(GsonTools.getState(content).equals("success")){
			                    	String msg = GsonTools.getMessage(content);
			                        if(msg.equals("0")){
			                        	SharedPrefsUtil.putValue(Global.mContext, "isRealName", 0);
			                        }
			                        if(msg.equals("1")){
			                        	SharedPrefsUtil.putValue(Global.mContext, "isRealName", 1);
			                        }
			                        if(msg.equals("2")){
			                        	SharedPrefsUtil.putValue(Global.mContext, "isRealName", 2);
			                        }
			                	}else{
			                		AbToastUtil.showToast(Global.mContext,GsonTools.getErrorMsg(content));
			                	}
					        }	
					        // 获取失败信息
					        @Override
					        public void onFailure(int statusCode, String content, Throwable error) {
					           	AbToastUtil.showToast(Global.mContext,error.getMessage());
					        }					        	        
					        @Override
					        public void onFinish() {}
					   });					
	}
	/**
	  * 记录用户操作细节
	  */
	 private void actionRecord(){    	    	    
		   TreeMap<String,String> tm = new TreeMap<String,String>();
		   tm.put("userId",userId);			 
		   String actionName = "打开首页";
		   tm.put("actionName",actionName);			 
		   // The signature covers both actionName and userId, and both are sent again as plain
		   // parameters next to it.
		   signParamStr = CommonUtil.sortingParams(tm);			 
		   url = Global.serverPath + "actionRecord?";
		   AbRequestParams params = new AbRequestParams();
		   params.put("userId",userId);
		   params.put("actionName",actionName);			   
		   params.put("sign",signParamStr);
		   httpUtil.get(url, params, new AbStringHttpResponseListener() {  	    
				@Override
				public void onStart() {}
					        // 获取数据成功会调用这里
				        @Override
				        public void onSuccess(int statusCode, String content) {					        	
				        	// The response is only logged. Nothing on screen depends on this call
				        	// succeeding.
				        	AbLogUtil.e("actionRecord",content);
				        }					        	        
				        // 获取失败信息
				        @Override
				        public void onFailure(int statusCode, String content, Throwable error) {
				           	AbToastUtil.showToast(Global.mContext,error.getMessage());
				        }						        	        
				        @Override
				        public void onFinish() {						        	 
				        }
				   });					
   	 }
	
	 /**
	  * 获取遇见列表数据
	  * @param savedInstanceState 为null时才添加卡片Fragment
	  */
	 private void initData(final Bundle savedInstanceState){
		    // The loading dialog stays up until onFinish removes it.
		    AbDialogUtil.showLoadDialog(MetActivity.this, R.drawable.progress_circular, "数据加载中...");
		    TreeMap<String,String> tm = new TreeMap<String,String>();
	        tm.put("userId",userId);
	      	signParamStr = CommonUtil.sortingParams(tm);			 
	        url = Global.serverPath + "meet?";			   
		   AbRequestParams params = new AbRequestParams();
		   params.put("userId",userId);
		   params.put("sign",signParamStr);
		   httpUtil.get(url, params, new AbStringHttpResponseListener() {  	    
				@Override
				public void onStart() {}
					        // 获取数据成功会调用这里
				        @Override
				        public void onSuccess(int statusCode, String content) {
				        	if(GsonTools.getState(content).equals("success")){
		                    	JSONArray jsonArray = GsonTools.getMetData(content);
		                    	String likeNum = GsonTools.getLikeNum(content);
		                    	String macTime = GsonTools.getMacTime(content);
		                    	// Every array is sized from the response's array length, so an
		                    	// empty list produces zero-length arrays and the fragment gets no
		                    	// cards.
		                    	String[] age = new String[jsonArray.length()];
		                    	String[] realName = new String[jsonArray.length()];		                    	
		                		nickName = new String[jsonArray.length()];
		                		headerImg = new String[jsonArray.length()];
		                		String[] tagInfo = new String[jsonArray.length()];
		                		String[] match = new String[jsonArray.length()];
		                		otherUserId = new String[jsonArray.length()];
		                		mobile = new String[jsonArray.length()];
		                		for(int i=0;i<jsonArray.length();i++){
		                			JSONObject jsonObject = jsonArray.optJSONObject(i);
		                			// For a missing key, optString returns an empty string, except
		                			// for taginfo, which falls back to "empty".
		                			otherUserId[i] = jsonObject.optString("id");
		                			mobile[i] = jsonObject.optString("mobile");
		                			nickName[i] = jsonObject.optString("nickName");
		                			age[i] = jsonObject.optString("age");
		                			// For example, id "42" and headerImg "a.jpg" give serverPath +
		                			// "Upload/42/a.jpg".
		                			headerImg[i] = baseUrl + otherUserId[i] + "/" + jsonObject.optString("headerImg");
		                			tagInfo[i] = jsonObject.optString("taginfo", "empty");
		                			match[i] = jsonObject.optString("match");
		                			realName[i] = jsonObject.optString("isRealName");
		                		}
		                		// The fragment is given data and added only on a fresh start. On a
		                		// recreated activity, the arrays are still refreshed for toChat
		                		// and openDetail, but this new fragment is not attached.
		                		if(savedInstanceState == null){
			                		 cardFragment.SetNames(nickName);
					       	    	 cardFragment.SetAges(age);
					       	    	 cardFragment.setRealName(realName);
					       	    	 cardFragment.SetImagePaths(headerImg);
					       	    	 cardFragment.SetTagInfo(tagInfo);
					       	    	 cardFragment.SetMatch(match);
					       	    	 cardFragment.SetOtherUserId(otherUserId);
					       	    	 // likeNum must be a decimal integer string, because
					       	    	 // Integer.valueOf throws on anything else.
					       	    	 cardFragment.SetLikeNum(Integer.valueOf(likeNum));
					       	     	
					        		 // This callback can arrive after the activity has saved its
					        		 // state. A plain commit would then throw
					        		 // IllegalStateException, while commitAllowingStateLoss does
					        		 // not.
					        		 getSupportFragmentManager().beginTransaction().
								      add(R.id.met_container, cardFragment).
								      commitAllowingStateLoss();
		                		}							        	
		                		// Both status queries are sent only after a successful list load.
		                		checkHeaderImg();
		                		isRealName();
		                		//记录进入日期，跨日后进入次数重置为0
		                		if(SharedPrefsUtil.getValue(Global.mContext, "metDate", "").equals("")){
		                			SharedPrefsUtil.putValue(Global.mContext, "metCount", 0);
		                			SharedPrefsUtil.putValue(Global.mContext, "metDate", macTime);
		                		}else{
		                			boolean isToday = CommonUtil.isToday(SharedPrefsUtil.getValue(Global.mContext, "metDate", ""), macTime);
		                			if(!isToday){
		                				SharedPrefsUtil.putValue(Global.mContext, "metCount", 0);
		                    			SharedPrefsUtil.putValue(Global.mContext, "metDate", macTime);
		                			}
		                		}
		                	}else{
		                		AbToastUtil.showToast(Global.mContext,GsonTools.getErrorMsg(content));
		                	}
				        }					        	        
				        // 获取失败信息
				        @Override
				        public void onFailure(int statusCode, String content, Throwable error) {
				            AbToastUtil.showToast(Global.mContext,error.getMessage());  
				        }						        	        
				        @Override
				        public void onFinish() {
				        	 AbDialogUtil.removeDialog(MetActivity.this);
				        }
				   });					
	}	 
	 
   /**
    * 发起聊天
    */
     public void toChat(int which){
    	 // which must be a valid index into the arrays from the last load.
    	 String username = mobile[which];
    	 String nickname = nickName[which];
    	 String avatar = headerImg[which];
    	 // The other user's mobile serves as the chat username.
    	 UserInfoCacheSvc.createOrUpdate(username, nickname, avatar);
    	 // Stores the other user's id in preferences under a key equal to their mobile.
    	 SharedPrefsUtil.putValue(Global.mContext, username, otherUserId[which]);
    	 Bundle bundle = new Bundle();
    	 bundle.putString("userId", username);
    	 CommonUtil.gotoActivityWithData(MetActivity.this, ChatActivity.class, bundle, false);
     }
     
     /**
  	 * 打开他的个人信息详情
  	 * @param which 卡片位置
  	 */
  	public void openDetail(int which){
  		String toUserId = otherUserId[which]; 
        TreeMap<String,String> tm = new TreeMap<String,String>();
        tm.put("userId",userId);
        tm.put("toUserId", toUserId);
      	signParamStr = CommonUtil.sortingParams(tm);			 
        // This local url shadows the field, so the field keeps the last request's address. The
        // signature covers userId and toUserId, and the values are joined into the query string as
        // they are.
        String url = Global.serverPath + "detailInfo?userId=" + userId + "&toUserId=" + toUserId + "&sign=" + signParamStr;	
        
         Bundle bundle = new Bundle();
   		 bundle.putString("url", url);
   		 bundle.putString("toUserId", toUserId);
   		 CommonUtil.gotoActivityWithData(MetActivity.this, DetailInfoActivity.class, bundle, false);
  	}
	 
    //日志过长不显示问题，按2000字符分段输出
     public static void logE(String tag,String content){
    	 // Example: a 4,500-character message is written as two 2,000-character chunks in the
    	 // loop, then the final 500 characters after it. A message of exactly 2,000 characters is
    	 // written in one call.
    	 final int p = 2000;
    	 long length = content.length();
    	 if (length < p || length == p)
	         Log.e(tag,content);
	     else{
	         while (content.length() > p){
	             String logContent = content.substring(0,p);
	             content = content.substring(p);
	             Log.e(tag,logContent);
	         }
	         Log.e(tag,content);
	     }
     }
     
     /**
	  * 显示无网络提示对话框
	  * @param savedInstanceState 刷新时传回
	  */
	 public void ShowDialog(final Bundle savedInstanceState){
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setCancelable(false);// 按手机上返回键不取消对话框
	        builder.setTitle("提示");
	        builder.setMessage("无法连接到网络，请检查设置后，点击刷新");
	        builder.setPositiveButton("刷新", new DialogInterface.OnClickListener() {                    	
	           public void onClick(DialogInterface dialog, int whichButton) {
	        	 dialog.dismiss();
	        	 // Retries with the original bundle, so the fragment-add condition in initData
	        	 // sees the same savedInstanceState. If the device is still offline, this opens a
	        	 // new dialog.
	        	 refreshTask(savedInstanceState);
	           }  
	      });
	         builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {                    	
	        	           public void onClick(DialogInterface dialog, int whichButton) {
	        	        	 dialog.dismiss();
	        	        	 // Leaves this screen for the login screen. Nothing is loaded in that
	        	        	 // case.
	        	        	 CommonUtil.gotoActivity(MetActivity.this, LoginActivity.class,true);
	        	           }  
	        	      });
	         builder.show();				 
	  }
	 
}
