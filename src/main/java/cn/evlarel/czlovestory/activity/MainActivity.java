/*
 * Builds the tabbed home screen. onCreate stores the title bar in a static field and hands it this
 * activity, then adds five tabs. The tabs' contents are the met, search, message, discovery and
 * mine activities. Tab screens reach the one shared bar through getTopView, as MineActivity does
 * in onResume. The field is assigned before any tab is added.
 */
package cn.evlarel.czlovestory.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.czlsApplication;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.view.TopView;

/**
 * The main screen: the shared title bar over five tabs.
 */
public class MainActivity extends TabActivity {

    /**
     * The field is static so that tab activities, which hold no reference to this activity, can
     * read the bar. It keeps the view of the most recently created MainActivity.
     */
    private static TopView topView;
    private czlsApplication mApplication;

    public static TopView getTopView() {
        return topView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        mApplication = (czlsApplication) getApplication();
        mApplication.addActivity(this);
        topView = (TopView) findViewById(R.id.top_title);
        topView.setActivity(this);
        TabHost tabHost = getTabHost();
        addTab(tabHost, "met", "遇见", R.drawable.tab_first, MetActivity.class);
        addTab(tabHost, "search", "搜索", R.drawable.tab_second, SearchActivity.class);
        addTab(tabHost, "message", "消息", R.drawable.tab_third, MessageActivity.class);
        addTab(tabHost, "invention", "发现", R.drawable.tab_fourth, InventionActivity.class);
        addTab(tabHost, "mine", "我的", R.drawable.tab_fifth, MineActivity.class);
    }

    /**
     * Inflates a fresh indicator for each tab from Global.mInflater and sets its icon and label.
     * It then binds the tag to an Intent that starts the content activity. For example, tag "mine"
     * gets tab_fifth, the label 我的 and MineActivity.
     */
    private void addTab(TabHost tabHost, String tag, String name, int icon, Class<?> content) {
        View indicator = Global.mInflater.inflate(R.layout.layout_tabwidget, null);
        ((ImageView) indicator.findViewById(R.id.img_name)).setImageResource(icon);
        ((TextView) indicator.findViewById(R.id.tv_name)).setText(name);
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, content)));
    }

    @Override
    protected void onDestroy() {
        mApplication.removeActivity(this);
        super.onDestroy();
    }
}
