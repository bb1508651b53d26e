/*
 * Runs the second registration screen, where a user enters nickname, sex, marital status,
 * residence, birthday, height, income and education and sends them to the server. Sex and marital
 * status come from two grids. The other five come from a popup that onClick rebuilds on each tap
 * and sets up as either a wheel list or a date picker. Picker callbacks write the reg2_* strings
 * and index fields, and the popup's OK copies the string into the row's TextView. isNext and
 * TextChange enable the next button only once the nickname and all five TextViews are filled, and
 * that button posts the data and moves on when the reply's state is success.
 */
package cn.evlarel.czlovestory.activity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.adapter.RegisterTwoGrid2Adp;
import cn.evlarel.czlovestory.adapter.RegisterTwoGridAdp;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.czlsApplication;
import cn.evlarel.czlovestory.easeui.UserInfoCacheSvc;
import cn.evlarel.czlovestory.wheelview.LoopView;
import cn.evlarel.czlovestory.wheelview.OnItemSelectedListener;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeMap;

/**
 * Inflate lint is suppressed because onClick inflates the popup layout with a null parent; the
 * PopupWindow supplies its own MATCH_PARENT size.
 */
@SuppressLint("InflateParams")
public class RegisterTwoActivity extends AbActivity implements OnClickListener {

	private LinearLayout rootview;
	private EditText et_nickname;
	private ImageView iv_reg2_back;
	private Button btn_reg2_next;
	private InputMethodManager imm;
	
	private LinearLayout ll_reg2_item3,ll_reg2_item4,ll_reg2_item5,ll_reg2_item6,ll_reg2_item7,ll_reg2_pop;
	private TextView tv_reg2_addr,tv_reg2_birthday,tv_reg2_stature,tv_reg2_salary,tv_reg2_education;
	private TextView tv_reg2_pop_cancel,tv_reg2_pop_ok;
	
	private LinearLayout ll_w;
	private DatePicker datepicker;
	private LoopView loopview;
	private PopupWindow popWin;
	/**
	 * Current picker choices. The listener updates them as the wheel moves, and they reach the
	 * TextViews only when OK is pressed. The submit handler calls replaceAll on reg2_addr and
	 * reg2_stature, and next can only be enabled after their popups were opened and confirmed,
	 * which sets them.
	 */
	private String reg2_addr,reg2_birthday,reg2_stature,reg2_salary,reg2_education;
	
	private GridView gv_sex,gv_maritalstatus;
	private RegisterTwoGridAdp sexAdp;
	private RegisterTwoGrid2Adp maritalAdp;
	private String[] sex = new String[]{"女", "男"};
	/**
	 * Index into sex, sent as the sex parameter: 0 for 女, 1 for 男.
	 */
	private int sexPosition = 0;
	private String[] maritalstatus = new String[]{"未婚", "离异","丧偶"};
	/**
	 * educationPosition indexes the education wheel list and is sent plus one, so the default 3
	 * (大专) goes out as "4".
	 */
	private int maritalstatusPosition = 0,educationPosition = 3;
	/**
	 * Income values sent to the server, chosen by salaryPosition at the same index as the wheel
	 * labels in onClick, so position 1 shows " 2000-4000" and sends "2000-4000".
	 */
	private String[] salary = new String[]{"0-2000","2000-4000","4000-6000","6000-9000","9000- 15000","15000-30000","30000-100000"};
	private int salaryPosition = 1;
	
	/**
	 * Scratch flags recomputed from the views by both isNext and TextChange on every check; no
	 * value carries over between checks.
	 */
	private boolean hasNickname,hasAddr,hasBirthday,hasStature,hasSalary,hasEducation;	 
	private String nickname ;
	private String url,signParamStr;  
	private AbHttpUtil httpUtil = null;
    czlsApplication mApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register_two);
		mApplication = (czlsApplication) getApplication();
        mApplication.addActivity(this); 
        
        // The shared HTTP helper gets a 10 000 ms timeout, which applies to the submit request
        // below.
        httpUtil = AbHttpUtil.getInstance(this);
        httpUtil.setTimeout(10*1000);
        
		rootview = (LinearLayout)findViewById(R.id.rootview);
		et_nickname = (EditText)findViewById(R.id.et_nickname);
		iv_reg2_back = (ImageView)findViewById(R.id.iv_reg2_back);
		btn_reg2_next = (Button)findViewById(R.id.btn_reg2_next);
		// Nickname edits re-run the completeness check, so clearing the nickname disables next
		// even after every picker is set.
		et_nickname.addTextChangedListener(new TextChange());
		imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
		
		ll_reg2_item3 = (LinearLayout)findViewById(R.id.ll_reg2_item3);
		ll_reg2_item4 = (LinearLayout)findViewById(R.id.ll_reg2_item4);
		ll_reg2_item5 = (LinearLayout)findViewById(R.id.ll_reg2_item5);
		ll_reg2_item6 = (LinearLayout)findViewById(R.id.ll_reg2_item6);
		ll_reg2_item7 = (LinearLayout)findViewById(R.id.ll_reg2_item7);
		
		tv_reg2_addr = (TextView)findViewById(R.id.tv_reg2_addr);
		tv_reg2_birthday = (TextView)findViewById(R.id.tv_reg2_birthday);
		tv_reg2_stature = (TextView)findViewById(R.id.tv_reg2_stature);
		tv_reg2_salary = (TextView)findViewById(R.id.tv_reg2_salary);
		tv_reg2_education = (TextView)findViewById(R.id.tv_reg2_education);
		
		// All five picker rows go to this activity's onClick, which tells them apart by view id.
		ll_reg2_item3.setOnClickListener(this);
		ll_reg2_item4.setOnClickListener(this);
		ll_reg2_item5.setOnClickListener(this);
		ll_reg2_item6.setOnClickListener(this);
		ll_reg2_item7.setOnClickListener(this);
		
		//退出当前activity  
		iv_reg2_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {				 
				RegisterTwoActivity.this.finish();
				RegisterTwoActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
		
		// 点击下一步，提交资料
		btn_reg2_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				// 1启动加载ProgressDialog  
				AbDialogUtil.showLoadDialog(RegisterTwoActivity.this, R.drawable.progress_circular, "数据提交中...");
		        // The nickname is trimmed here, as isNext and TextChange trim it, so a nickname of
		        // spaces alone never gets this far.
		        nickname = et_nickname.getText().toString().trim();  
				
				////2、准备数据  
				//请求参数
				TreeMap<String, String> postParams = new TreeMap<String, String>();     
				// The TreeMap keeps keys sorted, which fixes the order they are copied into params
				// below. residence drops full-width spaces, and height drops the 厘米 suffix, so
				// "165厘米" becomes "165" while "145以下" passes through unchanged. income comes from
				// the salary field array, not from reg2_salary.
				postParams.put("nickName", nickname);		            
				postParams.put("sex", String.valueOf(sexPosition));		            
				postParams.put("residence", reg2_addr.replaceAll("　", ""));		            
				postParams.put("brithday", reg2_birthday);		            
				postParams.put("height", reg2_stature.replaceAll("厘米", ""));		            
				postParams.put("income", salary[salaryPosition]);		            
				postParams.put("education", String.valueOf(educationPosition+1));		            
				postParams.put("marital", String.valueOf(maritalstatusPosition));		            
				
				//url里面拼接的参数（除去请求服务器基础路径）	 
				TreeMap<String, String> urlParams = new TreeMap<String, String>(); 
				// The saved userId goes into the URL as a parameter, and CommonUtil.sortingParams
				// of the same map becomes the sign value; if no userId is stored, an empty string
				// is used.
				urlParams.put("userId", SharedPrefsUtil.getValue(Global.mContext, "userId", ""));						
				signParamStr = CommonUtil.sortingParams(urlParams);
	            url = Global.serverPath+"editReg?userId="+ urlParams.get("userId") + "&sign="+signParamStr;  
				
				AbRequestParams params = new AbRequestParams();  
				Set<String> keys = postParams.keySet();
			    for (String key : keys) {
			    	params.put(key, postParams.get(key));  
     		    }  
				//3发送数据  
				httpUtil.post(url, params,new AbStringHttpResponseListener() {
					@Override
					public void onStart() {  }
					@Override
					public void onFinish() {
						// 移除Dialog  
						AbDialogUtil.removeDialog(RegisterTwoActivity.this);
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						// On a success state, the nickname and sex index are saved to preferences,
						// and the user cache entry keyed by the saved mobile number gets the
						// nickname. Then the third step opens and finishActivitys is called on the
						// application object this activity registered with in onCreate.
						if (GsonTools.getState(content).equals("success")) {  
							SharedPrefsUtil.putValue(Global.mContext, "nickName", nickname);
							SharedPrefsUtil.putValue(Global.mContext, "sex", String.valueOf(sexPosition));
							String MyMobile = SharedPrefsUtil.getValue(Global.mContext, "mobile", ""); 
							UserInfoCacheSvc.createOrUpdate(MyMobile, nickname, "");
							// 成功的回调
							CommonUtil.gotoActivity(RegisterTwoActivity.this, RegisterThreeActivity.class, false);
							mApplication.finishActivitys();
						}else{
							// Any other state shows the error message taken from the reply.
							AbToastUtil.showToast(Global.mContext, GsonTools.getErrorMsg(content));
						}
					}
					@Override
					public void onFailure(int statusCode, String content,Throwable error) {
						 // Transport failures show the throwable's message as a toast.
						 AbToastUtil.showToast(Global.mContext, error.getMessage());
					}
				}); 				
			}
		});
		
		gv_sex = (GridView) findViewById(R.id.gv_sex);
		sexAdp = new RegisterTwoGridAdp(this, Arrays.asList(sex));
        gv_sex.setAdapter(sexAdp);
		gv_sex.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // A tap rejected by isFastDoubleClick changes neither the adapter's check mark nor
        // sexPosition, so the two stay in step.
        gv_sex.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtil.isFastDoubleClick()) {  
		            return;  
		        } 
				sexAdp.setCheckItem(position);
				sexPosition = position;
			}
		});
        
  		gv_maritalstatus = (GridView) findViewById(R.id.gv_maritalstatus);
		maritalAdp = new RegisterTwoGrid2Adp(this, Arrays.asList(maritalstatus));
        gv_maritalstatus.setAdapter(maritalAdp);
		gv_maritalstatus.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // marital is sent as this index: 0 未婚, 1 离异, 2 丧偶.
        gv_maritalstatus.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtil.isFastDoubleClick()) {  
		            return;  
		        }
				maritalAdp.setCheckItem(position);
				maritalstatusPosition = position;
			}
		});
        
	}
	@Override
	public void onClick(View v) {
		// The popup layout is inflated fresh on every row tap, so loopview, datepicker and the OK
		// and cancel views are new each time, and the listeners set below belong to this popup
		// only.
		View view = getLayoutInflater().inflate(R.layout.item_register3_popupwin, null);
		tv_reg2_pop_ok = (TextView)view.findViewById(R.id.tv_reg2_pop_ok);
		tv_reg2_pop_cancel = (TextView)view.findViewById(R.id.tv_reg2_pop_cancel);
		ll_w = (LinearLayout)view.findViewById(R.id.ll_w);
		loopview = (LoopView)view.findViewById(R.id.loopview);
		datepicker = (DatePicker)view.findViewById(R.id.datepicker);
		ll_reg2_pop = (LinearLayout)view.findViewById(R.id.ll_reg2_pop);
		
		// The popup is focusable and fills the screen, and the slide-in animation starts on its
		// inner panel before the window is shown.
		popWin = new PopupWindow(view, MATCH_PARENT,MATCH_PARENT, true);
		ll_reg2_pop.startAnimation(AnimationUtils.loadAnimation(RegisterTwoActivity.this, R.anim.activity_translate_in));
		popWin.showAtLocation(rootview, Gravity.NO_GRAVITY, 0, Gravity.END);
		switch (v.getId()) {
		case R.id.ll_reg2_item3: 
			{    
				// Each case hides the keyboard from the nickname field, resets its value to the
				// wheel's starting item, and then fills the wheel. Here reg2_addr matches index 2
				// of the list given to setInitPosition(2), so pressing OK without scrolling keeps
				// 江苏省 常州市 新北区.
				imm.hideSoftInputFromWindow(et_nickname.getWindowToken(), 0);
				reg2_addr = "江苏省 常州市 新北区";
				ArrayList<String> list = new ArrayList<String>();
				list.add("江苏省 常州市 钟楼区");
				list.add("江苏省 常州市 天宁区");
				list.add("江苏省 常州市 新北区");
				list.add("江苏省 常州市 武进区");
				list.add("江苏省 常州市 武进经开区");
				list.add("江苏省 常州市 金坛区");
				list.add("江苏省 常州市 溧阳市");
				list.add("江苏省 无锡市");
				list.add("江苏省 苏州市");
				list.add("江苏省 南京市");
				list.add("江苏省 镇江市");
				list.add("江苏省 南通市");
				list.add("江苏省 扬州市");
				list.add("江苏省 泰州市");
				loopview.setItems(list);
				loopview.setInitPosition(2);
				loopview.setTextSize(20);
				loopview.setListener(new loopviewSelected(list,loopviewSelected.ADDRESS));
				//确定
				tv_reg2_pop_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// OK copies the choice into the row and enables next only if every field
						// is now filled; it never disables next, because filling a row cannot make
						// the form less complete.
						popWin.dismiss();
						ll_reg2_pop.clearAnimation();
						tv_reg2_addr.setText(reg2_addr);
						if (isNext()) {
							btn_reg2_next.setTextColor(Color.WHITE);
							btn_reg2_next.setEnabled(true);
						}
					}
				});
				//取消
				tv_reg2_pop_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {	
						// Cancel empties the row and disables next. reg2_addr keeps its value, but
						// isNext reads the TextViews, so the row counts as missing until OK is
						// pressed again.
						popWin.dismiss();
						ll_reg2_pop.clearAnimation();
						tv_reg2_addr.setText("");
						btn_reg2_next.setTextColor(Color.WHITE);
						btn_reg2_next.setEnabled(false);
					}
				});
			}
			break;
		case R.id.ll_reg2_item4:
			{
				imm.hideSoftInputFromWindow(et_nickname.getWindowToken(), 0);
				// Only this case swaps the wheel for the date picker. init sets 1990-01-01 without
				// firing the change listener, which is why reg2_birthday is preset to match.
				reg2_birthday = "1990-01-01";
				ll_w.setVisibility(View.GONE);
				datepicker.setVisibility(View.VISIBLE);
				datepicker.init(1990, 0, 1, new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						// DatePicker months are zero-based, so the month is shifted up by one, and
						// both month and day are zero-padded: year 1992, monthOfYear 2, day 5
						// gives "1992-03-05".
						reg2_birthday = year+"-"+((monthOfYear+1)<10 ? ("0"+(monthOfYear+1)):(monthOfYear+1))+"-"+(dayOfMonth<10 ? ("0"+dayOfMonth):dayOfMonth);
					}
				});
				//确定
				tv_reg2_pop_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						popWin.dismiss();
						ll_reg2_pop.clearAnimation();
						tv_reg2_birthday.setText(reg2_birthday);
						if (isNext()) {
							btn_reg2_next.setTextColor(Color.WHITE);
							btn_reg2_next.setEnabled(true);
						}
					}
				});
				//取消
				tv_reg2_pop_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {	
						popWin.dismiss();
						ll_reg2_pop.clearAnimation();
						tv_reg2_birthday.setText("");
						btn_reg2_next.setTextColor(Color.WHITE);
						btn_reg2_next.setEnabled(false);
					}
				});
			}
			break;
		case R.id.ll_reg2_item5:
			{    
				imm.hideSoftInputFromWindow(et_nickname.getWindowToken(), 0);
				reg2_stature = "165厘米";
				ArrayList<String> list = new ArrayList<String>();
				// i runs from 144 to 211, giving 68 items: 144 becomes "145以下", 145 to 210 become
				// "145厘米" to "210厘米", and 211 becomes "210以上".
				for (int i = 144; i < 212; i++) {
					if (144 == i) {//145以下
						list.add("145以下");
					}else if(i != 144 && i != 211){
						list.add(i+"厘米");
					}else if(i == 211){//210以上
						list.add("210以上");
					}
				}
				loopview.setItems(list);
				// Index k for k from 1 to 66 holds (144+k)厘米, so index 21 is 165厘米, matching
				// reg2_stature above.
				loopview.setInitPosition(21);
				loopview.setTextSize(22);
				loopview.setNotLoop();
				loopview.setListener(new loopviewSelected(list,loopviewSelected.STATURE));
				//确定
				tv_reg2_pop_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						popWin.dismiss();
						ll_reg2_pop.clearAnimation();
						tv_reg2_stature.setText(reg2_stature);
						if (isNext()) {
							btn_reg2_next.setTextColor(Color.WHITE);
							btn_reg2_next.setEnabled(true);
						}
					}
				});
				//取消
				tv_reg2_pop_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {	
						popWin.dismiss();
						ll_reg2_pop.clearAnimation();
						tv_reg2_stature.setText("");
						btn_reg2_next.setTextColor(Color.WHITE);
						btn_reg2_next.setEnabled(false);
					}
				});
			}
			break;
		case R.id.ll_reg2_item6:
			{    
				imm.hideSoftInputFromWindow(et_nickname.getWindowToken(), 0);
				reg2_salary = "2000-4000";
				salaryPosition = 1;
				// This local list hides the salary field. It holds the display labels, while the
				// field array supplies the submitted value at the same index.
				ArrayList<String> salary = new ArrayList<String>();
				salary.add("　2000以下");
				salary.add(" 2000-4000");
				salary.add(" 4000-6000");
				salary.add(" 6000-9000");
				salary.add(" 9000-15000");
				salary.add("15000-30000");
				salary.add("　30000以上");
				loopview.setItems(salary);
				// Index 1 matches salaryPosition and reg2_salary as reset above.
				loopview.setInitPosition(1);
				loopview.setTextSize(22);
				loopview.setNotLoop();
				loopview.setListener(new loopviewSelected(salary,loopviewSelected.SALARY));
				//确定
				tv_reg2_pop_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						popWin.dismiss();
						ll_reg2_pop.clearAnimation();
						tv_reg2_salary.setText(reg2_salary);
						if (isNext()) {
							btn_reg2_next.setTextColor(Color.WHITE);
							btn_reg2_next.setEnabled(true);
						}
					}
				});
				//取消
				tv_reg2_pop_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {	
						popWin.dismiss();
						ll_reg2_pop.clearAnimation();
						tv_reg2_salary.setText("");
						btn_reg2_next.setTextColor(Color.WHITE);
						btn_reg2_next.setEnabled(false);
					}
				});
			}
			break;
		case R.id.ll_reg2_item7:
			{    
				imm.hideSoftInputFromWindow(et_nickname.getWindowToken(), 0);
				reg2_education = "大专";
				educationPosition = 3;
				ArrayList<String> education = new ArrayList<String>();
				education.add("初中");
				education.add("中专");
				education.add("高中");
				education.add("大专");
				education.add("本科");
				education.add("硕士");
				education.add("博士");
				loopview.setItems(education);
				// Index 3 is 大专, which matches reg2_education and educationPosition as reset above.
				loopview.setInitPosition(3);
				loopview.setTextSize(22);
				loopview.setNotLoop();
				loopview.setListener(new loopviewSelected(education,loopviewSelected.EDUCATION));
				//确定
				tv_reg2_pop_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						popWin.dismiss();
						ll_reg2_pop.clearAnimation();
						tv_reg2_education.setText(reg2_education);
						if (isNext()) {
							btn_reg2_next.setTextColor(Color.WHITE);
							btn_reg2_next.setEnabled(true);
						}
					}
				});
				//取消
				tv_reg2_pop_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {	
						popWin.dismiss();
						ll_reg2_pop.clearAnimation();
						tv_reg2_education.setText("");
						btn_reg2_next.setTextColor(Color.WHITE);
						btn_reg2_next.setEnabled(false);
					}
				});
			}
			break;
		default: break;
		}
	}

	/**
	 * Returns true only when the trimmed nickname is non-empty and all five picker rows show text.
	 * Callers use it only to enable next after an OK.
	 */
	private boolean isNext() {
		hasNickname = et_nickname.getText().toString().trim().length() > 0;
		hasAddr = !tv_reg2_addr.getText().toString().equals("");
		hasBirthday = !tv_reg2_birthday.getText().toString().equals("");
		hasStature = !tv_reg2_stature.getText().toString().equals("");
		hasSalary = !tv_reg2_salary.getText().toString().equals("");
		hasEducation = !tv_reg2_education.getText().toString().equals("");
		if (hasNickname && hasAddr && hasBirthday && hasStature && hasSalary && hasEducation) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Runs the same checks as isNext on every nickname change, but unlike the OK handlers it can
	 * also disable the button; a nickname made only of spaces counts as empty.
	 */
	class TextChange implements TextWatcher{
		@Override
		public void onTextChanged(CharSequence cs, int start, int before,int count) {
			hasNickname = et_nickname.getText().toString().trim().length() > 0;
			hasAddr = !tv_reg2_addr.getText().toString().equals("");
			hasBirthday = !tv_reg2_birthday.getText().toString().equals("");
			hasStature = !tv_reg2_stature.getText().toString().equals("");
			hasSalary = !tv_reg2_salary.getText().toString().equals("");
			hasEducation = !tv_reg2_education.getText().toString().equals("");
			if (hasNickname && hasAddr && hasBirthday && hasStature && hasSalary && hasEducation) {
				btn_reg2_next.setTextColor(Color.WHITE);
				btn_reg2_next.setEnabled(true);
			}else{
				btn_reg2_next.setTextColor(Color.WHITE);
				btn_reg2_next.setEnabled(false);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
		@Override
		public void afterTextChanged(Editable arg0) {}
	}
	
	/**
	 * Wheel listener that writes the item at the selected index into the field chosen by mSwitch.
	 * For salary and education it also records the index that submit uses. Any other mSwitch value
	 * changes nothing. The list must be the same one given to the wheel so the indexes line up.
	 */
	class loopviewSelected implements OnItemSelectedListener{
		public static final int ADDRESS 	= 0x02;
		public static final int STATURE 	= 0x04;
		public static final int SALARY 		= 0x05;
		public static final int EDUCATION 	= 0x06;
		private int mSwitch ;
		private ArrayList<String> list;
		public loopviewSelected(ArrayList<String> list,int mSwitch){
			this.list = list;
			this.mSwitch = mSwitch;
		}
		@Override
		public void onItemSelected(int index) {
			switch (mSwitch) {
			case ADDRESS: reg2_addr = list.get(index);
				break;
			case STATURE: reg2_stature = list.get(index);  
				break;
			case SALARY: reg2_salary = list.get(index); salaryPosition = index;
				break;
			case EDUCATION: reg2_education = list.get(index); educationPosition = index;
				break;
			}
		}
	}
	  
	//友盟
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session call, paired with the one in onPause.
		MobclickAgent.onResume(this);
		
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override  
    protected void onDestroy() {  
        // Removes this activity from the application's list before teardown, undoing addActivity
        // in onCreate.
        mApplication.removeActivity(this);  
        super.onDestroy();  
    }
	
}
