/*
 * Binds one MessageBean to each list row, showing its image, nickname, about text and date in a
 * row inflated from one layout and reused through a tagged ViewHolder. getCount is the list size,
 * so each position maps directly to one list item.
 */
package cn.evlarel.czlovestory.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.bean.MessageBean;
import cn.evlarel.vrich.customshapeimageview.CustomShapeImageView;

import com.ab.util.AbViewUtil;

@SuppressLint("InflateParams")
public class MessageListAdp extends AdapterBase<MessageBean> {

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row's four views are looked up once and kept as the view's tag; a recycled row
		// takes them back from the tag.
		if (convertView == null) {
			convertView = Global.mInflater.inflate(R.layout.item_main_message_list, null);
			holder = new ViewHolder();
			holder.img_logo = (CustomShapeImageView) convertView.findViewById(R.id.img_logo);
			holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.tv_about = (TextView) convertView.findViewById(R.id.tv_about);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// -----------数据
		mApplication.getLoader().setMaxHeight((int) AbViewUtil.px2dip(Global.mContext, 162));
		// The loader is shared through mApplication, so its max size is set again before every
		// display call. The width limit is 200 px converted to dip; the height on the line above
		// uses 162 px.
		mApplication.getLoader().setMaxWidth((int) AbViewUtil.px2dip(Global.mContext, 200));
		mApplication.getLoader().display(holder.img_logo, getListData().get(position).getImg());
		// An empty or null field empties its view, so a recycled row keeps no earlier text.
		if (!TextUtils.isEmpty(getListData().get(position).getNickname())) {
			holder.tv_nickname.setText(getListData().get(position).getNickname());
		} else {
			holder.tv_nickname.setText("");
		}
		if (!TextUtils.isEmpty(getListData().get(position).getAbout())) {
			holder.tv_about.setText(getListData().get(position).getAbout());
		} else {
			holder.tv_about.setText("");
		}
		if (!TextUtils.isEmpty(getListData().get(position).getDate())) {
			holder.tv_date.setText(getListData().get(position).getDate());
		} else {
			holder.tv_date.setText("");
		}
		return convertView;
	}

	/**
	 * Image and text views of one row.
	 */
	public static class ViewHolder {
		CustomShapeImageView img_logo;
		TextView tv_nickname;
		TextView tv_about;
		TextView tv_date;
	}

	@Override
	public int getCount() {
		return getListData().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null; item data is read through getListData.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Left empty, so reaching the bottom loads nothing more.
	 */
	@Override
	protected void onReachBottom() {
	}
}
