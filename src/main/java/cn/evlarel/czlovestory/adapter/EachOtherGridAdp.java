/*
 * Shows people as rows of three cells, each with a head image and a name, and opens a person's
 * detail when a cell is tapped. getCount turns the item count into a row count, and getExView maps
 * row p to items 3p, 3p+1 and 3p+2, hiding cells past the end. Before filling cells, each bind
 * reads the first item's member service flag. A value of "0" puts a lock image over all three
 * cells, hides the names and disables the cells; any other value clears that state. Tapping an
 * enabled cell passes the person's toUserId in a map to the activity's openDetail.
 */
package cn.evlarel.czlovestory.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.other.EachOtherActivity;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.bean.EachOtherBean;
import cn.evlarel.czlovestory.headview.HeadView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class EachOtherGridAdp extends AdapterBase<EachOtherBean> {
	/**
	 * Activity whose openDetail receives the map for a tapped cell.
	 */
	EachOtherActivity activity;

	public EachOtherGridAdp(EachOtherActivity activity) {
		super();
		this.activity = activity;
	}

	@SuppressLint("InflateParams")
	public static class ViewHolder {
		LinearLayout ll_eachother_first, ll_eachother_second,
				ll_eachother_third;

		HeadView img_eachother_left, img_eachother_middle, img_eachother_right;
		TextView tv_eachother_leftname, tv_eachother_middlename,
				tv_eachother_rightname;
		HeadView lock_eachothe_left, lock_eachothe_middle,
				lock_eachothe_right;

	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			// With no parent given, the row root's layout parameters from the layout file are not
			// applied.
			convertView = Global.mInflater.inflate(
					R.layout.item_invention_eachother_grid, null);

			holder = new ViewHolder();

			holder.ll_eachother_first = (LinearLayout) convertView
					.findViewById(R.id.ll_eachother_first);
			holder.img_eachother_left = (HeadView) convertView
					.findViewById(R.id.img_eachother_left);
			holder.tv_eachother_leftname = (TextView) convertView
					.findViewById(R.id.tv_eachother_leftname);
			holder.lock_eachothe_left = (HeadView) convertView
					.findViewById(R.id.lock_eachother_left);

			holder.ll_eachother_second = (LinearLayout) convertView
					.findViewById(R.id.ll_eachother_second);
			holder.img_eachother_middle = (HeadView) convertView
					.findViewById(R.id.img_eachother_middle);
			holder.tv_eachother_middlename = (TextView) convertView
					.findViewById(R.id.tv_eachother_middlename);
			holder.lock_eachothe_middle = (HeadView) convertView
					.findViewById(R.id.lock_eachother_middle);

			holder.ll_eachother_third = (LinearLayout) convertView
					.findViewById(R.id.ll_eachother_third);
			holder.img_eachother_right = (HeadView) convertView
					.findViewById(R.id.img_eachother_right);
			holder.tv_eachother_rightname = (TextView) convertView
					.findViewById(R.id.tv_eachother_rightname);
			holder.lock_eachothe_right = (HeadView) convertView
					.findViewById(R.id.lock_eachother_right);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The first item's flag sets the state of every row, so the list must hold at least one
		// item here; with an empty list getCount returns 0 and no row is built.
		if(getListData().get(0).getMemberService().equals("0")){
			
			holder.lock_eachothe_left.setImageResource(R.drawable.bg_photolock);
			holder.lock_eachothe_middle.setImageResource(R.drawable.bg_photolock);
			holder.lock_eachothe_right.setImageResource(R.drawable.bg_photolock);

			holder.tv_eachother_leftname.setVisibility(View.INVISIBLE);
			holder.tv_eachother_middlename.setVisibility(View.INVISIBLE);
			holder.tv_eachother_rightname.setVisibility(View.INVISIBLE);
			// A disabled container does not perform clicks, so the listeners attached below do not
			// fire while the rows are locked.
			holder.ll_eachother_first.setEnabled(false);
			holder.ll_eachother_second.setEnabled(false);
			holder.ll_eachother_third.setEnabled(false);
			
		} else {
			// Every change made by the locked branch is undone here, since a reused row may last
			// have been bound while the list was locked.
			holder.lock_eachothe_left.setImageDrawable(null);
			holder.lock_eachothe_middle.setImageDrawable(null);
			holder.lock_eachothe_right.setImageDrawable(null);
			holder.tv_eachother_leftname.setVisibility(View.VISIBLE);
			holder.tv_eachother_middlename.setVisibility(View.VISIBLE);
			holder.tv_eachother_rightname.setVisibility(View.VISIBLE);
			holder.ll_eachother_first.setEnabled(true);
			holder.ll_eachother_second.setEnabled(true);
			holder.ll_eachother_third.setEnabled(true);
		}
		// Cell filling runs after the lock step and only sets container visibility, image, name
		// text and listener, so locked names stay hidden and locked cells stay disabled. For
		// example, 4 items give row 1 only item 3, on the left.
		if (getListData().size() > position * 3) {
			holder.ll_eachother_first.setVisibility(View.VISIBLE);
			holder.img_eachother_left.setImageUrl(getListData()
					.get(position * 3).getImg());
			holder.tv_eachother_leftname.setText(getListData()
					.get(position * 3).getName());
			// A fresh listener on each bind keeps a reused row pointing at its new item index.
			holder.ll_eachother_first.setOnClickListener(new OnClick(
					position * 3));
		} else {
			// INVISIBLE keeps the empty cell's width, so the last row lines up with the full rows.
			holder.ll_eachother_first.setVisibility(View.INVISIBLE);
		}

		if (getListData().size() > position * 3 + 1) {
			holder.ll_eachother_second.setVisibility(View.VISIBLE);
			holder.img_eachother_middle.setImageUrl(getListData().get(
					position * 3 + 1).getImg());
			holder.tv_eachother_middlename.setText(getListData().get(
					position * 3 + 1).getName());
			holder.ll_eachother_second.setOnClickListener(new OnClick(
					position * 3 + 1));
		} else {
			holder.ll_eachother_second.setVisibility(View.INVISIBLE);
		}

		if (getListData().size() > position * 3 + 2) {
			holder.ll_eachother_third.setVisibility(View.VISIBLE);
			holder.img_eachother_right.setImageUrl(getListData().get(
					position * 3 + 2).getImg());
			holder.tv_eachother_rightname.setText(getListData().get(
					position * 3 + 2).getName());
			holder.ll_eachother_third.setOnClickListener(new OnClick(
					position * 3 + 2));
		} else {
			holder.ll_eachother_third.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private class OnClick implements View.OnClickListener {

		int position;

		public OnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Map<String, String> toUserInfo = new HashMap<String, String>();

			// The user id is looked up in the list at tap time, using the index fixed when the row
			// was bound.
			toUserInfo.put("toUserId", getListData().get(position)
					.getToUserId());
			activity.openDetail(toUserInfo);

		}
	}

	@Override
	public int getCount() {
		// Integer division rounds down, and the next line adds a row for any remainder: 5 items
		// give 1 + 1 = 2 rows.
		BigDecimal big = new BigDecimal(getListData().size() / 3).setScale(0,
				BigDecimal.ROUND_DOWN);
		return getListData().size() % 3 == 0 ? big.intValue() : big.intValue() + 1;
	}

	@Override
	public Object getItem(int position) {
		// A row spans up to three items, so no single item is returned.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected void onReachBottom() {

	}

}
