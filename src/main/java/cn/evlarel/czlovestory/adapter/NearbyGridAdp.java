/*
 * Shows NearbyBean users as a grid of three cells per row, filling the left, middle and right
 * cells from items position*3, position*3+1 and position*3+2 and hiding cells whose index runs
 * past the end of the list. Each cell shows an avatar, a name and a distance. An image field equal
 * to the text "null" is replaced by a built-in drawable picked from the "sex" value in
 * SharedPrefsUtil. Tapping a cell sends a map holding that user's toUserId to NearbyActivity's
 * openDetail, and getCount returns the row count rounded up.
 */
package cn.evlarel.czlovestory.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.other.NearbyActivity;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.bean.NearbyBean;
import cn.evlarel.czlovestory.headview.HeadView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class NearbyGridAdp extends AdapterBase<NearbyBean> {

	/**
	 * Activity that receives openDetail calls from cell clicks; set once in the constructor.
	 */
	NearbyActivity mActivity;

	public NearbyGridAdp(NearbyActivity activity) {
		super();
		this.mActivity = activity;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row's twelve views are looked up once and kept as the view's tag; a recycled row
		// takes them back from the tag.
		if (convertView == null) {
			convertView = Global.mInflater.inflate(R.layout.item_met_nearby_grid, null);
			holder = new ViewHolder();
			holder.ll_nearby_first = (LinearLayout) convertView.findViewById(R.id.ll_nearby_first);
			holder.img_nearby_left = (HeadView) convertView.findViewById(R.id.img_nearby_left);
			holder.tv_nearby_leftname = (TextView) convertView.findViewById(R.id.tv_nearby_leftname);
			holder.tv_nearby_leftdistance = (TextView) convertView.findViewById(R.id.tv_nearby_leftdistance);

			holder.ll_nearby_second = (LinearLayout) convertView.findViewById(R.id.ll_nearby_second);
			holder.img_nearby_middle = (HeadView) convertView.findViewById(R.id.img_nearby_middle);
			holder.tv_nearby_middlename = (TextView) convertView.findViewById(R.id.tv_nearby_middlename);
			holder.tv_nearby_middledistance = (TextView) convertView.findViewById(R.id.tv_nearby_middledistance);

			holder.ll_nearby_third = (LinearLayout) convertView.findViewById(R.id.ll_nearby_third);
			holder.img_nearby_right = (HeadView) convertView.findViewById(R.id.img_nearby_right);
			holder.tv_nearby_rightname = (TextView) convertView.findViewById(R.id.tv_nearby_rightname);
			holder.tv_nearby_rightdistance = (TextView) convertView.findViewById(R.id.tv_nearby_rightdistance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (getListData().size() > position * 3) {
			holder.ll_nearby_first.setVisibility(View.VISIBLE);

			// The test is against the four-letter text "null", not a null reference. In that case
			// a stored "sex" of "0" selects image_error_man and any other value selects
			// image_error_woman; otherwise the URL is loaded.
			if (getListData().get(position * 3).getImg().equals("null")) {
				if (SharedPrefsUtil.getValue(Global.mContext, "sex", null).equals("0")) {
					holder.img_nearby_left.setImageResource(R.drawable.image_error_man);
				} else {
					holder.img_nearby_left.setImageResource(R.drawable.image_error_woman);
				}
			} else {
				holder.img_nearby_left.setImageUrl(getListData().get(position * 3).getImg());
			}
			holder.tv_nearby_leftname.setText(getListData().get(position * 3).getName());
			// The distance text is shown as the bean holds it, with no formatting here.
			holder.tv_nearby_leftdistance.setText(getListData().get(position * 3).getDistance());
			// Each bind sets a new listener holding the flat index, which replaces the listener
			// left from the row's earlier position.
			holder.ll_nearby_first.setOnClickListener(new OnClick(position * 3));
		} else {
			// INVISIBLE keeps the empty cell's layout space in the row.
			holder.ll_nearby_first.setVisibility(View.INVISIBLE);
		}
		if (getListData().size() > position * 3 + 1) {
			holder.ll_nearby_second.setVisibility(View.VISIBLE);
			// Same placeholder choice as the left cell, applied to the middle one.
			if (getListData().get(position * 3 + 1).getImg().equals("null")) {
				if (SharedPrefsUtil.getValue(Global.mContext, "sex", null).equals("0")) {
					holder.img_nearby_middle.setImageResource(R.drawable.image_error_man);
				} else {
					holder.img_nearby_middle.setImageResource(R.drawable.image_error_woman);
				}
			} else {
				holder.img_nearby_middle.setImageUrl(getListData().get(position * 3 + 1).getImg());
			}
			holder.tv_nearby_middlename.setText(getListData().get(position * 3 + 1).getName());
			holder.tv_nearby_middledistance.setText(getListData().get(position * 3 + 1).getDistance());
			holder.ll_nearby_second.setOnClickListener(new OnClick(position * 3 + 1));
		} else {
			holder.ll_nearby_second.setVisibility(View.INVISIBLE);
		}
		if (getListData().size() > position * 3 + 2) {
			holder.ll_nearby_third.setVisibility(View.VISIBLE);
			// Same placeholder choice again, for the right cell.
			if (getListData().get(position * 3 + 2).getImg().equals("null")) {
				if (SharedPrefsUtil.getValue(Global.mContext, "sex", null).equals("0")) {
					holder.img_nearby_right.setImageResource(R.drawable.image_error_man);
				} else {
					holder.img_nearby_right.setImageResource(R.drawable.image_error_woman);
				}
			} else {
				holder.img_nearby_right.setImageUrl(getListData().get(position * 3 + 2).getImg());
			}
			holder.tv_nearby_rightname.setText(getListData().get(position * 3 + 2).getName());
			holder.tv_nearby_rightdistance.setText(getListData().get(position * 3 + 2).getDistance());
			holder.ll_nearby_third.setOnClickListener(new OnClick(position * 3 + 2));
		} else {
			holder.ll_nearby_third.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Container, avatar, name and distance views for each of the three cells in one inflated row.
	 */
	public static class ViewHolder {
		LinearLayout ll_nearby_first;
		HeadView img_nearby_left;
		TextView tv_nearby_leftname;
		TextView tv_nearby_leftdistance;

		LinearLayout ll_nearby_second;
		HeadView img_nearby_middle;
		TextView tv_nearby_middlename;
		TextView tv_nearby_middledistance;

		LinearLayout ll_nearby_third;
		HeadView img_nearby_right;
		TextView tv_nearby_rightname;
		TextView tv_nearby_rightdistance;
	}

	@Override
	public int getCount() {
		// Row count rounded up. For 10 items, 10/3 = 3 and 10%3 = 1, giving 4 rows, and the last
		// row shows only its left cell; 9 items give 3 rows.
		BigDecimal b = new BigDecimal(getListData().size() / 3).setScale(0, BigDecimal.ROUND_DOWN);
		return getListData().size() % 3 == 0 ? b.intValue() : b.intValue() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns null; a row covers up to three items, which are read through getListData.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Remembers a flat index into the list, not a row position.
	 */
	private class OnClick implements View.OnClickListener {
		int position;

		public OnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The map carries only the toUserId key.
			Map<String, String> toUserInfo = new HashMap<String, String>();
			toUserInfo.put("toUserId", getListData().get(position).getToUserId());
			mActivity.openDetail(toUserInfo);
		}
	}

	/**
	 * Left empty, so reaching the bottom loads nothing more.
	 */
	@Override
	protected void onReachBottom() {
	}

}
