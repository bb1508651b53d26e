/*
 * Lets the user set partner-search criteria and hands them back to the calling activity in a
 * result Intent. Tapping one of five rows opens a bottom popup: a LoopView wheel for residence and
 * income, or a RangeSeekBar for age, height and education. The popup listeners write each pick
 * into this activity's fields, and OK copies it into that row's summary text. Three GridViews
 * choose marital, house and child status by position. The done button gathers every field into a
 * key-sorted TreeMap, builds a sign string from it, and returns the url, the sign and each
 * parameter as extras with result code 1 before finishing.
 */
package cn.evlarel.czlovestory.activity.other;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import cn.evlarel.czlovestory.adapter.RegThreeChildGridAdp;
import cn.evlarel.czlovestory.adapter.RegThreeHouseGridAdp;
import cn.evlarel.czlovestory.adapter.RegThreeMaritalGridAdp;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.czlsApplication;
import cn.evlarel.czlovestory.wheelview.LoopView;
import cn.evlarel.czlovestory.wheelview.OnItemSelectedListener;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.util.AbDialogUtil;
import com.efor18.rangeseekbar.RangeSeekBar;
import com.efor18.rangeseekbar.RangeSeekBar.OnRangeSeekBarChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

/**
 * 搜索条件界面
 */
@SuppressLint({ "InflateParams" })
public class SearchConditionsActivity extends AbActivity implements OnClickListener {
	
	// Application object that keeps a list of open activities; this activity adds itself in
	// onCreate and removes itself in onDestroy.
	czlsApplication mApplication;
	
	private LinearLayout rootview;
	
	// All five rows use this activity as their click listener, and onClick dispatches on the row's
	// view id.
	private LinearLayout ll_sc_item1,ll_sc_item2,ll_sc_item3,ll_sc_item4,ll_sc_item5;
	private TextView tv_sc_wantResidence,tv_sc_wantAge,tv_sc_wantHeight,tv_sc_wantIncome,tv_sc_wantEducation;
	
	// ll_sc_pop and popWin are reassigned on every row tap to the popup just opened; the OK and
	// cancel listeners read these fields, so they always act on the latest popup.
	private LinearLayout ll_sc_pop;
	private PopupWindow popWin;
	private TextView tv_sc_pop_solo_ok,tv_sc_pop_solo_cancel,
					tv_sc_pop_twice_ok,tv_sc_pop_twice_cancel;
	private LoopView loopview;
	
	private GridView gv_sc_wantmarital,gv_sc_wanthouse,gv_sc_wantchild;
	private RegThreeMaritalGridAdp maritalAdp;
	private RegThreeHouseGridAdp houseAdp;
	private RegThreeChildGridAdp childAdp;
	
	private Button btn_sc_done;
	private ImageView iv_sc_back;
	
	// Label for each education seek bar index 0–6; the value sent is the index plus one, so the
	// full range is 1 to 7.
	private String[] education = {"初中", "中专", "高中", "大专", "本科", "硕士", "博士"};
	
	// Grid positions are sent as strings, and position 0 is 不限, so the default of 0 means no
	// restriction on that field.
	private String[] wantmarital = {"不限", "未 婚", "离 婚"};
	private int wantmaritalPosition = 0;	//选择item的position
	
	private String[] wanthouse = {"不限", "已购房", "未购房"};
	private int wanthousePosition = 0;
	
	private String[] wantchild = {"不限", "有孩", "无孩"};
	private int wantchildPosition = 0;
	
	// Read only by the done button through wantIncomePosition; the income popup shows its own
	// label list, and index i there maps to entry i here, e.g. 30000以上 at index 6 sends
	// "30000-100000".
	private String[] wantIncome = {"0-2000", "2000-4000", "4000-6000",
									"6000-9000", "9000-15000", "15000-30000",
									"30000-100000", ""};
	// Index into wantIncome. 7 is the trailing empty entry, so an empty income is sent until the
	// income picker is opened. Wheel index i (0–6) selects wantIncome[i]; for example, index 1 sends
	// "2000-4000".
	private int wantIncomePosition = 7;
	
	// These defaults equal the seek bar bounds, so the full range is sent if a popup is never
	// opened; each opening of a popup resets them to these bounds.
	private String wantAgeLeft = "18";
	private String wantAgeRight = "80";
	private String wantHeightLeft = "145";
	private String wantHeightRight = "210";
	// "1" and "7" are seek bar indexes 0 and 6 plus one, the full education range.
	private String wantEducationLeft = "1";
	private String wantEducationRight = "7";
	
	// Matches entry 2 of the residence wheel list, the wheel's initial position.
	private String wantResidenceStr = "江苏省 常州市 新北区";
	// Used only for the income summary text; the server value comes from
	// wantIncome[wantIncomePosition].
	private String wantIncomeStr;
	
	// Both are computed in the done handler and leave this activity only as extras in the result
	// Intent.
	private String signParamStr;
	private String url;
	
	private AbHttpUtil httpUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.layout_main_search_conditions);
		mApplication = (czlsApplication) getApplication();
		mApplication.addActivity(this);
		
		httpUtil = AbHttpUtil.getInstance(this);
		httpUtil.setTimeout(10*1000); // 设置超时
		
		rootview = (LinearLayout) findViewById(R.id.sc_rootview);
		iv_sc_back = (ImageView) findViewById(R.id.iv_sc_back);
		btn_sc_done = (Button) findViewById(R.id.btn_sc_done);
		ll_sc_item1 = (LinearLayout) findViewById(R.id.ll_sc_item1);
		ll_sc_item2 = (LinearLayout) findViewById(R.id.ll_sc_item2);
		ll_sc_item3 = (LinearLayout) findViewById(R.id.ll_sc_item3);
		ll_sc_item4 = (LinearLayout) findViewById(R.id.ll_sc_item4);
		ll_sc_item5 = (LinearLayout) findViewById(R.id.ll_sc_item5);
		tv_sc_wantResidence = (TextView) findViewById(R.id.tv_sc_wantResidence);
		tv_sc_wantResidence.setText(wantResidenceStr);
		tv_sc_wantAge = (TextView) findViewById(R.id.tv_sc_wantAge);
		tv_sc_wantHeight = (TextView) findViewById(R.id.tv_sc_wantHeight);
		tv_sc_wantIncome = (TextView) findViewById(R.id.tv_sc_wantIncome);
		tv_sc_wantEducation = (TextView) findViewById(R.id.tv_sc_wantEducation);
		
		//give the listener
		ll_sc_item1.setOnClickListener(this);
		ll_sc_item2.setOnClickListener(this);
		ll_sc_item3.setOnClickListener(this);
		ll_sc_item4.setOnClickListener(this);
		ll_sc_item5.setOnClickListener(this);
		
		// Back closes without calling setResult, so the caller gets no extras; the transition is
		// overridden after finish so the page slides out to the right.
		iv_sc_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		btn_sc_done.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AbDialogUtil.showLoadDialog(SearchConditionsActivity.this, R.drawable.progress_circular, "数据提交中...");
				
				// The TreeMap keeps its keys in alphabetical order, which is the order
				// sortingParams receives them in; userId falls back to "" when nothing is stored.
				TreeMap<String, String> urlParams = new TreeMap<String, String>();
				urlParams.put("userId", SharedPrefsUtil.getValue(Global.mContext, "userId", ""));
				urlParams.put("residence", wantResidenceStr);
				urlParams.put("startAge", wantAgeLeft);
				urlParams.put("endAge", wantAgeRight);
				urlParams.put("startHeight", wantHeightLeft);
				urlParams.put("endHeight", wantHeightRight);
				// With the default position 7 this sends ""; after picking the wheel's index 2 it
				// sends "4000-6000".
				urlParams.put("income", wantIncome[wantIncomePosition]);
				urlParams.put("startEducation", wantEducationLeft);
				urlParams.put("endEducation", wantEducationRight);
				// Positions are sent unchanged, e.g. tapping 离 婚 at position 2 sends "2".
				urlParams.put("marital", String.valueOf(wantmaritalPosition));
				urlParams.put("hasHouse", String.valueOf(wanthousePosition));
				urlParams.put("hasChild", String.valueOf(wantchildPosition));
				
				// Each value is also put as a separate extra, so the caller gets both the joined
				// sign string and the individual parameters.
				signParamStr = CommonUtil.sortingParams(urlParams); //排序并拼接
				url = Global.serverPath + "getAllByCondition?";
				
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("sign", signParamStr);
				intent.putExtra("residence", urlParams.get("residence"));
				intent.putExtra("startAge", urlParams.get("startAge"));
				intent.putExtra("endAge", urlParams.get("endAge"));
				intent.putExtra("startHeight", urlParams.get("startHeight"));
				intent.putExtra("endHeight", urlParams.get("endHeight"));
				intent.putExtra("income", urlParams.get("income"));
				intent.putExtra("startEducation", urlParams.get("startEducation"));
				intent.putExtra("endEducation", urlParams.get("endEducation"));
				intent.putExtra("marital", urlParams.get("marital"));
				intent.putExtra("hasHouse", urlParams.get("hasHouse"));
				intent.putExtra("hasChild", urlParams.get("hasChild"));
				// Result code 1 marks a completed search; the caller has to check for it before
				// reading the extras.
				setResult(1,intent);
				finish();
			}
		});
		
		gv_sc_wantmarital = (GridView) findViewById(R.id.gv_sc_wantmarital);
		maritalAdp = new RegThreeMaritalGridAdp(this, Arrays.asList(wantmarital));
		// The adapter marks the chosen cell through setCheckItem; the transparent selector below
		// leaves that marking as the only visual feedback.
		gv_sc_wantmarital.setAdapter(maritalAdp);
		gv_sc_wantmarital.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置GridView点击时的背景颜色为透明
		gv_sc_wantmarital.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clicks that CommonUtil.isFastDoubleClick reports as too quick are ignored, so
				// neither the highlight nor the stored position changes.
				if(!CommonUtil.isFastDoubleClick()){
					maritalAdp.setCheckItem(position);
					wantmaritalPosition = position;
				}
			}
		});
		
		gv_sc_wanthouse = (GridView) findViewById(R.id.gv_sc_wanthouse);
		houseAdp = new RegThreeHouseGridAdp(this, Arrays.asList(wanthouse));
		gv_sc_wanthouse.setAdapter(houseAdp);
		gv_sc_wanthouse.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置GridView点击时的背景颜色为透明
		gv_sc_wanthouse.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(!CommonUtil.isFastDoubleClick()){
					houseAdp.setCheckItem(position);
					wanthousePosition = position;
				}
			}
		});
		
		gv_sc_wantchild = (GridView) findViewById(R.id.gv_sc_wantchild);
		childAdp = new RegThreeChildGridAdp(this, Arrays.asList(wantchild));
		gv_sc_wantchild.setAdapter(childAdp);
		gv_sc_wantchild.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置GridView点击时的背景颜色为透明
		gv_sc_wantchild.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(!CommonUtil.isFastDoubleClick()){
					childAdp.setCheckItem(position);
					wantchildPosition = position;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// 为popupWindow准备单选的view
		View soloView = getLayoutInflater().inflate(R.layout.item_register3_popupwin_solo, null);  
		tv_sc_pop_solo_ok = (TextView) soloView.findViewById(R.id.tv_reg3_pop_solo_ok);
		tv_sc_pop_solo_cancel = (TextView) soloView.findViewById(R.id.tv_reg3_pop_solo_cancel);
		loopview = (LoopView) soloView.findViewById(R.id.loopview_reg3_solo);
		
		// 为popupWindow准备范围选择的view
		View twiceView = getLayoutInflater().inflate(R.layout.item_register3_popupwin_twice, null);  
		tv_sc_pop_twice_ok = (TextView) twiceView.findViewById(R.id.tv_reg3_pop_twice_ok);
		tv_sc_pop_twice_cancel = (TextView) twiceView.findViewById(R.id.tv_reg3_pop_twice_cancel);
		final ViewGroup layout = (ViewGroup) twiceView.findViewById(R.id.layout);
		final TextView tv_minValue = (TextView) twiceView.findViewById(R.id.minValue);
		final TextView tv_maxValue = (TextView) twiceView.findViewById(R.id.maxValue);
		
		// Dispatches on the tapped row; any other view falls through to default and nothing opens.
		switch (v.getId()) {
		case R.id.ll_sc_item1:	//择偶居住地
			ll_sc_pop = (LinearLayout) soloView.findViewById(R.id.ll_reg3_pop);
			popWin = new PopupWindow(soloView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
			// The popup body slides in with this animation, and both OK and cancel call
			// clearAnimation on it after dismissing.
			ll_sc_pop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
			popWin.showAtLocation(rootview, Gravity.NO_GRAVITY, 0, Gravity.END);
			
			// Reset on each opening so the stored string matches the wheel's initial position 2
			// until the user scrolls.
			wantResidenceStr = "江苏省 常州市 新北区";
			final ArrayList<String> wantResidence = new ArrayList<String>();
			wantResidence.add("江苏省 常州市 天宁区");
			wantResidence.add("江苏省 常州市 钟楼区");
			wantResidence.add("江苏省 常州市 新北区");
			wantResidence.add("江苏省 常州市 武进区");
			wantResidence.add("江苏省 常州市 武进经开区");
			wantResidence.add("江苏省 常州市 金坛区");
			wantResidence.add("江苏省 常州市 溧阳市");
			wantResidence.add("江苏省 无锡市");
			wantResidence.add("江苏省 苏州市");
			wantResidence.add("江苏省 南京市");
			wantResidence.add("江苏省 镇江市");
			wantResidence.add("江苏省 南通市");
			wantResidence.add("江苏省 镇江市");
			wantResidence.add("江苏省 扬州市");
			wantResidence.add("江苏省 泰州市");
			wantResidence.add("上海市");
			
			// The wheel returns an index into this list, and loopviewSelected turns that index
			// back into the string, so list order decides the stored value.
			loopview.setItems(wantResidence);
			loopview.setInitPosition(2);	//设置默认显示位置
			loopview.setTextSize(20);
			loopview.setListener(new loopviewSelected(wantResidence, loopviewSelected.RESIDENCE));
			
			tv_sc_pop_solo_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popWin.dismiss();
					ll_sc_pop.clearAnimation();
					// Cancel below clears only the summary text; wantResidenceStr keeps its value
					// and is still sent by the done button.
					tv_sc_wantResidence.setText(wantResidenceStr);
				}
			});
			tv_sc_pop_solo_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popWin.dismiss();
					ll_sc_pop.clearAnimation();
					tv_sc_wantResidence.setText("");
				}
			});
			break;
		case R.id.ll_sc_item2:	//择偶年龄
			ll_sc_pop = (LinearLayout) twiceView.findViewById(R.id.ll_reg3_pop_twice);
			popWin = new PopupWindow(twiceView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
			ll_sc_pop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
			popWin.showAtLocation(rootview, Gravity.NO_GRAVITY, 0, Gravity.END);
			
			// Labels and values are reset to the full range on each opening, so a range chosen
			// earlier is discarded when the popup is reopened.
			tv_minValue.setText("18岁");
			tv_maxValue.setText("80岁");
			wantAgeLeft = "18";
			wantAgeRight = "80";
			RangeSeekBar<Integer> ageSeekBar = new RangeSeekBar<Integer>(18,80,SearchConditionsActivity.this);
			ageSeekBar.setOnRangeSeekBarChangeListener(new OnRangeSeekBarChangeListener<Integer>() {
				
				@Override
				public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue,
						Integer maxValue) {
					// The slider listener updates labels and fields live; OK only formats them,
					// e.g. 25 and 40 show "25岁 - 40岁".
					tv_minValue.setText(minValue.toString() + "岁");
					tv_maxValue.setText(maxValue.toString() + "岁");
					wantAgeLeft = minValue.toString();
					wantAgeRight = maxValue.toString();
				}});
			layout.addView(ageSeekBar);	//在layout中加入seekbar
			
			tv_sc_pop_twice_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popWin.dismiss();
					ll_sc_pop.clearAnimation();
					tv_sc_wantAge.setText(wantAgeLeft + "岁" + " - " + wantAgeRight + "岁");
				}
			});
			tv_sc_pop_twice_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popWin.dismiss();
					ll_sc_pop.clearAnimation();
					// Only the text is cleared; wantAgeLeft and wantAgeRight keep the last slider
					// values.
					tv_sc_wantAge.setText("");
				}
			});
			break;
		case R.id.ll_sc_item3:	//择偶身高
			ll_sc_pop = (LinearLayout) twiceView.findViewById(R.id.ll_reg3_pop_twice);
			popWin = new PopupWindow(twiceView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
			ll_sc_pop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
			popWin.showAtLocation(rootview, Gravity.NO_GRAVITY, 0, Gravity.END);
			
			tv_minValue.setText("145厘米");
			tv_maxValue.setText("210厘米");
			wantHeightLeft = "145";
			wantHeightRight = "210";
			// Height works like age, with bounds in centimetres; e.g. 160 and 180 show "160厘米 -
			// 180厘米".
			RangeSeekBar<Integer> heightSeekBar = new RangeSeekBar<Integer>(145,210,SearchConditionsActivity.this);
			heightSeekBar.setOnRangeSeekBarChangeListener(new OnRangeSeekBarChangeListener<Integer>() {
				
				@Override
				public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue,
						Integer maxValue) {
					tv_minValue.setText(minValue.toString() + "厘米");
					tv_maxValue.setText(maxValue.toString() + "厘米");
					wantHeightLeft = minValue.toString();
					wantHeightRight = maxValue.toString();
				}});
			layout.addView(heightSeekBar);	//在layout中加入seekbar
			
			tv_sc_pop_twice_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popWin.dismiss();
					ll_sc_pop.clearAnimation();
					tv_sc_wantHeight.setText(wantHeightLeft + "厘米" + " - " + wantHeightRight + "厘米");
				}
			});
			tv_sc_pop_twice_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popWin.dismiss();
					ll_sc_pop.clearAnimation();
					tv_sc_wantHeight.setText("");
				}
			});
			break;
		case R.id.ll_sc_item4:	//择偶收入
			ll_sc_pop = (LinearLayout) soloView.findViewById(R.id.ll_reg3_pop);
			popWin = new PopupWindow(soloView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
			ll_sc_pop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
			popWin.showAtLocation(rootview, Gravity.NO_GRAVITY, 0, Gravity.END);
			
			// Preset to match the entry at init position 1; the wheel listener changes both.
			wantIncomeStr = "2000-4000";
			wantIncomePosition = 1;
			// This local list has the same name as the wantIncome field and hides it inside this
			// case; only its labels are shown, while the chosen index is stored in
			// wantIncomePosition for the field array.
			final ArrayList<String> wantIncome = new ArrayList<String>();
			wantIncome.add("　2000以下");
			wantIncome.add(" 2000-4000");
			wantIncome.add(" 4000-6000");
			wantIncome.add(" 6000-9000");
			wantIncome.add(" 9000-15000");
			wantIncome.add("15000-30000");
			wantIncome.add("　30000以上");
			
			loopview.setItems(wantIncome);
			loopview.setInitPosition(1);	//设置默认显示位置
			loopview.setTextSize(22);
			loopview.setNotLoop();	//设置loopview 不要循环显示
			loopview.setListener(new loopviewSelected(wantIncome, loopviewSelected.INCOME));
			
			tv_sc_pop_solo_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popWin.dismiss();
					ll_sc_pop.clearAnimation();
					// Shows the wheel label, including its leading padding, e.g. " 4000-6000"; if
					// the wheel was never scrolled it shows the preset "2000-4000".
					tv_sc_wantIncome.setText(wantIncomeStr);
				}
			});
			tv_sc_pop_solo_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popWin.dismiss();
					ll_sc_pop.clearAnimation();
					tv_sc_wantIncome.setText("");
				}
			});
			break;
		case R.id.ll_sc_item5:	//择偶学历
			ll_sc_pop = (LinearLayout) twiceView.findViewById(R.id.ll_reg3_pop_twice);
			popWin = new PopupWindow(twiceView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
			ll_sc_pop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
			popWin.showAtLocation(rootview, Gravity.NO_GRAVITY, 0, Gravity.END);
			
			tv_minValue.setText("初中");
			tv_maxValue.setText("博士");
			wantEducationLeft = "1";
			wantEducationRight = "7";
			// Bounds 0–6 are indexes into education, not the values sent.
			RangeSeekBar<Integer> educationSeekBar = new RangeSeekBar<Integer>(0,6,SearchConditionsActivity.this);
			educationSeekBar.setOnRangeSeekBarChangeListener(new OnRangeSeekBarChangeListener<Integer>() {
				
				@Override
				public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue,
						Integer maxValue) {
					// E.g. thumbs at 2 and 4 show 高中 and 本科 and store "3" and "5".
					tv_minValue.setText(education[minValue]);
					tv_maxValue.setText(education[maxValue]);
					wantEducationLeft = String.valueOf(minValue + 1);
					wantEducationRight = String.valueOf(maxValue + 1);
				}});
			layout.addView(educationSeekBar);	//在layout中加入seekbar
			
			tv_sc_pop_twice_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popWin.dismiss();
					ll_sc_pop.clearAnimation();
					// The summary is built from the label texts rather than the stored numbers, so
					// it shows education names.
					tv_sc_wantEducation.setText(tv_minValue.getText().toString() + " - " + tv_maxValue.getText().toString());
				}
			});
			tv_sc_pop_twice_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popWin.dismiss();
					ll_sc_pop.clearAnimation();
					tv_sc_wantEducation.setText("");
				}
			});
			break;

		default:
			break;
		}
	}
	
	// Wheel listener bound to the list it was built with; mSwitch picks which activity field an
	// index is written to.
	class loopviewSelected implements OnItemSelectedListener {
		private ArrayList<String> list;
		/**
		 * These constants only tag which picker owns the listener; any other value makes
		 * onItemSelected do nothing.
		 */
		public static final int RESIDENCE = 2;
		public static final int INCOME = 6;
		private int mSwitch;	//不同的条件，选择列表不同
		
		public loopviewSelected(ArrayList<String> list,int mSwitch) {
			this.list = list;
			this.mSwitch = mSwitch;
		}

		@Override
		public void onItemSelected(int index) {
			switch (mSwitch) {
			case RESIDENCE:
				// Assumes index is a valid position in list, as supplied by the wheel showing that
				// same list.
				wantResidenceStr = list.get(index);
				break;
			case INCOME:
				wantIncomeStr = list.get(index);
				// The index is kept as well as the label so the done button can map it to the
				// field array of server values.
				wantIncomePosition = index;
				break;

			default:
				break;
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Matches the addActivity call in onCreate, so the application's list does not keep a
		// finished activity.
		mApplication.removeActivity(this);
		super.onDestroy();
	}

}
