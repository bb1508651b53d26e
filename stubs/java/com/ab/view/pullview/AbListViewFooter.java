// Stand-in for the AndBase library's AbListViewFooter: the "load more" row at the bottom of an
// AbPullToRefreshView; show()/hide() make it visible or take it out of the layout.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbListViewFooter extends LinearLayout {

    private final TextView textView;

    public AbListViewFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        textView = new TextView(context);
        textView.setTextColor(Color.DKGRAY);
        addView(textView);
        setLoading(false);
    }

    void setLoading(boolean loading) {
        textView.setText(loading ? "正在加载..." : "加载更多");
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
