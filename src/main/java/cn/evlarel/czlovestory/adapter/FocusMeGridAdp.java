/*
 * Displays people who follow the user as rows of three cells, each with a head image and a name.
 * getCount converts the item count into rows, and getExView binds row p to items 3p, 3p+1 and
 * 3p+2, hiding cells past the last item. Each bind first checks the first item's member service
 * flag: "0" covers every cell with a lock image, hides names and disables the cells, and any other
 * value undoes all of that. An enabled cell's tap passes the person's toUserId in a map to the
 * activity's openDetail.
 */
package cn.evlarel.czlovestory.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.other.FocusMeActivity;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.bean.FocusMeBean;
import cn.evlarel.czlovestory.headview.HeadView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class FocusMeGridAdp extends AdapterBase<FocusMeBean> {
	/**
	 * Activity whose openDetail is called with the tapped person's id.
	 */
	FocusMeActivity activity;

	public FocusMeGridAdp(FocusMeActivity activity) {
		super();
		this.activity = activity;
	}

	@SuppressLint("InflateParams")
	public static class ViewHolder {
		LinearLayout ll_focus_first, ll_focus_second, ll_focus_third;

		HeadView img_focus_left, img_focus_middle, img_focus_right;
		TextView tv_focus_leftname, tv_focus_middlename, tv_focus_rightname;
		HeadView lock_focus_left, lock_focus_middle, lock_focus_right;

	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the root's layout parameters from the file are
			// dropped.
			convertView = Global.mInflater.inflate(
					R.layout.item_invention_foucs_grid, null);

			holder = new ViewHolder();

			holder.ll_focus_first = (LinearLayout) convertView
					.findViewById(R.id.ll_focus_first);
			holder.img_focus_left = (HeadView) convertView
					.findViewById(R.id.img_focus_left);
			holder.tv_focus_leftname = (TextView) convertView
					.findViewById(R.id.tv_focus_leftname);
			holder.lock_focus_left = (HeadView) convertView
					.findViewById(R.id.lock_focus_left);

			holder.ll_focus_second = (LinearLayout) convertView
					.findViewById(R.id.ll_focus_second);
			holder.img_focus_middle = (HeadView) convertView
					.findViewById(R.id.img_focus_middle);
			holder.tv_focus_middlename = (TextView) convertView
					.findViewById(R.id.tv_focus_middlename);
			holder.lock_focus_middle = (HeadView) convertView
					.findViewById(R.id.lock_focus_middle);

			holder.ll_focus_third = (LinearLayout) convertView
					.findViewById(R.id.ll_focus_third);
			holder.img_focus_right = (HeadView) convertView
					.findViewById(R.id.img_focus_right);
			holder.tv_focus_rightname = (TextView) convertView
					.findViewById(R.id.tv_focus_rightname);
			holder.lock_focus_right = (HeadView) convertView
					.findViewById(R.id.lock_focus_right);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// One flag, taken from item 0, governs all rows, so this needs a non-empty list; an empty
		// list yields 0 rows from getCount and no bind.
		if(getListData().get(0).getMemberService().equals("0")){
			
			holder.lock_focus_left.setImageResource(R.drawable.bg_photolock);
			holder.lock_focus_middle.setImageResource(R.drawable.bg_photolock);
			holder.lock_focus_right.setImageResource(R.drawable.bg_photolock);

			holder.tv_focus_leftname.setVisibility(View.INVISIBLE);
			holder.tv_focus_middlename.setVisibility(View.INVISIBLE);
			holder.tv_focus_rightname.setVisibility(View.INVISIBLE);
			// Disabled containers do not perform clicks, so taps do nothing while locked even
			// though listeners are set below.
			holder.ll_focus_first.setEnabled(false);
			holder.ll_focus_second.setEnabled(false);
			holder.ll_focus_third.setEnabled(false);
			
		} else {
			// Clears each locked-state change, because a recycled row may have been bound while
			// the lock applied.
			holder.lock_focus_left.setImageDrawable(null);
			holder.lock_focus_middle.setImageDrawable(null);
			holder.lock_focus_right.setImageDrawable(null);
			holder.tv_focus_leftname.setVisibility(View.VISIBLE);
			holder.tv_focus_middlename.setVisibility(View.VISIBLE);
			holder.tv_focus_rightname.setVisibility(View.VISIBLE);
			holder.ll_focus_first.setEnabled(true);
			holder.ll_focus_second.setEnabled(true);
			holder.ll_focus_third.setEnabled(true);
		}
		// This step only sets visibility, image, name and listener, so the lock step's hidden
		// names and disabled cells survive it. With 2 items, row 0 fills the left and middle cells
		// and hides the right.
		if (getListData().size() > position * 3) {
			holder.ll_focus_first.setVisibility(View.VISIBLE);
			holder.img_focus_left.setImageUrl(getListData()
					.get(position * 3).getImg());
			holder.tv_focus_leftname.setText(getListData()
					.get(position * 3).getName());
			// The listener is replaced on each bind so it holds this row's current index.
			holder.ll_focus_first.setOnClickListener(new OnClick(
					position * 3));
		} else {
			// The hidden cell keeps its space, keeping the grid's columns aligned.
			holder.ll_focus_first.setVisibility(View.INVISIBLE);
		}

		if (getListData().size() > position * 3 + 1) {
			holder.ll_focus_second.setVisibility(View.VISIBLE);
			holder.img_focus_middle.setImageUrl(getListData().get(
					position * 3 + 1).getImg());
			holder.tv_focus_middlename.setText(getListData().get(
					position * 3 + 1).getName());
			holder.ll_focus_second.setOnClickListener(new OnClick(
					position * 3 + 1));
		} else {
			holder.ll_focus_second.setVisibility(View.INVISIBLE);
		}

		if (getListData().size() > position * 3 + 2) {
			holder.ll_focus_third.setVisibility(View.VISIBLE);
			holder.img_focus_right.setImageUrl(getListData().get(
					position * 3 + 2).getImg());
			holder.tv_focus_rightname.setText(getListData().get(
					position * 3 + 2).getName());
			holder.ll_focus_third.setOnClickListener(new OnClick(
					position * 3 + 2));
		} else {
			holder.ll_focus_third.setVisibility(View.INVISIBLE);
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

			// The index was fixed at bind time, but the item is looked up in the list as it is
			// when tapped.
			toUserInfo
					.put("toUserId", getListData().get(position).getToUserId());
			activity.openDetail(toUserInfo);

		}
	}

	@Override
	public int getCount() {
		// Divides down, then adds one row for a remainder: 2 items give 0 + 1 = 1 row.
		BigDecimal big = new BigDecimal(getListData().size() / 3).setScale(0,
				BigDecimal.ROUND_DOWN);
		return getListData().size() % 3 == 0 ? big.intValue() : big.intValue() + 1;
	}

	@Override
	public Object getItem(int position) {
		// A row covers up to three items, so null is returned.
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
