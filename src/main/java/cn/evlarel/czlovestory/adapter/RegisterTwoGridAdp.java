package cn.evlarel.czlovestory.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;

import java.util.List;

/**
 * 注册 - 性别 (女, 男).
 * One cell per choice. The checked cell (the first until setCheckItem) is filled, the others
 * plain.
 */
public class RegisterTwoGridAdp extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> mList;
	private int itemLayout;
	private int checkItem = 0;

	public RegisterTwoGridAdp(Context context, List<String> list) {
		this(context, list, R.layout.item_reg2_sex);
	}

	/** The same grid with another cell layout, for the other choice grids. */
	protected RegisterTwoGridAdp(Context context, List<String> list, int itemLayout) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
		this.itemLayout = itemLayout;
	}

	/**
	 * Marks the cell at position as checked and redraws the grid.
	 */
	public void setCheckItem(int position) {
		this.checkItem = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(itemLayout, parent, false);
		}
		TextView tv = (TextView) convertView;
		tv.setText(mList.get(position));
		if (position == checkItem) {
			tv.setBackgroundResource(R.drawable.bg_check);
			tv.setTextColor(Color.WHITE);
		} else {
			tv.setBackgroundResource(R.drawable.bg_uncheck);
			tv.setTextColor(Color.DKGRAY);
		}
		return convertView;
	}
}
