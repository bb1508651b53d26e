package cn.evlarel.czlovestory.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.evlarel.czlovestory.czlsApplication;
import cn.evlarel.czlovestory.base.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list and grid adapters. It holds the rows' data and the application (for its
 * image loader); subclasses build each row in getExView. getCount, getItem, getItemId and the view
 * types may be overridden, e.g. by the grids that pack three entries into one row.
 */
public abstract class AdapterBase<T> extends BaseAdapter {

	protected czlsApplication mApplication;

	private List<T> mListData = new ArrayList<T>();

	public AdapterBase() {
		mApplication = (czlsApplication) Global.mContext.getApplicationContext();
	}

	public List<T> getListData() {
		return mListData;
	}

	/**
	 * Replaces the shown entries with a copy of the given list. The callers pass their whole list
	 * each time (cleared before a reload), so nothing is appended here.
	 */
	public void updateData(List<T> listData) {
		mListData = new ArrayList<T>(listData);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == getCount() - 1) {
			onReachBottom();
		}
		return getExView(position, convertView, parent);
	}

	protected abstract View getExView(int position, View convertView, ViewGroup parent);

	/**
	 * Called when the last row is about to be shown.
	 */
	protected abstract void onReachBottom();
}
