/*
 * Shows a list of album images as a grid by packing three beans into each list row, so row r
 * covers list indexes 3r, 3r+1 and 3r+2. getCount turns the bean count into a row count, and
 * getExView fills each of the three cells that has a bean and hides the rest. Every shown cell
 * gets a square size from the stored screen width, a lock overlay driven by getCanView, and an
 * OnClick bound to its absolute list index. A click on a locked image asks the activity for a
 * popup with the image id, and any other click opens the image viewer with the image URL.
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
import cn.evlarel.czlovestory.activity.other.NetAlbumActivity;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.bean.MyAlbumBean;

import com.ab.util.AbSharedUtil;

import java.math.BigDecimal;

/**
 * Rows are inflated with a null parent in getExView, which this lint suppression covers.
 */
@SuppressLint("InflateParams")
public class NetAlbumGridAdp extends AdapterBase<MyAlbumBean> {

	/**
	 * Used both to show the popup for locked images and as the context for starting the image
	 * viewer.
	 */
	private NetAlbumActivity mActivity;

	public NetAlbumGridAdp(NetAlbumActivity mActivity) {
		super();
		this.mActivity = mActivity;
	}
	
	/**
	 * 列表页面实体类
	 */
	public static class ViewHolder {
		/**
		 * Each cell is a frame holding the thumbnail with a lock image laid over it; left, middle
		 * and right stand for list indexes position*3, position*3+1 and position*3+2.
		 */
		FrameLayout fl_netalbum_first;
		ImageView lock_netalbum_left;
		ImageView img_netalbum_left;
		FrameLayout fl_netalbum_second;
		ImageView lock_netalbum_middle;
		ImageView img_netalbum_middle;
		FrameLayout fl_netalbum_third;
		ImageView lock_netalbum_right;
		ImageView img_netalbum_right;
	}

	@Override
	protected void onReachBottom() {
	}

	@Override
	public int getCount() {
		// Integer division already drops the remainder, so the scale call changes nothing; a
		// partial last row adds one, e.g. 7 beans give 7/3 = 2 plus 1 for the leftover bean, so 3
		// rows, while 6 beans give 2 and 0 beans give 0.
		BigDecimal big = new BigDecimal(
				getListData().size() / 3).setScale(0, BigDecimal.ROUND_DOWN);

		if (getListData().size() % 3 == 0) {
			return big.intValue();
		} else {
			return big.intValue() + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		// A row stands for up to three beans, so no single bean is returned here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = Global.mInflater.inflate(
					R.layout.item_detail_netalbum_grid, null);
			holder = new ViewHolder();
			holder.fl_netalbum_first = (FrameLayout) convertView.findViewById(R.id.fl_netalbum_first);
			holder.lock_netalbum_left = (ImageView) convertView.findViewById(R.id.lock_netalbum_left);
			holder.img_netalbum_left = (ImageView) convertView
					.findViewById(R.id.img_netalbum_left);
			holder.fl_netalbum_second = (FrameLayout) convertView.findViewById(R.id.fl_netalbum_second);
			holder.lock_netalbum_middle = (ImageView) convertView.findViewById(R.id.lock_netalbum_middle);
			holder.img_netalbum_middle = (ImageView) convertView
					.findViewById(R.id.img_netalbum_middle);
			holder.fl_netalbum_third = (FrameLayout) convertView.findViewById(R.id.fl_netalbum_third);
			holder.lock_netalbum_right = (ImageView) convertView.findViewById(R.id.lock_netalbum_right);
			holder.img_netalbum_right = (ImageView) convertView
					.findViewById(R.id.img_netalbum_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The cell is shown only if the list reaches its index; with 7 beans, row 2 shows index 6
		// and hides the cells for 7 and 8.
		if (getListData().size() > position * 3) {
			holder.fl_netalbum_first.setVisibility(View.VISIBLE);
			
			FrameLayout.LayoutParams mParam1 = (FrameLayout.LayoutParams) holder.img_netalbum_left.getLayoutParams();
			// Two 12-pixel margins are taken off before splitting into three, e.g. a stored width
			// of 1080 gives (1080 - 24) / 3 = 352 for both width and height.
			mParam1.width = (AbSharedUtil.getInt(Global.mContext,
					"screen_width") - 12 - 12) / 3;
			mParam1.height = mParam1.width ;
			holder.img_netalbum_left.setLayoutParams(mParam1);
			// The lock gets the same params so it covers the thumbnail exactly.
			holder.lock_netalbum_left.setLayoutParams(mParam1);
			// The loader's maximum size is set to the cell width right before each display call.
			mApplication.getLoader().setMaxHeight(mParam1.width);
			mApplication.getLoader().setMaxWidth(mParam1.width);
			mApplication.getLoader().display(holder.img_netalbum_left,
					getListData().get(position * 3).getImg());

			// A new listener is set on each bind because recycled rows move to other indexes.
			holder.fl_netalbum_first.setOnClickListener(new OnClick(position * 3));
			// "1" means viewable and hides the lock; any other value shows it.
			if (getListData().get(position * 3).getCanView().equals("1")) {
				holder.lock_netalbum_left.setVisibility(View.GONE);
			} else {
				holder.lock_netalbum_left.setVisibility(View.VISIBLE);
			}
		} else {
			// INVISIBLE rather than GONE keeps the empty cell's space, so the cells before it keep
			// their width and place.
			holder.fl_netalbum_first.setVisibility(View.INVISIBLE);
		}

		if (getListData().size() > position * 3 + 1) {
			holder.fl_netalbum_second.setVisibility(View.VISIBLE);
			
			FrameLayout.LayoutParams mParam2 = (FrameLayout.LayoutParams) holder.img_netalbum_middle.getLayoutParams();
			mParam2.width = (AbSharedUtil.getInt(Global.mContext,
					"screen_width") - 12 - 12) / 3;
			mParam2.height = mParam2.width ;
			holder.img_netalbum_middle.setLayoutParams(mParam2);
			holder.lock_netalbum_middle.setLayoutParams(mParam2);
			mApplication.getLoader().setMaxHeight(mParam2.width);
			mApplication.getLoader().setMaxWidth(mParam2.width);
			mApplication.getLoader().display(holder.img_netalbum_middle,
					getListData().get(position * 3 + 1).getImg());

			holder.fl_netalbum_second.setOnClickListener(new OnClick(position * 3 + 1));
			if (getListData().get(position * 3 + 1).getCanView().equals("1")) {
				holder.lock_netalbum_middle.setVisibility(View.GONE);
			} else {
				holder.lock_netalbum_middle.setVisibility(View.VISIBLE);
			}
		} else {
			holder.fl_netalbum_second.setVisibility(View.INVISIBLE);
		}

		if (getListData().size() > position * 3 + 2) {
			holder.fl_netalbum_third.setVisibility(View.VISIBLE);
			
			FrameLayout.LayoutParams mParam3 = (FrameLayout.LayoutParams) holder.img_netalbum_right.getLayoutParams();
			mParam3.width = (AbSharedUtil.getInt(Global.mContext,
					"screen_width") - 12 - 12) / 3;
			mParam3.height = mParam3.width ;
			holder.img_netalbum_right.setLayoutParams(mParam3);
			holder.lock_netalbum_right.setLayoutParams(mParam3);
			mApplication.getLoader().setMaxHeight(mParam3.width);
			mApplication.getLoader().setMaxWidth(mParam3.width);
			mApplication.getLoader().display(holder.img_netalbum_right,
					getListData().get(position * 3 + 2).getImg());

			holder.fl_netalbum_third.setOnClickListener(new OnClick(position * 3 + 2));
			if (getListData().get(position * 3 + 2).getCanView().equals("1")) {
				holder.lock_netalbum_right.setVisibility(View.GONE);
			} else {
				holder.lock_netalbum_right.setVisibility(View.VISIBLE);
			}
		} else {
			holder.fl_netalbum_third.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Holds an absolute index into the bean list, not a row number, so it reads the bean's current
	 * state at click time.
	 */
	private class OnClick implements View.OnClickListener {

		int position;

		public OnClick(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			// "0" opens the activity's popup with the image id; any other value passes the image
			// URL under "imgUrl" to ImageShower.
			if(getListData().get(position).getCanView().equals("0")){
				mActivity.showPopWin(getListData().get(position).getImgId());
			}else{
			Bundle dataBundle = new Bundle();
			dataBundle.putString("imgUrl", getListData().get(position)
					.getImg());
			CommonUtil.gotoActivityWithData(mActivity, ImageShower.class,
					dataBundle, false);
			}
		}
	}
}
