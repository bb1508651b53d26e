/*
 * Shows gifts as rows of three cells, each with a picture, a price with a unit label and a name.
 * getCount turns the item count into a row count, and getExView maps row position p to items 3p,
 * 3p+1 and 3p+2, hiding any cell past the end of the list. Tapping a cell builds a map of that
 * gift's name, price and id from the current list and hands it to the activity's onGiftItemClick.
 * Row views are reused through a ViewHolder kept in each row's tag.
 */
package cn.evlarel.czlovestory.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.other.BuyGiftActivity;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.bean.GiftBean;

import com.loopj.android.image.SmartImageView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class BuyGiftGridAdp extends AdapterBase<GiftBean> {
	/**
	 * Activity that receives the gift map when a cell is tapped; it is set once by the
	 * constructor.
	 */
	BuyGiftActivity mActivity;

	public BuyGiftGridAdp(BuyGiftActivity activity) {
		super();
		this.mActivity = activity;
	}

	@SuppressLint("InflateParams")
	public static class ViewHolder {
		LinearLayout ll_buygift_first, ll_buygift_second, ll_buygift_third;
		SmartImageView img_buygift_left, img_buygift_middle, img_buygift_right;
		TextView tv_buygift_leftname, tv_buygift_middlename,
				tv_buygift_rightname;
		TextView tv_price_left, tv_price_middle, tv_price_right;
		RadioButton rb_state;

	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so layout parameters on the layout's root are not applied;
			// the InflateParams lint warning is suppressed for this call.
			convertView = Global.mInflater.inflate(
					R.layout.item_buygift_grid, null);

			holder = new ViewHolder();

			holder.ll_buygift_first = (LinearLayout) convertView
					.findViewById(R.id.ll_buygift_first);
			holder.img_buygift_left = (SmartImageView) convertView
					.findViewById(R.id.img_buygift_left);
			holder.tv_buygift_leftname = (TextView) convertView
					.findViewById(R.id.tv_buygift_leftname);
			holder.tv_price_left = (TextView) convertView
					.findViewById(R.id.tv_price_left);

			holder.ll_buygift_second = (LinearLayout) convertView
					.findViewById(R.id.ll_buygift_second);
			holder.img_buygift_middle = (SmartImageView) convertView
					.findViewById(R.id.img_buygift_middle);
			holder.tv_buygift_middlename = (TextView) convertView
					.findViewById(R.id.tv_buygift_middlename);
			holder.tv_price_middle = (TextView) convertView
					.findViewById(R.id.tv_price_middle);

			holder.ll_buygift_third = (LinearLayout) convertView
					.findViewById(R.id.ll_buygift_third);
			holder.img_buygift_right = (SmartImageView) convertView
					.findViewById(R.id.img_buygift_right);
			holder.tv_buygift_rightname = (TextView) convertView
					.findViewById(R.id.tv_buygift_rightname);
			holder.tv_price_right = (TextView) convertView
					.findViewById(R.id.tv_price_right);
			// Storing the holder in the tag lets the else branch recover it when the list hands
			// this row back for reuse.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Row p shows item 3p on the left. For example, with 7 items, row 2 shows item 6 on the
		// left, and its middle and right cells are hidden because 7 is not greater than 7 or 8.
		if (getListData().size() > position * 3) {
			// Set back to visible because a reused row may have had this cell hidden while it
			// showed a shorter last row.
			holder.ll_buygift_first.setVisibility(View.VISIBLE);
			holder.img_buygift_left.setImageUrl(getListData().get(position * 3)
					.getImg());
			holder.img_buygift_left.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// The price is shown with a unit label appended. An empty price or name empties its
			// text view.
			if (!TextUtils.isEmpty(getListData().get(position * 3).getPrice())) {
				holder.tv_price_left.setText(getListData().get(position * 3)
						.getPrice()
						+ " 颗龙豆");
			} else {
				holder.tv_price_left.setText("");
			}
			if (!TextUtils
					.isEmpty(getListData().get(position * 3).getContent())) {
				holder.tv_buygift_leftname.setText(getListData().get(
						position * 3).getContent());
			} else {
				holder.tv_buygift_leftname.setText("");
			}

			// A new listener is attached on every bind so a reused row carries its new item index
			// rather than the index from its last use.
			holder.ll_buygift_first.setOnClickListener(new OnClick(
					position * 3));
		} else {
			// INVISIBLE rather than GONE keeps the cell's space, so a partial last row stays
			// aligned with the full rows above it.
			holder.ll_buygift_first.setVisibility(View.INVISIBLE);
		}

		if (getListData().size() > position * 3 + 1) {
			holder.ll_buygift_second.setVisibility(View.VISIBLE);
			holder.img_buygift_middle.setImageUrl(getListData().get(
					position * 3 + 1).getImg());

			if (!TextUtils.isEmpty(getListData().get(position * 3 + 1)
					.getPrice())) {
				holder.tv_price_middle.setText(getListData()
						.get(position * 3 + 1).getPrice()
						+ " 颗龙豆");
			} else {
				holder.tv_price_middle.setText("");
			}
			if (!TextUtils.isEmpty(getListData().get(position * 3 + 1)
					.getContent())) {
				holder.tv_buygift_middlename.setText(getListData().get(
						position * 3 + 1).getContent());
			} else {
				holder.tv_buygift_middlename.setText("");
			}

			holder.ll_buygift_second.setOnClickListener(new OnClick(
					position * 3 + 1));
		} else {
			// Same rule for the middle cell: with 4 items, row 1 has only item 3, so this cell and
			// the right one are hidden.
			holder.ll_buygift_second.setVisibility(View.INVISIBLE);
		}

		if (getListData().size() > position * 3 + 2) {
			holder.ll_buygift_third.setVisibility(View.VISIBLE);
			holder.img_buygift_right.setImageUrl(getListData().get(
					position * 3 + 2).getImg());
			if (!TextUtils.isEmpty(getListData().get(position * 3 + 2)
					.getPrice())) {
				holder.tv_price_right.setText(getListData()
						.get(position * 3 + 2).getPrice()
						+ " 颗龙豆");
			} else {
				holder.tv_price_right.setText("");
			}
			if (!TextUtils.isEmpty(getListData().get(position * 3 + 2)
					.getContent())) {
				holder.tv_buygift_rightname.setText(getListData().get(
						position * 3 + 2).getContent());
			} else {
				holder.tv_buygift_rightname.setText("");
			}

			holder.ll_buygift_third.setOnClickListener(new OnClick(
					position * 3 + 2));
		} else {
			holder.ll_buygift_third.setVisibility(View.INVISIBLE);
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
			// The item is read from the list when the tap happens, not when the row was bound, so
			// the map reflects the list's contents at that moment.
			Map<String, String> giftInfo = new HashMap<String, String>();

			giftInfo.put("giftName", getListData().get(position).getContent());
			giftInfo.put("giftPrice", getListData().get(position).getPrice());
			giftInfo.put("giftId", getListData().get(position).getId());
			mActivity.onGiftItemClick(giftInfo);

		}
	}

	@Override
	public int getCount() {
		// Integer division already drops the remainder, so the scale setting leaves the value as
		// it is. The next line adds one row for any leftover items: 7 items give 2 + 1 = 3 rows, 6
		// give 2, and 0 give 0.
		BigDecimal big = new BigDecimal(getListData().size() / 3).setScale(0,
				BigDecimal.ROUND_DOWN);
		return getListData().size() % 3 == 0 ? big.intValue() : big.intValue() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the row id.
		return position;
	}

	@Override
	protected void onReachBottom() {

	}

}
