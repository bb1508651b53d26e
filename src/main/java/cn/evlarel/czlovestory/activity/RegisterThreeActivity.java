/*
 * Collects a newly registered user's partner preferences and posts them to the server, then moves
 * on to the main screen. onCreate wires six preference rows to onClick, which opens a popup
 * holding either a LoopView wheel or a RangeSeekBar. Their listeners write the chosen values into
 * the activity's want* fields, and confirming copies a label into that row's TextView. Four grids
 * store single-choice positions in the same way. editWant reads all of these fields at once; on
 * success, like the skip button, it calls sendHuanxin, opens MainActivity and asks the application
 * to finish its tracked activities.
 */
package cn.evlarel.czlovestory.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.adapter.RegThreeCarGridAdp;
import cn.evlarel.czlovestory.adapter.RegThreeChildGridAdp;
import cn.evlarel.czlovestory.adapter.RegThreeHouseGridAdp;
import cn.evlarel.czlovestory.adapter.RegThreeMaritalGridAdp;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.czlsApplication;
import cn.evlarel.czlovestory.wheelview.LoopView;
import cn.evlarel.czlovestory.wheelview.OnItemSelectedListener;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.efor18.rangeseekbar.RangeSeekBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

/**
 * InflateParams is suppressed because onClick inflates both popup layouts with a null parent.
 */
@SuppressLint("InflateParams") 
public class RegisterThreeActivity extends AbActivity implements View.OnClickListener {
	private LinearLayout rootview;
	private ImageView iv_reg3_back;
	private TextView tv_reg3_skip;
	private Button btn_reg3_done;
	
	/**
	 * popWin and ll_reg3_pop are reassigned on every row click, and the OK and cancel listeners
	 * read them only when pressed, so they act on the most recently opened popup.
	 */
	private PopupWindow popWin;
	private LinearLayout ll_reg3_pop;
	private TextView tv_reg3_pop_twice_ok;
	private TextView tv_reg3_pop_twice_cancel;
	private TextView tv_reg3_pop_solo_ok;
	private TextView tv_reg3_pop_solo_cancel;
	private LinearLayout ll_reg3_item1;
	private LinearLayout ll_reg3_item2;
	private LinearLayout ll_reg3_item3;
	private LinearLayout ll_reg3_item4;
	private LinearLayout ll_reg3_item5;
	private LinearLayout ll_reg3_item6;
	private TextView tv_reg3_wantAge;
	private TextView tv_reg3_wantResidence;
	private TextView tv_reg3_wantCountry;
	private TextView tv_reg3_wantHeight;
	private TextView tv_reg3_wantIncome;
	private TextView tv_reg3_wantEducation;
	private GridView gv_reg3_wantmarital;
	private RegThreeMaritalGridAdp maritalAdp;
	private GridView gv_reg3_wanthouse;
	private RegThreeHouseGridAdp houseAdp;
	private GridView gv_reg3_wantcar;
	private RegThreeCarGridAdp carAdp;
	private GridView gv_reg3_wantchild;
	private RegThreeChildGridAdp childAdp;
	/**
	 * Rebound on every row click to the wheel inside a freshly inflated solo layout.
	 */
	private LoopView loopview;
	
	/**
	 * Indexed by the education seek bar's 0..6 values; the number sent for a bound is that index
	 * plus one.
	 */
	private String[] education = {"初中","中专","高中","大专","本科","硕士","博士"};
	private String[] wantmarital = {"不限","未婚","离婚"};
	/**
	 * Each grid position is sent as a plain number by editWant, so 0 always means the first entry
	 * of its array.
	 */
	private int wantmaritalPosition = 0;
	private String[] wanthouse = {"不限","已购房","未购房"};
	private int wanthousePosition = 0;
	private String[] wantcar = {"不限","已购车","未购车"};
	private int wantcarPosition = 0;
	private String[] wantchild = {"不限","有孩","无孩"};
	private int wantchildPosition = 0;
	/**
	 * Seven ranges that match, by position, the seven wheel labels built in onClick; editWant
	 * sends the entry from this array, not the wheel label.
	 */
	private String[] wantIncome = {"0-2000","2000-4000","4000-6000","6000-9000","9000-15000","15000-30000","30000-100000"};
	/**
	 * Position 1 is "2000-4000", which agrees with the initial wantIncomeStr.
	 */
	private int wantIncomePosition = 1;
	
	/**
	 * These defaults equal the full ranges of the seek bars built in onClick, so they are what
	 * gets sent if a picker is never opened.
	 */
	private String wantAgeLeft = "18";
	private String wantAgeRight = "80";
	private String wantHeightLeft = "145";
	private String wantHeightRight = "210";
	/**
	 * Education bounds are one-based: "1" to "7" covers all seven entries of education.
	 */
	private String wantEducationLeft = "1";
	private String wantEducationRight = "7";
	private String wantResidenceStr = "江苏省 常州市 新北区";
	private String wantCountryStr = "江苏省 常州市";
	private String wantIncomeStr = "2000-4000";
	
	/**
	 * Shared by editWant and sendHuanxin; each overwrites it before making its request.
	 */
	private String url;
	/**
	 * Written only by editWant; sendHuanxin uses a local variable of the same name.
	 */
	private String signParamStr;
	czlsApplication mApplication;
	/**
	 * Created in onCreate and used by both network methods, so neither may run before onCreate.
	 */
	private AbHttpUtil httpUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_register_three);
		
			// Registering with the application lets finishActivitys close this screen; onDestroy
			// undoes the registration.
			mApplication = (czlsApplication) getApplication();
			mApplication.addActivity(this);
			
			// 初始化AbHttpUtil
			httpUtil = AbHttpUtil.getInstance(this);
			//设置超时时间，毫秒
			httpUtil.setTimeout(10000);
			
			// These lookups depend on setContentView having run first.
			rootview = (LinearLayout) this.findViewById(R.id.reg3_rootview);
			iv_reg3_back = (ImageView) this.findViewById(R.id.iv_reg3_back);
			tv_reg3_skip = (TextView) this.findViewById(R.id.tv_reg3_skip);
			btn_reg3_done = (Button) this.findViewById(R.id.btn_reg3_done);
			
			ll_reg3_item1 = (LinearLayout) this.findViewById(R.id.ll_reg3_item1);
			ll_reg3_item2 = (LinearLayout) this.findViewById(R.id.ll_reg3_item2);
			ll_reg3_item3 = (LinearLayout) this.findViewById(R.id.ll_reg3_item3);
			ll_reg3_item4 = (LinearLayout) this.findViewById(R.id.ll_reg3_item4);
			ll_reg3_item5 = (LinearLayout) this.findViewById(R.id.ll_reg3_item5);
			ll_reg3_item6 = (LinearLayout) this.findViewById(R.id.ll_reg3_item6);
			tv_reg3_wantAge = (TextView) this.findViewById(R.id.tv_reg3_wantAge);
			tv_reg3_wantResidence = (TextView) this.findViewById(R.id.tv_reg3_wantResidence);
			tv_reg3_wantCountry = (TextView) this.findViewById(R.id.tv_reg3_wantCountry);
			tv_reg3_wantHeight = (TextView) this.findViewById(R.id.tv_reg3_wantHeight);
			tv_reg3_wantIncome = (TextView) this.findViewById(R.id.tv_reg3_wantIncome);
			tv_reg3_wantEducation = (TextView) this.findViewById(R.id.tv_reg3_wantEducation);
			// onClick tells these rows apart by view id.
			ll_reg3_item1.setOnClickListener(this);
			ll_reg3_item2.setOnClickListener(this);
			ll_reg3_item3.setOnClickListener(this);
			ll_reg3_item4.setOnClickListener(this);
			ll_reg3_item5.setOnClickListener(this);
			ll_reg3_item6.setOnClickListener(this);
			
			// Skipping never calls editWant, so no preferences are sent. The welcome message still
			// goes out, and the application then finishes its tracked activities, including this
			// one.
			tv_reg3_skip.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					CommonUtil.gotoActivity(RegisterThreeActivity.this, MainActivity.class, false);
					// sendHuanxin only starts the request; its listener reports through
					// Global.mContext rather than this activity.
					sendHuanxin("欢迎加入恋龙城Family，在这里可以给喜欢的Ta，免费发送消息哦。（系统消息，请勿回复）");
					mApplication.finishActivitys();
				}	
		    });
			// Back closes only this screen, with a slide-out transition.
			iv_reg3_back.setOnClickListener(new OnClickListener() {
		        public void onClick(View arg0) {
			        finish();
			        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		        }
		    });
			// Sends every current want* value in a single request, whether or not each picker was
			// opened.
			btn_reg3_done.setOnClickListener(new OnClickListener() {
		        public void onClick(View v) {
			        editWant();
		        }
		    });
			
			
			
			/**
			 * 求偶条件 - 婚姻
			 */
			gv_reg3_wantmarital = (GridView) findViewById(R.id.gv_reg3_wantmarital);
			// The adapter shows the three fixed options; setCheckItem marks which one is chosen.
			maritalAdp = new RegThreeMaritalGridAdp(this, Arrays.asList(wantmarital));
			gv_reg3_wantmarital.setAdapter(maritalAdp);
			// A transparent selector leaves all highlighting to the adapter's checked item.
			gv_reg3_wantmarital.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gv_reg3_wantmarital.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// A click flagged as a fast double click is dropped, so the highlight and the
					// stored position stay in step.
					if(!CommonUtil.isFastDoubleClick()){
						maritalAdp.setCheckItem(position);	
						// For example, tapping the third option stores 2, and editWant sends
						// wantMarital=2.
						wantmaritalPosition = position;
					}
				}
		    });
			/**
			 * 求偶条件 - 购房
			 */
			gv_reg3_wanthouse = (GridView) findViewById(R.id.gv_reg3_wanthouse);
			// Same pattern as the marital grid; the position is later sent as wantHouse.
			houseAdp = new RegThreeHouseGridAdp(this, Arrays.asList(wanthouse));
			gv_reg3_wanthouse.setAdapter(houseAdp);
			gv_reg3_wanthouse.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gv_reg3_wanthouse.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					if(!CommonUtil.isFastDoubleClick()){
						houseAdp.setCheckItem(position);	
						wanthousePosition = position;
					}
				}
		    });
			
			/**
			 * 求偶条件 - 购车
			 */
			gv_reg3_wantcar = (GridView) findViewById(R.id.gv_reg3_wantcar);
			// Same pattern; the position is sent as wantCar.
			carAdp = new RegThreeCarGridAdp(this, Arrays.asList(wantcar));
			gv_reg3_wantcar.setAdapter(carAdp);
			gv_reg3_wantcar.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gv_reg3_wantcar.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					if(!CommonUtil.isFastDoubleClick()){
						carAdp.setCheckItem(position);
						wantcarPosition = position;
					}
				}
		    });
			
			/**
			 * 求偶条件 - 孩子
			 */
			gv_reg3_wantchild = (GridView) findViewById(R.id.gv_reg3_wantchild);
			// Same pattern; the position is sent as wantChild.
			childAdp = new RegThreeChildGridAdp(this,Arrays.asList(wantchild));
			gv_reg3_wantchild.setAdapter(childAdp);
			gv_reg3_wantchild.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gv_reg3_wantchild.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					if(!CommonUtil.isFastDoubleClick()){
						childAdp.setCheckItem(position);
						wantchildPosition = position;
					}
				}
		    });
		
	}

	@Override
	public void onClick(View v) {
		// Fresh solo and twice layouts are inflated on every click, so a seek bar added to layout
		// or items set on the wheel never carry over from an earlier popup.
		View solo = getLayoutInflater().inflate(R.layout.item_register3_popupwin_solo, null);
		tv_reg3_pop_solo_ok = (TextView) solo.findViewById(R.id.tv_reg3_pop_solo_ok);
		tv_reg3_pop_solo_cancel = (TextView) solo.findViewById(R.id.tv_reg3_pop_solo_cancel);
		loopview=(LoopView) solo.findViewById(R.id.loopview_reg3_solo);
		
		View twice = getLayoutInflater().inflate(R.layout.item_register3_popupwin_twice, null);
		tv_reg3_pop_twice_ok = (TextView) twice.findViewById(R.id.tv_reg3_pop_twice_ok);
		tv_reg3_pop_twice_cancel = (TextView) twice.findViewById(R.id.tv_reg3_pop_twice_cancel);
		ViewGroup layout = (ViewGroup) twice.findViewById(R.id.layout);
		// Declared final so the seek bar listeners and OK handlers created below can read and
		// write them.
		final TextView tv_minValue = (TextView) twice.findViewById(R.id.minValue);
		final TextView tv_maxValue = (TextView) twice.findViewById(R.id.maxValue);
		
		// Rows 1, 4 and 6 use the twice layout with a RangeSeekBar; rows 2, 3 and 5 use the solo
		// wheel. Any other id opens nothing.
		switch(v.getId()) {
			case R.id.ll_reg3_item1:{
				ll_reg3_pop = (LinearLayout) twice.findViewById(R.id.ll_reg3_pop_twice);
				// The final true makes the popup focusable, so it takes touches and key events
				// while it is shown.
				popWin = new PopupWindow(twice, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
				// The slide-in runs on the inner panel; the OK and cancel handlers clear it when
				// dismissing.
				ll_reg3_pop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
				
				popWin.showAtLocation(rootview, Gravity.NO_GRAVITY, 0, Gravity.END);
				//添加可拖动控件
				//设置默认选择年龄
				tv_minValue.setText("18岁");
				tv_maxValue.setText("80岁");
				// Opening the picker resets both bounds to the full range, matching the new bar's
				// starting thumbs. A choice confirmed earlier is therefore replaced as soon as the
				// picker is reopened.
				wantAgeLeft = "18";
				wantAgeRight = "80";
				// The listener stores bare numbers and shows labels with a unit. For example,
				// dragging to 25 and 40 sets wantAge to "25-40", and confirming shows "25岁 - 40岁".
				RangeSeekBar<Integer> ageSeekBar = new RangeSeekBar(18,80,this);
				ageSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
					@Override
					public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,Integer minValue, Integer maxValue) {
						tv_minValue.setText(minValue.toString()+"岁");
						tv_maxValue.setText(maxValue.toString()+"岁");
						wantAgeLeft = minValue.toString();
						wantAgeRight = maxValue.toString();
					}
				});
				layout.addView(ageSeekBar);
				//确定按钮
				tv_reg3_pop_twice_ok.setOnClickListener(new OnClickListener() {
			        public void onClick(View arg0) {
				        // The fields were already updated by the seek bar listener; OK only copies
				        // the two labels into the row.
				        popWin.dismiss();
				        ll_reg3_pop.clearAnimation();
				        tv_reg3_wantAge.setText(tv_minValue.getText().toString()+" - "+tv_maxValue.getText().toString());
				        }
			    });
				//取消按钮
				tv_reg3_pop_twice_cancel.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						popWin.dismiss();
						ll_reg3_pop.clearAnimation();
						// Cancel clears only the row text. wantAgeLeft and wantAgeRight keep
						// whatever the bar set while the popup was open, and editWant sends those
						// values.
						tv_reg3_wantAge.setText("");
						}
				});
				break;
			}
				
			case R.id.ll_reg3_item2:{
				ll_reg3_pop = (LinearLayout) solo.findViewById(R.id.ll_reg3_pop);
				popWin = new PopupWindow(solo, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
				ll_reg3_pop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
				
				popWin.showAtLocation(rootview, Gravity.NO_GRAVITY, 0, Gravity.END);
				//设置默认选择地址
				wantResidenceStr = "江苏省 常州市 新北区";
				final ArrayList<String> wantResidence = new ArrayList<String>();
				wantResidence.add("江苏省 常州市 武进区");
				wantResidence.add("江苏省 常州市 钟楼区");
				wantResidence.add("江苏省 常州市 天宁区");
				wantResidence.add("江苏省 常州市 新北区");
				wantResidence.add("江苏省 常州市 金坛区");
				wantResidence.add("江苏省 常州市 武进经开区");
				wantResidence.add("江苏省 常州市 溧阳市");
				wantResidence.add("江苏省 无锡市");
				wantResidence.add("江苏省 苏州市");
				wantResidence.add("江苏省 南京市");
				wantResidence.add("江苏省 镇江市");
				wantResidence.add("江苏省 南通市");
				wantResidence.add("江苏省 镇江市");
				wantResidence.add("江苏省 扬州市");
				wantResidence.add("江苏省 泰州市");
				// Index 3 is "江苏省 常州市 新北区", the default wantResidenceStr set above, so
				// confirming without scrolling shows the value that will be sent.
				loopview.setItems(wantResidence);
				loopview.setInitPosition(3);
				loopview.setTextSize(22);
				// The RESIDENCE tag makes each wheel selection overwrite wantResidenceStr.
				loopview.setListener(new loopviewSelected(wantResidence,loopviewSelected.RESIDENCE));
				//选择地址-确定
				tv_reg3_pop_solo_ok.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						popWin.dismiss();
						ll_reg3_pop.clearAnimation();
						// Shows whatever the wheel last wrote; the field itself is what editWant
						// sends.
						tv_reg3_wantResidence.setText(wantResidenceStr);
						}
				});
				//选择地址-取消
				tv_reg3_pop_solo_cancel.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						popWin.dismiss();
						ll_reg3_pop.clearAnimation();
						// As with the other pickers, cancel blanks the row text but leaves
						// wantResidenceStr as the wheel set it.
						tv_reg3_wantResidence.setText("");
						}
				});
				break;
			}
			
			case R.id.ll_reg3_item3:{
				ll_reg3_pop = (LinearLayout) solo.findViewById(R.id.ll_reg3_pop);
				popWin = new PopupWindow(solo, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
				ll_reg3_pop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
				
				popWin.showAtLocation(rootview, Gravity.NO_GRAVITY, 0, Gravity.END);
				// Resets to the first wheel entry, which setInitPosition(0) shows below.
				wantCountryStr = "江苏省 常州市";
				final ArrayList<String> wantCountry = new ArrayList<String>();
				wantCountry.add("江苏省 常州市");
				wantCountry.add("江苏省 无锡市");
				wantCountry.add("江苏省 苏州市");
				wantCountry.add("江苏省 南京市");
				wantCountry.add("江苏省 镇江市");
				wantCountry.add("江苏省 南通市");
				wantCountry.add("江苏省 镇江市");
				wantCountry.add("江苏省 淮安市");
				wantCountry.add("江苏省 扬州市");
				wantCountry.add("江苏省 泰州市");
				wantCountry.add("江苏省 徐州市");
				loopview.setItems(wantCountry);
				// Index 0 matches the default wantCountryStr set above. setNotLoop applies only to this
				// freshly inflated loopview, so it does not carry over to the residence picker.
				loopview.setInitPosition(0);
				loopview.setTextSize(22);
				loopview.setNotLoop();
				// The COUNTRY tag writes wantCountryStr; editWant strips characters from it before
				// sending.
				loopview.setListener(new loopviewSelected(wantCountry, loopviewSelected.COUNTRY));
				//选择地址-确定
				tv_reg3_pop_solo_ok.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						popWin.dismiss();
						ll_reg3_pop.clearAnimation();
						// Displays the full wheel label, including the characters that editWant
						// removes.
						tv_reg3_wantCountry.setText(wantCountryStr);
						}
				});
				//选择地址-取消
				tv_reg3_pop_solo_cancel.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						popWin.dismiss();
						ll_reg3_pop.clearAnimation();
						tv_reg3_wantCountry.setText("");
						}
				});
				break;
			}
			
			case R.id.ll_reg3_item4:{
				ll_reg3_pop = (LinearLayout) twice.findViewById(R.id.ll_reg3_pop_twice);
				popWin = new PopupWindow(twice, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
				ll_reg3_pop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
				
				popWin.showAtLocation(rootview, Gravity.NO_GRAVITY, 0, Gravity.END);
				//添加可拖动控件
				//设置默认选择身高
				tv_minValue.setText("145厘米");
				tv_maxValue.setText("210厘米");
				wantHeightLeft = "145";
				wantHeightRight = "210";
				RangeSeekBar<Integer> heightSeekBar = new RangeSeekBar(145,210,this);
				heightSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
					@Override
					public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,Integer minValue, Integer maxValue) {
						tv_minValue.setText(minValue.toString()+"厘米");
						tv_maxValue.setText(maxValue.toString()+"厘米");
						wantHeightLeft = minValue.toString();
						wantHeightRight = maxValue.toString();
					}
				});
				layout.addView(heightSeekBar);
				//确定按钮
				tv_reg3_pop_twice_ok.setOnClickListener(new OnClickListener() {
			        public void onClick(View arg0) {
				        popWin.dismiss();
				        ll_reg3_pop.clearAnimation();
				        tv_reg3_wantHeight.setText(tv_minValue.getText().toString()+" - "+tv_maxValue.getText().toString());
				        }
			    });
				//取消按钮
				tv_reg3_pop_twice_cancel.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						popWin.dismiss();
						ll_reg3_pop.clearAnimation();
						tv_reg3_wantHeight.setText("");
						}
				});
				break;
			}
				
			case R.id.ll_reg3_item5:{
				//收入
				ll_reg3_pop = (LinearLayout) solo.findViewById(R.id.ll_reg3_pop);
				popWin = new PopupWindow(solo, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
				ll_reg3_pop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
				
				popWin.showAtLocation(rootview, Gravity.NO_GRAVITY, 0, Gravity.END);
				//设置默认选择收入
				wantIncomeStr = "2000-4000";
				wantIncomePosition = 1;
				// This local list has the same name as the wantIncome field and hides it inside
				// this case; editWant still reads the field array.
				final ArrayList<String> wantIncome = new ArrayList<String>();
				wantIncome.add("\u30002000以下");
				wantIncome.add(" 2000-4000");
				wantIncome.add(" 4000-6000");
				wantIncome.add(" 6000-9000");
				wantIncome.add(" 9000-15000");
				wantIncome.add("15000-30000");
				wantIncome.add("\u300030000以上");
				loopview.setItems(wantIncome);
				// Position 1 matches wantIncomePosition and wantIncomeStr as set above.
				loopview.setInitPosition(1);
				loopview.setTextSize(22);
				loopview.setNotLoop();
				// The INCOME tag updates both wantIncomeStr and wantIncomePosition.
				loopview.setListener(new loopviewSelected(wantIncome, loopviewSelected.INCOME));
				//选择收入-确定
				tv_reg3_pop_solo_ok.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						popWin.dismiss();
						ll_reg3_pop.clearAnimation();
						// The row shows the wheel label, but the value sent is
						// wantIncome[wantIncomePosition]. For example, index 6 sends
						// "30000-100000", and index 5 sends "15000-30000".
						tv_reg3_wantIncome.setText(wantIncomeStr);
						}
				});
				//选择收入-取消
				tv_reg3_pop_solo_cancel.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						popWin.dismiss();
						ll_reg3_pop.clearAnimation();
						// Cancel blanks the row, but the position chosen on the wheel is still
						// what editWant sends.
						tv_reg3_wantIncome.setText("");
						}
				});
				break;
			}
			case R.id.ll_reg3_item6:{
				ll_reg3_pop = (LinearLayout) twice.findViewById(R.id.ll_reg3_pop_twice);
				popWin = new PopupWindow(twice, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
				ll_reg3_pop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
				
				popWin.showAtLocation(rootview, Gravity.NO_GRAVITY, 0, Gravity.END);
				//添加可拖动控件
				//设置默认选择学历
				tv_minValue.setText("初中");
				tv_maxValue.setText("博士");
				// "1" and "7" are indexes 0 and 6 plus one, matching the full bar and the two
				// labels set above.
				wantEducationLeft = "1";
				wantEducationRight = "7";
				// The bar ranges over indexes into education. For example, min 2 and max 4 show 高中
				// and 本科 and set "3" and "5", so wantEducation is sent as "3-5".
				RangeSeekBar<Integer> educationSeekBar = new RangeSeekBar(0,6,this);
				educationSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
					@Override
					public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,Integer minValue, Integer maxValue) {
						tv_minValue.setText(education[minValue]);
						tv_maxValue.setText(education[maxValue]);
						wantEducationLeft = String.valueOf(minValue+1);
						wantEducationRight = String.valueOf(maxValue+1);
					}
				});
				layout.addView(educationSeekBar);
				//确定按钮
				tv_reg3_pop_twice_ok.setOnClickListener(new OnClickListener() {
			        public void onClick(View arg0) {
				        popWin.dismiss();
				        ll_reg3_pop.clearAnimation();
			        	tv_reg3_wantEducation.setText(tv_minValue.getText().toString()+" - "+tv_maxValue.getText().toString());
				        }
			    });
				//取消按钮
				tv_reg3_pop_twice_cancel.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						popWin.dismiss();
						ll_reg3_pop.clearAnimation();
						tv_reg3_wantEducation.setText("");
						}
				});
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking; each onResume call is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override    
    protected void onDestroy() {
        // Undoes the addActivity call from onCreate.
        mApplication.removeActivity(this);
        super.onDestroy();
	}
	
	/**
	 * 提交求偶条件
	 */
	private void editWant() {
		
		//弹出等待提示
		AbDialogUtil.showLoadDialog(RegisterThreeActivity.this, R.drawable.progress_circular, "数据提交中...");
		
		//参数
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Reads userId from shared preferences, with "" as the fallback; the request is sent
		// either way.
		params.put("userId", SharedPrefsUtil.getValue(Global.mContext, "userId", ""));
		// Only userId goes into the signature. The TreeMap hands sortingParams its keys in sorted
		// order.
		signParamStr = CommonUtil.sortingParams(params);
		
		// 地址
		url = Global.serverPath + "editWant?userId="+ params.get("userId")+"&sign="+signParamStr;
		
		AbRequestParams paramsent = new AbRequestParams();
		// With the defaults this sends "18-80".
		paramsent.put("wantAge", wantAgeLeft + "-" + wantAgeRight);
		paramsent.put("wantResidence", wantResidenceStr);
		// replaceAll removes every 省 and 市 character, so "江苏省 常州市" is sent as "江苏 常州".
		paramsent.put("wantCountry", wantCountryStr.replaceAll("省", "").replaceAll("市", ""));
		paramsent.put("wantHeight", wantHeightLeft + "-" + wantHeightRight);
		// Indexes the field array, not the wheel labels; the default position 1 sends "2000-4000".
		paramsent.put("wantIncome", wantIncome[wantIncomePosition]);
		paramsent.put("wantEducation", wantEducationLeft + "-" + wantEducationRight);
		paramsent.put("wantMarital", String.valueOf(wantmaritalPosition));
		paramsent.put("wantHouse", String.valueOf(wanthousePosition));
		paramsent.put("wantCar", String.valueOf(wantcarPosition));
		paramsent.put("wantChild", String.valueOf(wantchildPosition));
		
		// The post is asynchronous. The loading dialog shown above is removed in onFinish.
		httpUtil.post(url,paramsent, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// Any state other than "success" is reported with the server's error message, and
				// the user stays on this screen.
				if(GsonTools.getState(content).equals("success")){
					
					
					// The welcome message is sent only after a successful save, and before
					// navigating away.
					sendHuanxin("欢迎加入恋龙城Family，第一次登录系统赠送你50龙豆哦。在这里可以给喜欢的Ta，免费发送消息哦。（系统消息，请勿回复）");
					CommonUtil.gotoActivity(RegisterThreeActivity.this, MainActivity.class, false);
					mApplication.finishActivitys();
					
				}else{
					AbToastUtil.showToast(Global.mContext, GsonTools.getErrorMsg(content));
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Shows the throwable's message as the toast text.
				AbToastUtil.showToast(Global.mContext, error.getMessage());
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish() {
				// Removes the loading dialog opened at the start of editWant.
				AbDialogUtil.removeDialog(RegisterThreeActivity.this);
			}
		});
	
	}
	
	/**
	 * 发送系统消息到环信
	 */
	private void sendHuanxin(String content){
		//参数
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("userId", SharedPrefsUtil.getValue(Global.mContext, "userId", ""));
		params.put("content", content);
		// The signature covers both userId and content. In TreeMap order, content comes before
		// userId.
		final String signParamStr = CommonUtil.sortingParams(params);
		
		//地址
		url = Global.serverPath + "sendHuanxin?";
		
		// 服务请求及返回
		AbRequestParams parms = new AbRequestParams();
		// The same two values that were signed are sent again, together with the sign.
		parms.put("userId", SharedPrefsUtil.getValue(Global.mContext, "userId", ""));
		parms.put("content", content);
		parms.put("sign", signParamStr);
		httpUtil.get(url, parms, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				// Only an explicit "error" state shows a toast; any other state passes silently.
				if(GsonTools.getState(content).equals("error")){
					AbToastUtil.showToast(Global.mContext, "请求系统消息失败");
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// A transport failure is shown as the throwable's message.
				AbToastUtil.showToast(Global.mContext, error.getMessage());
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}
			
		});
	}
	
	/**
	 * loop控件-选择项目
	 */
	class loopviewSelected implements OnItemSelectedListener  {
		/**
		 * This is the same list given to the wheel, so a selected index maps straight to its
		 * label.
		 */
		private ArrayList<String> list ;
		private int mSwitch;
		public loopviewSelected(ArrayList<String> list,int mSwitch){
			this.list = list;
			this.mSwitch = mSwitch;
		}
		
		@Override
		public void onItemSelected(int index) {
			// mSwitch picks which field to write; a tag matching no case leaves every field
			// unchanged.
			switch(mSwitch){
			case RESIDENCE:
				wantResidenceStr = list.get(index);
				break;
			case COUNTRY:
				wantCountryStr = list.get(index);
				break;
			case INCOME:
				wantIncomeStr = list.get(index);
				// The index is kept as well because editWant sends the entry at this position from
				// the field array.
				wantIncomePosition = index;
				break;
			}
		}
		
		/**
		 * The tag values only need to differ from each other; they choose the branch in
		 * onItemSelected.
		 */
		public static final int RESIDENCE  = 2;
		public static final int COUNTRY = 3;
		public static final int INCOME = 6;
	}

}
