/*
 * Builds a vertical layout of a tab bar, a 1px underline and a frame container. setDropDownMenu
 * adds one equal-width tab per title, separated by dividers. It stacks the content view, a mask
 * and a popup frame in the container in that order, so the popup draws above the mask and the mask
 * above the content. Tab i opens popup child i. currentTabPosition records which tab is open, and
 * switchMenu and closeMenu are the only methods that change it.
 */
package cn.evlarel.czlovestory.dropdownmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉菜单：顶部一排标签，点一个标签在内容上方展开它的下拉视图，下面盖一层半透明遮罩，
 * 再点标签或点遮罩收起。
 */
public class DropDownMenu extends LinearLayout {

    /** 顶部标签栏 */
    private LinearLayout tabMenuView;
    /**
     * Tabs in title order; index i matches child i of popupMenuViews.
     */
    private List<TextView> tabs = new ArrayList<TextView>();
    /** 内容、遮罩、下拉视图叠放的容器 */
    private FrameLayout containerView;
    /**
     * Holds every popup view at once; only the one for the open tab is visible.
     */
    private FrameLayout popupMenuViews;
    private View maskView;

    /** 当前打开的标签，-1 表示没有打开 */
    private int currentTabPosition = -1;

    private int dividerColor;
    private int underlineColor;
    private int textSelectedColor;
    private int textUnselectedColor;
    private int menuBackgroundColor;
    private int maskColor;
    private float menuTextSize;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DropDownMenu);
        underlineColor = a.getColor(R.styleable.DropDownMenu_ddunderlineColor, Color.rgb(221, 221, 221));
        dividerColor = a.getColor(R.styleable.DropDownMenu_dddividerColor, Color.rgb(221, 221, 221));
        textSelectedColor = a.getColor(R.styleable.DropDownMenu_ddtextSelectedColor, Color.rgb(255, 102, 153));
        textUnselectedColor = a.getColor(R.styleable.DropDownMenu_ddtextUnselectedColor, Color.rgb(17, 17, 17));
        menuBackgroundColor = a.getColor(R.styleable.DropDownMenu_ddmenuBackgroundColor, Color.WHITE);
        maskColor = a.getColor(R.styleable.DropDownMenu_ddmaskColor, 0x88888888);
        // The default is 14 scaled pixels converted to px (42px at scaledDensity 3), which is why
        // the tabs later set the size with COMPLEX_UNIT_PX.
        menuTextSize = a.getDimension(R.styleable.DropDownMenu_ddmenuTextSize, 14 * scaledDensity);
        a.recycle();

        tabMenuView = new LinearLayout(context);
        tabMenuView.setOrientation(HORIZONTAL);
        tabMenuView.setBackgroundColor(menuBackgroundColor);
        // Children are added top to bottom in the vertical layout: tab bar, underline, then the
        // container that fills the rest.
        addView(tabMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View underLine = new View(context);
        underLine.setBackgroundColor(underlineColor);
        addView(underLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        containerView = new FrameLayout(context);
        addView(containerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 初始化：每个标题一个标签，popupViews 与标签一一对应，contentView 是下面的内容
     */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        // A 1px-wide divider goes before every tab except the first, inset 8dp from the top and
        // bottom.
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < tabTexts.size(); i++) {
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(dividerColor);
                LayoutParams params = new LayoutParams(1, LayoutParams.MATCH_PARENT);
                params.topMargin = params.bottomMargin = (int) (8 * density);
                tabMenuView.addView(divider, params);
            }
            final TextView tab = new TextView(getContext());
            tab.setText(tabTexts.get(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize);
            tab.setTextColor(textUnselectedColor);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            int padding = (int) (12 * density);
            tab.setPadding(padding, padding, padding, padding);
            // Width 0 with weight 1 gives every tab an equal share of the bar.
            tabMenuView.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
            tabs.add(tab);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchMenu(position);
                }
            });
        }

        // The explicit indexes 0, 1 and 2 set the drawing order within the container: content at
        // the bottom, the popup on top.
        containerView.addView(contentView, 0);

        maskView = new View(getContext());
        maskView.setBackgroundColor(maskColor);
        maskView.setVisibility(GONE);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        // The mask covers the content and closes the open menu when tapped; it is GONE until a tab
        // opens.
        containerView.addView(maskView, 1, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        popupMenuViews = new FrameLayout(getContext());
        popupMenuViews.setVisibility(GONE);
        popupMenuViews.setBackgroundColor(menuBackgroundColor);
        containerView.addView(popupMenuViews, 2, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // popupViews needs at least as many entries as tabTexts. switchMenu calls getChildAt(i)
        // for every tab, and a missing child there is null.
        for (View popupView : popupViews) {
            popupView.setVisibility(GONE);
            popupMenuViews.addView(popupView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /** 把当前打开的标签文字改为text */
    public void setTabText(String text) {
        // Does nothing while no tab is open.
        if (currentTabPosition != -1) {
            tabs.get(currentTabPosition).setText(text);
        }
    }

    public boolean isShowing() {
        return currentTabPosition != -1;
    }

    public void closeMenu() {
        if (currentTabPosition != -1) {
            tabs.get(currentTabPosition).setTextColor(textUnselectedColor);
            // Hides only the open tab's popup and then the whole frame; the other popups are
            // already GONE.
            popupMenuViews.getChildAt(currentTabPosition).setVisibility(GONE);
            popupMenuViews.setVisibility(GONE);
            maskView.setVisibility(GONE);
            currentTabPosition = -1;
        }
    }

    /** 点标签：已打开的收起，否则打开它(并收起其他的) */
    private void switchMenu(int position) {
        // Tapping the open tab again closes the menu instead of reopening it.
        if (currentTabPosition == position) {
            closeMenu();
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            boolean selected = i == position;
            tabs.get(i).setTextColor(selected ? textSelectedColor : textUnselectedColor);
            // Every tab and popup is updated, so switching directly from one open tab to another
            // needs no closeMenu first.
            popupMenuViews.getChildAt(i).setVisibility(selected ? VISIBLE : GONE);
        }
        popupMenuViews.setVisibility(VISIBLE);
        maskView.setVisibility(VISIBLE);
        currentTabPosition = position;
    }
}
