/*
 * Lays out a flat list of LikesMeBean entries as a grid with three cells per row, filling the
 * left, middle and right cells from list items position*3, position*3+1 and position*3+2. getCount
 * turns the item total into a row count rounded up, and getExView hides any cell whose index runs
 * past the end of the list. The memberService value of the first item decides, for every row
 * alike, whether lock images cover the cells, names are hidden and the cells are disabled. Tapping
 * an enabled cell builds a map holding that item's toUserId and passes it to the owning
 * LikesMeActivity's openDetail.
 */
package cn.evlarel.czlovestory.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.other.LikesMeActivity;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.bean.LikesMeBean;
import cn.evlarel.czlovestory.headview.HeadView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class LikesMeGridAdp extends AdapterBase<LikesMeBean> {

	/**
	 * Activity that receives openDetail calls from cell clicks; set once in the constructor.
	 */
	LikesMeActivity activity;

	public LikesMeGridAdp(LikesMeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its twelve views are looked up only once; the holder is kept
		// as the view's tag, so a recycled row reuses it without calling findViewById again.
		if (convertView == null) {
			convertView = Global.mInflater.inflate(R.layout.item_invention_likesme_grid, null);
			holder = new ViewHolder();
			holder.ll_likesme_first = (LinearLayout) convertView.findViewById(R.id.ll_likesme_first);
			holder.img_likesme_left = (HeadView) convertView.findViewById(R.id.img_likesme_left);
			holder.tv_likesme_leftname = (TextView) convertView.findViewById(R.id.tv_likesme_leftname);
			holder.lock_likesme_left = (HeadView) convertView.findViewById(R.id.lock_likesme_left);

			holder.ll_likesme_second = (LinearLayout) convertView.findViewById(R.id.ll_likesme_second);
			holder.img_likesme_middle = (HeadView) convertView.findViewById(R.id.img_likesme_middle);
			holder.tv_likesme_middlename = (TextView) convertView.findViewById(R.id.tv_likesme_middlename);
			holder.lock_likesme_middle = (HeadView) convertView.findViewById(R.id.lock_likesme_middle);

			holder.ll_likesme_third = (LinearLayout) convertView.findViewById(R.id.ll_likesme_third);
			holder.img_likesme_right = (HeadView) convertView.findViewById(R.id.img_likesme_right);
			holder.tv_likesme_rightname = (TextView) convertView.findViewById(R.id.tv_likesme_rightname);
			holder.lock_likesme_right = (HeadView) convertView.findViewById(R.id.lock_likesme_right);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only item 0 is checked, so every row shares the locked or unlocked state. Both branches
		// set all nine views, so a recycled row never keeps the other state. getCount gives 0 rows
		// for an empty list, so a row is only drawn when item 0 exists.
		if (getListData().get(0).getMemberService().equals("0")) {
			holder.lock_likesme_left.setImageResource(R.drawable.bg_photolock);
			holder.lock_likesme_middle.setImageResource(R.drawable.bg_photolock);
			holder.lock_likesme_right.setImageResource(R.drawable.bg_photolock);
			holder.tv_likesme_leftname.setVisibility(View.INVISIBLE);
			holder.tv_likesme_middlename.setVisibility(View.INVISIBLE);
			holder.tv_likesme_rightname.setVisibility(View.INVISIBLE);
			holder.ll_likesme_first.setEnabled(false);
			holder.ll_likesme_second.setEnabled(false);
			holder.ll_likesme_third.setEnabled(false);
		} else {
			holder.lock_likesme_left.setImageDrawable(null);
			holder.lock_likesme_middle.setImageDrawable(null);
			holder.lock_likesme_right.setImageDrawable(null);
			holder.tv_likesme_leftname.setVisibility(View.VISIBLE);
			holder.tv_likesme_middlename.setVisibility(View.VISIBLE);
			holder.tv_likesme_rightname.setVisibility(View.VISIBLE);
			holder.ll_likesme_first.setEnabled(true);
			holder.ll_likesme_second.setEnabled(true);
			holder.ll_likesme_third.setEnabled(true);
		}
		// A cell is shown only when its flat index exists. With 7 items, row 2 covers indices 6, 7
		// and 8; only 6 exists, so the middle and right cells become INVISIBLE and still take
		// their layout space.
		if (getListData().size() > position * 3) {
			holder.ll_likesme_first.setVisibility(View.VISIBLE);
			holder.img_likesme_left.setImageUrl(getListData().get(position * 3).getImg());
			holder.tv_likesme_leftname.setText(getListData().get(position * 3).getName());
			// Each bind sets a new listener holding the flat index, which replaces the listener
			// left from the row's earlier position.
			holder.ll_likesme_first.setOnClickListener(new OnClick(position * 3));
		} else {
			holder.ll_likesme_first.setVisibility(View.INVISIBLE);
		}
		if (getListData().size() > position * 3 + 1) {
			holder.ll_likesme_second.setVisibility(View.VISIBLE);
			holder.img_likesme_middle.setImageUrl(getListData().get(position * 3 + 1).getImg());
			holder.tv_likesme_middlename.setText(getListData().get(position * 3 + 1).getName());
			holder.ll_likesme_second.setOnClickListener(new OnClick(position * 3 + 1));
		} else {
			holder.ll_likesme_second.setVisibility(View.INVISIBLE);
		}
		if (getListData().size() > position * 3 + 2) {
			holder.ll_likesme_third.setVisibility(View.VISIBLE);
			holder.img_likesme_right.setImageUrl(getListData().get(position * 3 + 2).getImg());
			holder.tv_likesme_rightname.setText(getListData().get(position * 3 + 2).getName());
			holder.ll_likesme_third.setOnClickListener(new OnClick(position * 3 + 2));
		} else {
			holder.ll_likesme_third.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Container, avatar, name and lock overlay views for each of the three cells in one inflated
	 * row.
	 */
	public static class ViewHolder {
		LinearLayout ll_likesme_first;
		HeadView img_likesme_left;
		TextView tv_likesme_leftname;
		HeadView lock_likesme_left;

		LinearLayout ll_likesme_second;
		HeadView img_likesme_middle;
		TextView tv_likesme_middlename;
		HeadView lock_likesme_middle;

		LinearLayout ll_likesme_third;
		HeadView img_likesme_right;
		TextView tv_likesme_rightname;
		HeadView lock_likesme_right;
	}

	@Override
	public int getCount() {
		// Integer division already rounds down, so setScale does not change the value; the next
		// line adds one row for a partial remainder. For 7 items, 7/3 = 2 and 7%3 = 1, giving 3
		// rows; 6 items give 2.
		BigDecimal b = new BigDecimal(getListData().size() / 3).setScale(0, BigDecimal.ROUND_DOWN);
		return getListData().size() % 3 == 0 ? b.intValue() : b.intValue() + 1;
	}

	@Override
	public Object getItem(int position) {
		// A row stands for up to three items, so no single item is returned; data is read through
		// getListData.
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
			activity.openDetail(toUserInfo);
		}
	}

	/**
	 * Left empty, so reaching the bottom loads nothing more.
	 */
	@Override
	protected void onReachBottom() {
	}

}
