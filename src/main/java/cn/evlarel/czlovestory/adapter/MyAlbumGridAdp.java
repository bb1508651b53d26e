/*
 * Shows MyAlbumBean photos as a grid of three square cells per row, filling the left, middle and
 * right cells from items position*3, position*3+1 and position*3+2 and hiding cells whose index
 * runs past the end of the list. Each shown cell is sized from the "screen_width" value read
 * through AbSharedUtil. That size is applied to the photo and to its overlay, and the shared image
 * loader's maximum is set to it before display. The overlay is hidden only when the item's
 * isThrough equals "1". Tapping a cell puts that item's image URL in a Bundle and opens
 * ImageShower from the owning activity.
 */
package cn.evlarel.czlovestory.adapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.other.ImageShower;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.bean.MyAlbumBean;

import com.ab.activity.AbActivity;
import com.ab.util.AbSharedUtil;

import java.math.BigDecimal;

@SuppressLint("InflateParams")
public class MyAlbumGridAdp extends AdapterBase<MyAlbumBean> {

	/**
	 * Activity used as the starting point for opening ImageShower; set in the constructor.
	 */
	private AbActivity mActivity = null;

	public MyAlbumGridAdp(AbActivity activity) {
		this.mActivity = activity;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row's nine views are looked up once and kept as the view's tag; a recycled row
		// takes them back from the tag.
		if (convertView == null) {
			convertView = Global.mInflater.inflate(R.layout.item_mine_myalbum_grid, null);
			holder = new ViewHolder();
			holder.fl_first = (FrameLayout) convertView.findViewById(R.id.fl_myalbum_first);
			holder.img_logo_left = (ImageView) convertView.findViewById(R.id.img_logo_left);
			holder.through_myalbum_left = (ImageView) convertView.findViewById(R.id.through_myalbum_left);
			holder.fl_second = (FrameLayout) convertView.findViewById(R.id.fl_myalbum_second);
			holder.img_logo_middle = (ImageView) convertView.findViewById(R.id.img_logo_middle);
			holder.through_myalbum_middle = (ImageView) convertView.findViewById(R.id.through_myalbum_middle);
			holder.fl_third = (FrameLayout) convertView.findViewById(R.id.fl_myalbum_third);
			holder.img_logo_right = (ImageView) convertView.findViewById(R.id.img_logo_right);
			holder.through_myalbum_right = (ImageView) convertView.findViewById(R.id.through_myalbum_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (getListData().size() > position * 3) {
			holder.fl_first.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) holder.img_logo_left.getLayoutParams();
			// Cell side is (screen width - 36 - 20) / 3, rounded down by integer division. For a
			// width of 1080 this is 1024 / 3 = 341 px, and the height on the next line matches it
			// so the cell is square.
			params1.width = (AbSharedUtil.getInt(Global.mContext, "screen_width") - 36 - 20) / 3;
			params1.height = params1.width;
			// The overlay is given the same params object as the photo, so both share one instance
			// and one size.
			holder.img_logo_left.setLayoutParams(params1);
			holder.through_myalbum_left.setLayoutParams(params1);
			// The loader is shared, so its limits are set to this cell's side right before this
			// cell's display call.
			mApplication.getLoader().setMaxHeight(params1.width);
			mApplication.getLoader().setMaxWidth(params1.width);
			mApplication.getLoader().display(holder.img_logo_left, getListData().get(position * 3).getImg());

			// --------是否长传通过
			if (getListData().get(position * 3).getIsThrough().equals("1")) {
				holder.through_myalbum_left.setVisibility(View.GONE);
			} else {
				holder.through_myalbum_left.setVisibility(View.VISIBLE);
			}
			holder.fl_first.setOnClickListener(new OnClick(position * 3));
		} else {
			// INVISIBLE keeps the empty cell's layout space in the row.
			holder.fl_first.setVisibility(View.INVISIBLE);
		}
		if (getListData().size() > position * 3 + 1) {
			holder.fl_second.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) holder.img_logo_middle.getLayoutParams();
			// Same computation as the left cell, repeated for the middle one.
			params2.width = (AbSharedUtil.getInt(Global.mContext, "screen_width") - 36 - 20) / 3;
			params2.height = params2.width;
			holder.img_logo_middle.setLayoutParams(params2);
			holder.through_myalbum_middle.setLayoutParams(params2);
			mApplication.getLoader().setMaxHeight(params2.width);
			mApplication.getLoader().setMaxWidth(params2.width);
			mApplication.getLoader().display(holder.img_logo_middle, getListData().get(position * 3 + 1).getImg());

			// --------是否长传通过
			if (getListData().get(position * 3 + 1).getIsThrough().equals("1")) {
				holder.through_myalbum_middle.setVisibility(View.GONE);
			} else {
				holder.through_myalbum_middle.setVisibility(View.VISIBLE);
			}
			holder.fl_second.setOnClickListener(new OnClick(position * 3 + 1));
		} else {
			holder.fl_second.setVisibility(View.INVISIBLE);
		}
		if (getListData().size() > position * 3 + 2) {
			holder.fl_third.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) holder.img_logo_right.getLayoutParams();
			// Same computation again for the right cell.
			params3.width = (AbSharedUtil.getInt(Global.mContext, "screen_width") - 36 - 20) / 3;
			params3.height = params3.width;
			holder.img_logo_right.setLayoutParams(params3);
			holder.through_myalbum_right.setLayoutParams(params3);
			mApplication.getLoader().setMaxHeight(params3.width);
			mApplication.getLoader().setMaxWidth(params3.width);
			mApplication.getLoader().display(holder.img_logo_right, getListData().get(position * 3 + 2).getImg());

			// --------是否长传通过
			if (getListData().get(position * 3 + 2).getIsThrough().equals("1")) {
				holder.through_myalbum_right.setVisibility(View.GONE);
			} else {
				holder.through_myalbum_right.setVisibility(View.VISIBLE);
			}
			holder.fl_third.setOnClickListener(new OnClick(position * 3 + 2));
		} else {
			holder.fl_third.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public static class ViewHolder {
		FrameLayout fl_first;
		ImageView img_logo_left;
		ImageView through_myalbum_left;

		FrameLayout fl_second;
		ImageView img_logo_middle;
		ImageView through_myalbum_middle;

		FrameLayout fl_third;
		ImageView img_logo_right;
		ImageView through_myalbum_right;
	}

	@Override
	public int getCount() {
		// Row count rounded up. For 4 items, 4/3 = 1 and 4%3 = 1, giving 2 rows, and the second
		// row shows only its left cell.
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
			Bundle bundle = new Bundle();
			// Only the image URL, under the "imgUrl" key, is passed to ImageShower.
			bundle.putString("imgUrl", getListData().get(position).getImg());
			CommonUtil.gotoActivityWithData(mActivity, ImageShower.class, bundle, false);
		}
	}

	/**
	 * Left empty, so reaching the bottom loads nothing more.
	 */
	@Override
	protected void onReachBottom() {
	}
}
