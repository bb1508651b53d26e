/*
 * Binds each InventionBean to a recycled list row. The first use of a row view inflates the layout
 * and keeps its three child views in a ViewHolder stored as the view's tag. Later reuses read them
 * back, so findViewById runs only once per row view.
 */
package cn.evlarel.czlovestory.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.bean.InventionBean;

/**
 * 发现 - 活动列表: one row per activity, with its picture, title and date. Taps are handled by
 * InventionActivity's item listener.
 */
@SuppressLint("InflateParams")
public class InventionListAdp extends AdapterBase<InventionBean> {

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = Global.mInflater.inflate(R.layout.item_main_invention_list, null);
			holder = new ViewHolder();
			holder.img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		InventionBean invention = getListData().get(position);
		// The picture is loaded through the application's shared loader.
		mApplication.getLoader().display(holder.img_logo, invention.getImg());
		holder.tv_title.setText(invention.getTitle());
		holder.tv_date.setText(invention.getDate());
		return convertView;
	}

	public static class ViewHolder {
		ImageView img_logo;
		TextView tv_title;
		TextView tv_date;
	}

	/**
	 * Empty, so reaching the last row loads nothing more.
	 */
	@Override
	protected void onReachBottom() {
	}
}
