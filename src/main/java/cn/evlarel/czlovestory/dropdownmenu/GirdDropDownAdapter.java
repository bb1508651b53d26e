/*
 * Supplies single-line rows for a dropdown list and highlights the item at checkItemPosition. Rows
 * are plain TextViews created in code and reused through convertView. setCheckItem moves the
 * highlight and asks the list to redraw.
 */
package cn.evlarel.czlovestory.dropdownmenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉菜单的选项列表，选中的一项高亮
 */
public class GirdDropDownAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;
    /**
     * Starts at 0, so the first item is highlighted until setCheckItem is called.
     */
    private int checkItemPosition = 0;

    public GirdDropDownAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    /** 设置选中项并刷新 */
    public void setCheckItem(int position) {
        checkItemPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        // A new row is built only when there is no view to recycle; a recycled row keeps its
        // padding and size.
        if (convertView == null) {
            float density = context.getResources().getDisplayMetrics().density;
            text = new TextView(context);
            // The value is in sp; the left padding is twice the others, e.g. 72px against 36px at
            // density 3.
            text.setTextSize(14);
            text.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) (12 * density);
            text.setPadding(padding * 2, padding, padding, padding);
            text.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        } else {
            text = (TextView) convertView;
        }
        text.setText(list.get(position));
        // Both colours are set on every bind because a recycled row may carry the highlight from
        // another position.
        if (position == checkItemPosition) {
            text.setTextColor(Color.rgb(255, 102, 153));
            text.setBackgroundColor(Color.rgb(255, 238, 244));
        } else {
            text.setTextColor(Color.rgb(17, 17, 17));
            text.setBackgroundColor(Color.WHITE);
        }
        return text;
    }
}
