// Stand-in for the AndBase library's AbPullToRefreshView: a vertical LinearLayout around the
// list (or other view) given in the layout, with a header row shown while refreshing and a
// "load more" footer. Pulling the content down past its top (about 60dp) and letting go calls
// the OnHeaderRefreshListener; pushing it up past its bottom, or tapping the footer, calls the
// OnFooterLoadListener. headerRefreshing()/footerLoading() do the same from code.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbPullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AbPullToRefreshView view);
    }

    public interface OnFooterLoadListener {
        void onFooterLoad(AbPullToRefreshView view);
    }

    private final TextView headerView;
    private final AbListViewFooter footerView;
    private final int touchSlop;
    private final int pullDistance;

    private OnHeaderRefreshListener headerRefreshListener;
    private OnFooterLoadListener footerLoadListener;
    private boolean pullRefreshEnable = true;
    private boolean loadMoreEnable = true;
    private boolean refreshing = false;
    private boolean loading = false;

    private float downY;
    /** 1 while pulling down from the top, -1 while pushing up from the bottom, 0 otherwise. */
    private int pullDirection = 0;

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (60 * density);

        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        headerView.setPadding(pad, pad, pad, pad);
        headerView.setTextColor(Color.DKGRAY);
        headerView.setText("正在刷新...");
        headerView.setVisibility(GONE);

        footerView = new AbListViewFooter(context);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                footerLoading();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content from the layout fills the room left between header and footer.
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup.LayoutParams lp = getChildAt(i).getLayoutParams();
            if (lp instanceof LayoutParams && lp.height == LayoutParams.MATCH_PARENT) {
                lp.height = 0;
                ((LayoutParams) lp).weight = 1;
            }
        }
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerView.setVisibility(loadMoreEnable ? VISIBLE : GONE);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerRefreshListener = listener;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener listener) {
        footerLoadListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        footerView.setVisibility(enable ? VISIBLE : GONE);
    }

    public AbListViewFooter getFooterView() {
        return footerView;
    }

    /** Starts a refresh as a finished pull-down does: shows the header and calls the listener. */
    public void headerRefreshing() {
        if (!pullRefreshEnable || refreshing || headerRefreshListener == null) {
            return;
        }
        refreshing = true;
        headerView.setVisibility(VISIBLE);
        headerRefreshListener.onHeaderRefresh(this);
    }

    /** Starts loading more as a push-up past the bottom does: marks the footer and calls the listener. */
    public void footerLoading() {
        if (!loadMoreEnable || loading || footerLoadListener == null) {
            return;
        }
        loading = true;
        footerView.setLoading(true);
        footerLoadListener.onFooterLoad(this);
    }

    public void onHeaderRefreshFinish() {
        refreshing = false;
        headerView.setVisibility(GONE);
    }

    public void onFooterLoadFinish() {
        loading = false;
        footerView.setLoading(false);
    }

    /** The view from the layout (the first child that is neither header nor footer). */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    /** 1 for a pull down at the content's top, -1 for a push up at its bottom, else 0. */
    private int directionFor(float dy) {
        View content = getContentView();
        if (dy > touchSlop && pullRefreshEnable
                && (content == null || !content.canScrollVertically(-1))) {
            return 1;
        }
        if (dy < -touchSlop && loadMoreEnable
                && (content == null || !content.canScrollVertically(1))) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                pullDirection = directionFor(ev.getY() - downY);
                return pullDirection != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pullDirection == 0) {
                    pullDirection = directionFor(ev.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                if (pullDirection == 1 && dy >= pullDistance) {
                    headerRefreshing();
                } else if (pullDirection == -1 && -dy >= pullDistance) {
                    footerLoading();
                }
                pullDirection = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pullDirection = 0;
                return true;
            default:
                return false;
        }
    }
}
