/*
 * Shows the signed-in user's photo album as a list, and can first upload one photo passed in by
 * the caller. After onCreate sets up the views, getPhotoData decides what happens next: a usable
 * "photoPath" extra is posted as a multipart upload, and the upload's success triggers
 * initPhotoTask; otherwise initPhotoTask runs at once. initPhotoTask fetches the image list, fills
 * the adapter through the shared photos list, and sets an activity result carrying up to the first
 * three image URLs. Both requests sign their query with CommonUtil.sortingParams over a TreeMap of
 * the parameters they send.
 */
package cn.evlarel.czlovestory.activity.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.adapter.MyAlbumGridAdp;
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
import com.ab.view.pullview.AbPullToRefreshView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类说明: 我的相册
 */
public class MyAlbumActivity extends AbActivity implements View.OnClickListener{
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mGridView = null;
	private MyAlbumGridAdp adp = null;
	/**
	 * Backing list handed to the adapter on each successful load; it is cleared and refilled, not
	 * replaced.
	 */
	private List<MyAlbumBean> photos = new ArrayList<MyAlbumBean>();
	/**
	 * Holder that receives each freshly built bean list before it is copied into photos.
	 */
	private MyAlbumData mDatas = new MyAlbumData();
	private AbHttpUtil httpUtil = null;
	private ImageView iv_album_back;
	private String userId;
	/**
	 * Used only by the upload in fileUpload; the album fetch uses AbDialogUtil's own loading
	 * dialog.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Prefix for image URLs: each entry becomes baseUrl + owner userId + "/" + imgPath, so userId
	 * 12 and imgPath a.jpg give serverPath + "Upload/12/a.jpg".
	 */
	private String baseUrl = Global.serverPath+"Upload/";
	czlsApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.layout_main_mine_album);
		mApplication = (czlsApplication)getApplication();
		mApplication.addActivity(this);
		// Shared HTTP helper for the album GET; the upload uses a separate xUtils HttpUtils
		// created per call.
		httpUtil = AbHttpUtil.getInstance(this);
		//设置超时时间
		httpUtil.setTimeout(10000);   
		// initView must run first because it reads userId and creates progressDialog and the
		// adapter, which the requests started by getPhotoData rely on.
		initView();
		getPhotoData();
	}
	
	private void initView(){
		iv_album_back = (ImageView)findViewById(R.id.iv_album_back);
		iv_album_back.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		// Stored user id, or an empty string when none is saved; it is the value signed and sent
		// by both requests.
		userId = SharedPrefsUtil.getValue(Global.mContext,"userId", "");
		//这是下拉刷新和加载更多的view
		mAbPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.mPullRefreshView);
		//这是展示内容的ListView
		mGridView = (ListView)findViewById(R.id.mListView);
		// Both pull gestures are off, so the list only changes when initPhotoTask's response
		// arrives.
		mAbPullToRefreshView.setPullRefreshEnable(false);	//禁用下来刷新
		mAbPullToRefreshView.setLoadMoreEnable(false);	//禁用加载更多
		adp = new MyAlbumGridAdp(this);
		mGridView.setAdapter(adp);
	}
	
	private void getPhotoData(){
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			String photoPath = extras.getString("photoPath");//相片路径
			// Paths shorter than five characters are treated as a failed capture: the user is
			// told, and the album is reloaded without uploading.
			if(photoPath.length() < 5){
				AbToastUtil.showToast(Global.mContext, "上传图片发生错误，请重试");
				initPhotoTask();
			}else{
				fileUpload(photoPath);
			}
		}else{
			// No extras means the screen was opened only to view the album.
			initPhotoTask();
		}
	}
	
	/**
	 * 
	 * 上传文件 
	 * 
	 */
	@SuppressLint("InflateParams")
	private void fileUpload(String path){
		// TreeMap keeps keys sorted, so sortingParams yields a stable sign string; only userId is
		// signed here.
		TreeMap<String, String> urlParams = new TreeMap<String, String>();
        urlParams.put("userId", userId);
        String signParamStr = CommonUtil.sortingParams(urlParams);
        String url = Global.serverPath+"uploadImg"+"?userId="+urlParams.get("userId")+"&sign="+signParamStr;
        HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			File file = new File(path);
			// An exception while attaching is only printed, and the POST below is still sent.
			params.addBodyParameter("myfile[0]", file, "image/jpeg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		progressDialog.setTitle("上传文件中，请稍等...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// Horizontal style lets onLoading drive a determinate bar.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {
					
			@Override
			public void onStart() {
				progressDialog.show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				progressDialog.setIndeterminate(false);
				// Byte counts are divided by 1024 so the bar works in kilobytes: 204800 of 512000
				// bytes shows 200 of 500.
				progressDialog.setProgress((int) current / 1024);
				progressDialog.setMax((int) total / 1024);
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				System.out.println("=================== 错误 =" + message);
				// On failure the dialog closes and the album is not reloaded.
				progressDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("=================== 上传 ="+ responseInfo.result);
				progressDialog.dismiss();
				// Reload after the upload so the new image appears in the list and in the result
				// intent.
				initPhotoTask();
			}

		});
	}
	
	private void initPhotoTask(){
        AbDialogUtil.showLoadDialog(this, R.drawable.progress_circular, "数据加载中...");
        TreeMap<String, String> urlParams = new TreeMap<String, String>();
        urlParams.put("userId", userId);
        // toUserId equals userId, so the user's own images are requested; both values go into the
        // signature and the query.
        urlParams.put("toUserId", userId);
        String signParamStr = CommonUtil.sortingParams(urlParams);
        String url = Global.serverPath+"getDetailImg"+"?";
        AbRequestParams params = new AbRequestParams();
        params.put("userId", userId);
        params.put("toUserId", userId);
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
                AbToastUtil.showToast(MyAlbumActivity.this, errorMessage);
                AbLogUtil.e(MyAlbumActivity.this, errorMessage);
            }

            @Override
            public void onFinish() {
                AbDialogUtil.removeDialog(MyAlbumActivity.this);
            }

            //成功执行，调用
            @Override
            public void onSuccess(int statusCode, String content) {
                AbLogUtil.e(MyAlbumActivity.this, content);
                // The response's state field picks the branch; "error" shows the server message
                // and leaves the list untouched.
                if(GsonTools.getState(content).equals("error")){
                	AbToastUtil.showToast(Global.mContext, GsonTools.getErrorMsg(content));      //失败返回的toast
                }else{
                	JSONArray imgInfoArray = GsonTools.getNetAlbumImg(content);
                	if(imgInfoArray != null){
                		// The arrays have one slot more than the image count; only indexes below
                		// the count are filled.
                		String[] img = new String[imgInfoArray.length()+1];
                		String[] isThrough = new String[imgInfoArray.length() + 1];
                		// Cleared before parsing, so an empty response empties this list even
                		// though updateData is then skipped.
                		photos.clear();
                		List<MyAlbumBean> photolist = new ArrayList<MyAlbumBean>();
                		for(int i = 0;i < imgInfoArray.length();i++){
            				JSONObject obj = imgInfoArray.optJSONObject(i);
            				img[i] = baseUrl+obj.optString("userId")+"/"+obj.optString("imgPath");
            				isThrough[i] = obj.optString("isThrough");
                			MyAlbumBean photo = new MyAlbumBean();
                			photo.setId(i);
                			photo.setImg(img[i]);
                			photo.setIsThrough(isThrough[i]);
                			photolist.add(photo);
            			}
                		Intent intent = new Intent();
                		// Returns the first URLs to the caller: three or more images give length
                		// "3" with url1 to url3, two give "2", and one gives "1"; with none, no
                		// result is set.
                		if(imgInfoArray.length() > 2){
                			/*
                			 * 把前几张图片地址返回去
                			 */
		    				intent.putExtra("length", "3");
		    				intent.putExtra("url1", img[0]);
		    				intent.putExtra("url2", img[1]);
		    				intent.putExtra("url3", img[2]);
		    				
		    				setResult(Activity.RESULT_OK, intent);
                		}else if(imgInfoArray.length() == 2){
                			intent.putExtra("length", "2");
                			intent.putExtra("url1", img[0]);
		    				intent.putExtra("url2", img[1]);
		    				setResult(Activity.RESULT_OK, intent);
                		}else if(imgInfoArray.length() == 1){
                			intent.putExtra("length", "1");
                			intent.putExtra("url1", img[0]);
		    				setResult(Activity.RESULT_OK, intent);
                		}
                		
                		mDatas.setPhotos(photolist);
                		if (mDatas != null && mDatas.getPhotos() != null && mDatas.getPhotos().size() > 0){
                			//获取到数据
                			photos.addAll(mDatas.getPhotos());
                			adp.updateData(photos);
                		}
                	}
                }
            }
        });
	}
	
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Back finishes the screen and reports the key as unhandled by returning false.
        	finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the application's activity list joined in onCreate.
		mApplication.removeActivity(this);
		super.onDestroy();
	}
	
}
