/*
 * Lays out favorite people as rows of three cells, each with a head image and a name. getCount
 * gives the number of rows needed for the item count, and getExView fills row p from items 3p,
 * 3p+1 and 3p+2, hiding cells that run past the list's end. A tap on a cell sends that person's
 * toUserId in a map to the activity's openDetail. Views are kept in a ViewHolder on the row's tag
 * for reuse.
 */
package cn.evlarel.czlovestory.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.other.FavoriteActivity;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.bean.FavoriteBean;
import cn.evlarel.czlovestory.headview.HeadView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class FavoriteGridAdp extends AdapterBase<FavoriteBean> {
	/**
	 * Receives openDetail calls from the cell listeners.
	 */
	FavoriteActivity activity;

	public FavoriteGridAdp(FavoriteActivity activity) {
		super();
		this.activity = activity;
	}

	@SuppressLint("InflateParams")
	public static class ViewHolder {
		LinearLayout ll_favorite_first, ll_favorite_second,
				ll_favorite_third;

		HeadView img_favorite_left, img_favorite_middle, img_favorite_right;
		TextView tv_favorite_leftname, tv_favorite_middlename,
				tv_favorite_rightname;

	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = Global.mInflater.inflate(
					R.layout.item_met_favorite_grid, null);

			holder = new ViewHolder();

			holder.ll_favorite_first = (LinearLayout) convertView
					.findViewById(R.id.ll_favorite_first);
			holder.img_favorite_left = (HeadView) convertView
					.findViewById(R.id.img_favorite_left);
			holder.tv_favorite_leftname = (TextView) convertView
					.findViewById(R.id.tv_favorite_leftname);
		

			holder.ll_favorite_second = (LinearLayout) convertView
					.findViewById(R.id.ll_favorite_second);
			holder.img_favorite_middle = (HeadView) convertView
					.findViewById(R.id.img_favorite_middle);
			holder.tv_favorite_middlename = (TextView) convertView
					.findViewById(R.id.tv_favorite_middlename);
			

			holder.ll_favorite_third = (LinearLayout) convertView
					.findViewById(R.id.ll_favorite_third);
			holder.img_favorite_right = (HeadView) convertView
					.findViewById(R.id.img_favorite_right);
			holder.tv_favorite_rightname = (TextView) convertView
					.findViewById(R.id.tv_favorite_rightname);
	

			// The tag carries the holder so the reuse branch can skip the lookups.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For example, with 8 items, row 2 covers items 6 and 7, and the right cell is hidden
		// because 8 is not greater than 8.
		if (getListData().size() > position * 3) {
			// Made visible again because a reused row may have had this cell hidden.
			holder.ll_favorite_first.setVisibility(View.VISIBLE);
			holder.img_favorite_left.setImageUrl(getListData()
					.get(position * 3).getImg());
			holder.tv_favorite_leftname.setText(getListData()
					.get(position * 3).getName());
			// Rebinding the listener gives a reused row its new item index.
			holder.ll_favorite_first.setOnClickListener(new OnClick(
					position * 3));
		} else {
			// INVISIBLE, not GONE, so the remaining cells keep their columns.
			holder.ll_favorite_first.setVisibility(View.INVISIBLE);
		}

		if (getListData().size() > position * 3 + 1) {
			holder.ll_favorite_second.setVisibility(View.VISIBLE);
			holder.img_favorite_middle.setImageUrl(getListData().get(
					position * 3 + 1).getImg());
			holder.tv_favorite_middlename.setText(getListData().get(
					position * 3 + 1).getName());
			holder.ll_favorite_second.setOnClickListener(new OnClick(
					position * 3 + 1));
		} else {
			holder.ll_favorite_second.setVisibility(View.INVISIBLE);
		}

		if (getListData().size() > position * 3 + 2) {
			holder.ll_favorite_third.setVisibility(View.VISIBLE);
			holder.img_favorite_right.setImageUrl(getListData().get(
					position * 3 + 2).getImg());
			holder.tv_favorite_rightname.setText(getListData().get(
					position * 3 + 2).getName());
			holder.ll_favorite_third.setOnClickListener(new OnClick(
					position * 3 + 2));
		} else {
			holder.ll_favorite_third.setVisibility(View.INVISIBLE);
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

			// The item is taken from the list as it stands at tap time.
			toUserInfo
					.put("toUserId", getListData().get(position).getToUserId());
			activity.openDetail(toUserInfo);

		}
	}

	@Override
	public int getCount() {
		// Row count is the item count divided by three, rounded up: 8 items give 2 + 1 = 3 rows, 9
		// give 3.
		BigDecimal big = new BigDecimal(getListData().size() / 3).setScale(0,
				BigDecimal.ROUND_DOWN);
		return getListData().size() % 3 == 0 ? big.intValue() : big.intValue() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Each row holds up to three items, so none is returned for a position.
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
