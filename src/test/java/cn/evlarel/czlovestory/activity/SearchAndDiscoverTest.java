/*
 * Drives the Search, Message and Discover tabs of the main screen, and the screens showing who
 * visited or likes the user, against the stub server that AppTestBase provides. Each test first
 * fills the server with people built by person and woman, then logs in and opens a tab through
 * tab. It then drives the screens with clicks, drags and pull-to-refresh calls, and waits for the
 * server's replies with waitFor. Started screens are read back with opened or built by hand from
 * their intents, because only the tab host's own children are created. The drop-down menus ignore
 * a second tap within half a second, so taps in a row are spaced by a sleep.
 */
package cn.evlarel.czlovestory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.evlarel.czlovestory.AppTestBase;
import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.other.BuyGiftActivity;
import cn.evlarel.czlovestory.activity.other.DetailInfoActivity;
import cn.evlarel.czlovestory.activity.other.EachOtherActivity;
import cn.evlarel.czlovestory.activity.other.FavoriteActivity;
import cn.evlarel.czlovestory.activity.other.FocusMeActivity;
import cn.evlarel.czlovestory.activity.other.LikesMeActivity;
import cn.evlarel.czlovestory.activity.other.OpenMember;
import cn.evlarel.czlovestory.activity.other.ProjectActivity;
import cn.evlarel.czlovestory.activity.other.SearchConditionsActivity;
import cn.evlarel.czlovestory.adapter.AdapterBase;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.bean.SearchBean;
import cn.evlarel.czlovestory.easeui.ChatActivity;

import com.ab.view.pullview.AbPullToRefreshView;
import com.efor18.rangeseekbar.RangeSeekBar;

import stubs.server.Replies;

/** The Search, Discover and Message tabs, and who likes or visited me, against the stub server. */
public class SearchAndDiscoverTest extends AppTestBase {

    /**
     * Counter that gives every person a distinct mobile: the first call gets suffix "0000", the
     * next "0001". It is static and only ever incremented, so mobiles stay distinct across all
     * tests run in the same JVM.
     */
    private static int nextMobile = 0;

    /**
     * Clears the server's users, likes and visits before each test, so counts such as "everyone"
     * cover only the people the test itself creates.
     */
    @Before
    public void emptyServer() {
        server.users.clear();
        server.likes.clear();
        server.visits.clear();
    }

    /** Someone with a nickname, a sex ("0" woman, "1" man) and a membership ("0" none, "1", "2"). */
    private static Map<String, Object> person(String nickName, String sex, String member) {
        // Mobile is "1380000" plus the counter padded to four digits. Every person gets the same
        // hashed password.
        Map<String, Object> user = server.newUser("1380000" + String.format("%04d", nextMobile++), CommonUtil.md5("123456"));
        user.put("nickName", nickName);
        user.put("sex", sex);
        user.put("memberService", member);
        return user;
    }

    /** A woman with a whole profile (income "4000-6000", 本科, 165cm) living in 武进区. */
    private static Map<String, Object> woman(String nickName, int age) {
        // Map.of takes at most ten pairs, so a longer profile needs Map.ofEntries. The age is the
        // only field that varies between women, so a test that relies on order or ranges sets the
        // age itself.
        Map<String, Object> her = person(nickName, "0", "0");
        her.putAll(Map.of("age", age, "height", "165", "education", "5", "income", "4000-6000",
                "residence", "江苏省 常州市 武进区", "marital", "0", "hasHouse", "1", "hasChild", "2"));
        return her;
    }

    private static Map<String, Object> named(String nickName) {
        // Returns the first matching user the stream meets, and throws NoSuchElementException when
        // nobody has that nickname.
        return server.users.values().stream().filter(u -> nickName.equals(u.get("nickName"))).findFirst().get();
    }

    /** Logs me in, starts the main screen and shows its tab n, which holds cls. */
    private static <T extends Activity> T tab(Map<String, Object> me, int n, Class<T> cls) {
        // The login is stored before MainActivity starts, so the tabs load as that user.
        storeLogin((String) me.get("id"), (String) me.get("nickName"));
        MainActivity main = start(MainActivity.class);
        main.getTabHost().setCurrentTab(n);
        // The tab's content is the child activity of the local activity manager. The cast fails if
        // tab n holds another class: in these tests tab 1 is Search, 2 Message and 3 Discover.
        return cls.cast(main.getLocalActivityManager().getCurrentActivity());
    }

    /** The screen `from` just started (not started here). */
    private static Intent opened(Activity from, Class<?> expected) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started screen
        // can be checked only once. If nothing was started it returns null and the next line
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Row i as the list shows it. */
    private static View row(ListView list, int i) {
        // The adapter builds a fresh row view here rather than returning the one on screen. Its
        // buttons still run the adapter's own listeners.
        return list.getAdapter().getView(i, null, list);
    }

    private static String nick(ListView list, int i) {
        // Reads the row's data from the adapter's backing list rather than from a view. This works
        // only while the list's adapter is an AdapterBase holding SearchBean items.
        return ((SearchBean) ((AdapterBase<?>) list.getAdapter()).getListData().get(i)).getNickname();
    }

    /** A tap on the menu `menu` (0 order, 1 filter) of the search screen, then on its item. */
    private static void pick(SearchActivity search, int menu, int item) throws InterruptedException {
        Thread.sleep(600); // CommonUtil.isFastDoubleClick drops a tap within half a second of the last
        // In the drop-down, child 0 holds the menu tabs at every second index, so menu 1 is child
        // 2. Child 2's own child 2 holds one ListView per menu, indexed by menu.
        ViewGroup dropDown = (ViewGroup) search.findViewById(R.id.id_dropDownMenu);
        ((ViewGroup) dropDown.getChildAt(0)).getChildAt(menu * 2).performClick();
        ListView items = (ListView) ((ViewGroup) ((ViewGroup) dropDown.getChildAt(2)).getChildAt(2)).getChildAt(menu);
        // Passes null as the view, with both position and id equal to item.
        items.performItemClick(null, item, item);
    }

    private static void touch(View view, int action, float x, float y, long time) {
        // The down time is fixed at 0, and only the event time changes between events. The event
        // is recycled after dispatch, because MotionEvent.obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A slow drag across a view, then the animations it starts. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // The move is spread over 1.5 seconds in two equal halves, so the speed at release stays
        // low. For example, a drag from y=200 to y=150 moves to 175 at +500 ms, reaches 150 at
        // +1000 ms and lifts at +1500 ms.
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY, t);
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, t + 500);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY, t + 1000);
        touch(view, MotionEvent.ACTION_UP, toX, toY, t + 1500);
        // Advances the main looper's clock by two seconds, so any scroll or settle animation the
        // drag started runs to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Opens a row of the conditions screen and moves its wheel one entry on, then confirms. */
    private static void wheel(SearchConditionsActivity conditions, int row, float textSp) {
        conditions.findViewById(row).performClick();
        // The row's click shows the popup; the application shadow hands back the newest one.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View loop = popup.findViewById(R.id.loopview_reg3_solo);
        // One wheel entry is taken as 2.2 times the text size in pixels. With a text size of 20 sp
        // and a scaled density of 1, the drag goes from y=200 to y=156, which moves the selection
        // one entry on.
        float item = textSp * loop.getResources().getDisplayMetrics().scaledDensity * 2.2f;
        drag(loop, 50, 200, 50, 200 - item);
        popup.findViewById(R.id.tv_reg3_pop_solo_ok).performClick();
    }

    /** Opens a range row and drags one end of its bar (the lower or the upper) to the middle, then confirms. */
    private static void range(SearchConditionsActivity conditions, int row, boolean lower) {
        conditions.findViewById(row).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup layout = (ViewGroup) popup.findViewById(R.id.layout);
        // The range bar is the layout's last child.
        RangeSeekBar<?> bar = (RangeSeekBar<?>) layout.getChildAt(layout.getChildCount() - 1);
        // Idling lets the popup lay out first; without it the bar's width is still 0 and both drag
        // ends land on x=0.
        shadowOf(Looper.getMainLooper()).idle();
        // Starts one pixel inside the chosen end: with a width of 400, the upper thumb is dragged
        // from x=399 to x=200.
        drag(bar, lower ? 1 : bar.getWidth() - 1, 10, bar.getWidth() / 2f, 10);
        popup.findViewById(R.id.tv_reg3_pop_twice_ok).performClick();
    }

    @Test
    public void searchPagesOrdersFiltersAndOpensRows() throws Exception {
        // The user is a male member, searching 25 women aged 21 to 45, plus one man who must never
        // appear.
        Map<String, Object> me = person("阿强", "1", "1");
        for (int i = 1; i <= 25; i++) {
            woman("女" + i, 20 + i);
        }
        named("女3").put("isRealName", 1);
        named("女7").put("memberService", "1");
        named("女8").put("memberService", "2");
        person("阿明", "1", "0");

        SearchActivity search = tab(me, 1, SearchActivity.class);
        ListView list = (ListView) search.findViewById(R.id.search_mListView);
        // The first page holds 20 of the 25 women.
        waitFor("the first page", () -> list.getAdapter().getCount() == 20);
        // The membership reaches the preferences through the server's reply. The sort order is
        // checked only after that.
        waitFor("the membership", () -> "1".equals(SharedPrefsUtil.getValue(Global.mContext, "memberService", "")));
        // Members first, then real names, then the newest; men are not shown to a man.
        assertEquals(Arrays.asList("女8", "女7", "女3", "女25"), Arrays.asList(nick(list, 0), nick(list, 1), nick(list, 2), nick(list, 3)));
        View first = row(list, 0);
        // 女8 is 20 + 8 = 28 years old. Her line is built from age, height, education and income.
        assertEquals("28岁/165厘米/本科/4000-6000元", text(first, R.id.tv_about));
        assertEquals("江苏省 常州市 武进区", text(first, R.id.tv_type1));
        assertEquals(View.VISIBLE, first.findViewById(R.id.img_search_member).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.img_item2_realName).getVisibility());
        // Row 3 holds 女25, who has no real-name flag.
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.img_item2_realName).getVisibility());

        AbPullToRefreshView pull = (AbPullToRefreshView) search.findViewById(R.id.search_mPullRefreshView);
        // footerLoading asks for the next page, which adds the last 5 women. A third page is empty
        // and only raises a toast. headerRefreshing reloads from page one, so the list drops back
        // to 20.
        pull.footerLoading();
        waitFor("the second page", () -> list.getAdapter().getCount() == 25);
        pull.footerLoading();
        waitFor("the end", () -> ShadowToast.showedToast("没有更多数据"));
        pull.headerRefreshing();
        waitFor("the first page again", () -> list.getAdapter().getCount() == 20);

        pick(search, 0, 1); // 最新加入
        // After the order change, the newest women, with the highest numbers, come first.
        waitFor("the newest first", () -> nick(list, 0).equals("女25") && nick(list, 1).equals("女24"));
        pick(search, 1, 1); // 实名会员
        waitFor("the real names only", () -> list.getAdapter().getCount() == 1 && nick(list, 0).equals("女3"));

        Map<String, Object> her = named("女3");
        // The women with the real-name flag are the only rows left, so row 0 is 女3 in each of the
        // three checks that follow.
        list.performItemClick(null, 0, 0);
        assertEquals(her.get("id"), opened(search, DetailInfoActivity.class).getStringExtra("toUserId"));
        View herRow = row(list, 0);
        // The chat button opens the gift purchase screen with her id. The hello button opens the
        // chat screen, which takes her mobile as its user id.
        herRow.findViewById(R.id.btn_item2_chat).performClick();
        assertEquals(her.get("id"), opened(search, BuyGiftActivity.class).getStringExtra("toUserId"));
        herRow.findViewById(R.id.btn_item2_hello).performClick();
        assertEquals(her.get("mobile"), opened(search, ChatActivity.class).getStringExtra("userId"));
    }

    @Test
    public void nonMemberFindsNobodyAndIsOfferedMembershipForFilters() throws Exception {
        // A man without membership, with only another man on the server, so the search finds
        // nobody.
        Map<String, Object> me = person("阿强", "1", "0");
        person("阿明", "1", "0");
        SearchActivity search = tab(me, 1, SearchActivity.class);
        waitFor("the empty result", () -> ShadowToast.showedToast("获取不到数据，请修改搜索条件后重试。"));
        waitFor("the membership", () -> "0".equals(SharedPrefsUtil.getValue(Global.mContext, "memberService", "")));

        // This filter is for members, so for this user it shows the membership popup instead of
        // searching. Its button closes the popup and opens OpenMember.
        pick(search, 1, 4); // 在线会员
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.bt_searchpopwin_next).performClick();
        assertFalse(popup.isShowing());
        opened(search, OpenMember.class);
    }

    @Test
    public void conditionsShowOnlyTheMatchingUsers() throws Exception {
        Map<String, Object> me = person("阿强", "1", "0");
        // 合适 is the reference woman. Each other woman differs from her in one field that one of
        // the conditions set below rules out: residence, age, income, house or education.
        woman("合适", 30);
        woman("无锡", 30).put("residence", "江苏省 无锡市");
        woman("年长", 60);
        woman("高收入", 30).put("income", "9000- 15000");
        woman("无房", 30).put("hasHouse", "2");
        woman("中专", 30).put("education", "2");
        SearchActivity search = tab(me, 1, SearchActivity.class);
        ListView list = (ListView) search.findViewById(R.id.search_mListView);
        waitFor("everyone", () -> list.getAdapter().getCount() == 6);

        SearchConditionsActivity conditions = conditions(search);
        // Moving the residence wheel one entry on, at 20 sp, lands on the district all the women
        // except 无锡 share.
        wheel(conditions, R.id.ll_sc_item1, 20);
        assertEquals("江苏省 常州市 武进区", text(conditions.getWindow().getDecorView(), R.id.tv_sc_wantResidence));
        wheel(conditions, R.id.ll_sc_item4, 22);
        // The income label keeps a leading space, which the assertion has to include.
        assertEquals(" 4000-6000", text(conditions.getWindow().getDecorView(), R.id.tv_sc_wantIncome));

        // Dragging the upper age thumb to the middle caps the age at 49, which rules out 年长.
        range(conditions, R.id.ll_sc_item2, false);
        assertEquals("18岁 - 49岁", text(conditions.getWindow().getDecorView(), R.id.tv_sc_wantAge));
        // Dragging the lower education thumb to the middle starts the range at 大专, which rules out
        // 中专.
        range(conditions, R.id.ll_sc_item5, true);
        assertEquals("大专 - 博士", text(conditions.getWindow().getDecorView(), R.id.tv_sc_wantEducation));

        // Each pair holds a grid id and the cell to tap in it. The sleep before every tap gets
        // past the half-second double-tap guard.
        int[][] grids = {{R.id.gv_sc_wantmarital, 1}, {R.id.gv_sc_wanthouse, 1}, {R.id.gv_sc_wantchild, 2}};
        for (int[] grid : grids) {
            Thread.sleep(600);
            ((GridView) conditions.findViewById(grid[0])).performItemClick(null, grid[1], grid[1]);
        }
        confirm(search, conditions);
        waitFor("the one who matches", () -> list.getAdapter().getCount() == 1 && nick(list, 0).equals("合适"));
    }

    /** The conditions screen that the search's top button opens. */
    private static SearchConditionsActivity conditions(SearchActivity search) {
        // The top bar's right button starts the conditions screen for a result. Robolectric does
        // not create that screen, so it is built here from the queued intent.
        MainActivity.getTopView().getRightBtn().performClick();
        return Robolectric.buildActivity(SearchConditionsActivity.class,
                shadowOf(search).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Confirms the conditions and hands their result back to the search. */
    private static void confirm(SearchActivity search, SearchConditionsActivity conditions) {
        conditions.findViewById(R.id.btn_sc_done).performClick();
        // The done button must finish the screen. The result is then handed to the search by hand,
        // because Robolectric does not deliver it itself.
        assertTrue(conditions.isFinishing());
        shadowOf(search).receiveResult(conditions.getIntent(), shadowOf(conditions).getResultCode(),
                shadowOf(conditions).getResultIntent());
    }

    /** Waits for everyone, searches with the conditions set by `set`, and gives the list. */
    private static ListView searched(Map<String, Object> me, int everyone, Consumer<SearchConditionsActivity> set) {
        SearchActivity search = tab(me, 1, SearchActivity.class);
        ListView list = (ListView) search.findViewById(R.id.search_mListView);
        // Waiting for the unfiltered list first keeps that first load from being mistaken for the
        // filtered result.
        waitFor("everyone", () -> list.getAdapter().getCount() == everyone);
        SearchConditionsActivity conditions = conditions(search);
        set.accept(conditions);
        confirm(search, conditions);
        return list;
    }

    @Test
    public void moreResultsOfAConditionsSearchMeetTheConditions() throws Exception {
        Map<String, Object> me = person("阿强", "1", "0");
        // 22 women live in 新北区 and 3 in 武进区. Conditions left as they open are expected to select
        // 新北区 only, so there are more matches than one page holds.
        for (int i = 1; i <= 22; i++) {
            woman("新北" + i, 30).put("residence", "江苏省 常州市 新北区");
        }
        for (int i = 1; i <= 3; i++) {
            woman("武进" + i, 30);
        }
        ListView list = searched(me, 20, conditions -> { });
        // The count alone would also match the unfiltered first page, so the first row's name is
        // checked as well.
        waitFor("the first page", () -> list.getAdapter().getCount() == 20 && nick(list, 0).startsWith("新北"));
        ((AbPullToRefreshView) list.getParent()).footerLoading();
        waitFor("the second page", () -> list.getAdapter().getCount() == 22);
        for (int i = 0; i < 22; i++) {
            assertTrue(nick(list, i), nick(list, i).startsWith("新北"));
        }
    }

    @Test
    public void untouchedIncomeWheelSearchesTheRangeItShows() throws Exception {
        Map<String, Object> me = person("阿强", "1", "0");
        // Both women live in 新北区, so that only income tells them apart.
        woman("两千", 30).putAll(Map.of("income", "2000-4000", "residence", "江苏省 常州市 新北区"));
        woman("四千", 30).put("residence", "江苏省 常州市 新北区");
        ListView list = searched(me, 2, conditions -> {
            // The income popup is opened and confirmed without moving the wheel. The label then
            // shows 2000-4000, and the search must use that range.
            conditions.findViewById(R.id.ll_sc_item4).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.tv_reg3_pop_solo_ok).performClick();
            assertEquals("2000-4000", text(conditions.getWindow().getDecorView(), R.id.tv_sc_wantIncome));
        });
        waitFor("the one in that range", () -> list.getAdapter().getCount() == 1 && nick(list, 0).equals("两千"));
    }

    @Test
    public void houseSetOnTheProfilePageIsFoundByTheConditions() throws Exception {
        Map<String, Object> me = person("阿强", "1", "0");
        // The house value is set through the server's profile edit page, not straight into the
        // map. This tests that a value saved that way is found by the search.
        String form = "save=1&brithday=1990-01-01&height=165&residence="
                + URLEncoder.encode("江苏省 常州市 新北区", StandardCharsets.UTF_8) + "&hasHouse=";
        for (String house : new String[] {"1", "2"}) {
            Map<String, Object> her = person(house.equals("1") ? "有房" : "无房", "0", "0");
            her.put("education", "5");
            // The reply page must show the posted house value as the selected option.
            String page = MineActivityTest.http(server.url() + "editInfo?toUserId=" + her.get("id"), form + house);
            assertTrue(page, page.contains("<option value=\"" + house + "\" selected=\"selected\">"));
        }
        // The sleep is needed because the grid tap inside searched comes right after the previous
        // taps.
        Thread.sleep(600); // CommonUtil.isFastDoubleClick drops a tap within half a second of the last
        ListView list = searched(me, 2,
                conditions -> ((GridView) conditions.findViewById(R.id.gv_sc_wanthouse)).performItemClick(null, 1, 1));
        waitFor("the owner", () -> list.getAdapter().getCount() == 1 && nick(list, 0).equals("有房"));
    }

    @Test
    public void discoverShowsBannerAndActivitiesAndOpensThem() throws Exception {
        Map<String, Object> me = person("小美", "0", "0");
        InventionActivity discover = tab(me, 3, InventionActivity.class);
        ListView list = (ListView) discover.findViewById(R.id.invention_mListView);
        // Count 3 means the list head plus two rows, so activity rows start at position 1.
        waitFor("the activities", () -> list.getAdapter().getCount() == 3); // the head and two rows
        shadowOf(Looper.getMainLooper()).idle();
        View second = list.getAdapter().getView(2, null, list);
        assertEquals("单身青年读书会", text(second, R.id.tv_title));
        assertEquals("2016-05-08", text(second, R.id.tv_date));

        // The banner's first child is the ViewPager. It shows two pages, and tapping a page opens
        // ProjectActivity with that activity's show link.
        ViewPager banner = (ViewPager) ((ViewGroup) discover.findViewById(R.id.mInventionTagViewPager)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        assertEquals(server.url() + "showActivity?id=1", opened(discover, ProjectActivity.class).getStringExtra("link"));

        list.performItemClick(null, 1, 1);
        Intent project = opened(discover, ProjectActivity.class);
        assertEquals("周末徒步交友", project.getStringExtra("title"));
        // The project screen is built from the intent that the row click queued.
        ProjectActivity page = Robolectric.buildActivity(ProjectActivity.class, project).setup().get();
        String link = shadowOf((WebView) page.findViewById(R.id.project_webView)).getLastLoadedUrl();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                ((WebView) page.findViewById(R.id.project_webView)).getSettings().getMixedContentMode());
        // The page the web view loaded is fetched straight from the stub server to check its
        // content.
        try (InputStream in = new URL(link).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("公园东门"));
        }
        page.findViewById(R.id.iv_project_share).performClick();
        // Item 0 of the share dialog is expected to fail and end with a toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("分享失败啦", ShadowToast.getTextOfLatestToast());

        // Copies the first seeded activity, so that changing its title leaves the seed untouched.
        // The finally block takes the copy out again, so tests that run later see the seed list as
        // it was.
        Map<String, Object> third = new LinkedHashMap<>(server.seeds.get("activity").get(0));
        third.put("title", "新活动");
        server.seeds.get("activity").add(third);
        try {
            ((AbPullToRefreshView) discover.findViewById(R.id.invention_mPullRefreshView)).headerRefreshing();
            waitFor("the new activity", () -> list.getAdapter().getCount() == 4);
        } finally {
            server.seeds.get("activity").remove(third);
        }

        // screens[i] is the screen that buttons[i] must open. The two arrays must stay the same
        // length and in the same order.
        Class<?>[] screens = {FavoriteActivity.class, FocusMeActivity.class, LikesMeActivity.class, EachOtherActivity.class};
        int[] buttons = {R.id.btn_who_i_like, R.id.btn_who_focus_me, R.id.btn_who_likes_me, R.id.btn_like_each_other};
        for (int i = 0; i < buttons.length; i++) {
            discover.findViewById(buttons[i]).performClick();
            opened(discover, screens[i]);
        }
    }

    @Test
    public void discoverKeepsWorkingWhenItsListsAreMissingOrEmpty() throws Exception {
        List<Map<String, Object>> banner = server.seeds.get("otherAdv");
        // Adds the first banner entry a second time, giving three pages. The finally block removes
        // index 2, so the seed shrinks back even if the wait fails.
        banner.add(banner.get(0)); // three pages
        InventionActivity discover = tab(person("小美", "0", "0"), 3, InventionActivity.class);
        ViewPager pages = (ViewPager) ((ViewGroup) discover.findViewById(R.id.mInventionTagViewPager)).getChildAt(0);
        try {
            waitFor("three pages", () -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);
        } finally {
            banner.remove(2);
        }
        ListView list = (ListView) discover.findViewById(R.id.invention_mListView);
        AbPullToRefreshView pull = (AbPullToRefreshView) discover.findViewById(R.id.invention_mPullRefreshView);
        waitFor("the activities", () -> list.getAdapter().getCount() == 3);
        // Each Replies is built with the server, a route name and a reply body. Here both routes
        // get an empty string instead of a list, and the screen must get through that. The wait
        // ends when the activities route has answered once.
        try (Replies ads = new Replies(server, "getOtherAdv", "");
                Replies activities = new Replies(server, "getAllActivity", "")) {
            pull.headerRefreshing();
            waitFor("no activities sent", () -> activities.answers.get() == 1);
        }
        // With empty lists from both routes, the list keeps only its head.
        try (Replies ads = new Replies(server, "getOtherAdv", List.of());
                Replies activities = new Replies(server, "getAllActivity", List.of())) {
            pull.headerRefreshing();
            waitFor("an empty list", () -> list.getAdapter().getCount() == 1); // the head alone
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the banner's turns
    }

    /** Discover's button opens its screen; waits for the count text. */
    private static <T extends Activity> T likesScreen(InventionActivity discover, int button, Class<T> cls, int countId) {
        discover.findViewById(button).performClick();
        // next is expected to hand back the screen the button started. The count text fills in
        // once the server has replied, and the idle after it runs the work that was still posted.
        T screen = next(discover, cls);
        waitFor(cls.getSimpleName() + "'s count", () -> text(screen.getWindow().getDecorView(), countId).length() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void likes(Map<String, Object> from, Map<String, Object> to, String day) {
        // Likes are stored per liker in an insertion-ordered set, so liking the same person twice
        // adds nothing. The day of each like is stored under "liker>liked".
        server.likes.computeIfAbsent((String) from.get("id"), k -> new LinkedHashSet<>()).add((String) to.get("id"));
        server.likeDays.put(from.get("id") + ">" + to.get("id"), day);
    }

    @Test
    public void memberSeesWhoVisitedAndLikesHer() {
        // The user here is a member with membership "2".
        Map<String, Object> me = person("小美", "0", "2");
        Map<String, Object> a = person("阿甲", "1", "0");
        Map<String, Object> b = person("阿乙", "1", "0");
        Map<String, Object> c = person("阿丙", "1", "0");
        // 阿甲 visits twice. The expected count of 2 and the order 阿甲, 阿乙 mean each visitor is shown
        // once, at their first visit.
        server.visits.put((String) me.get("id"), Arrays.asList((String) a.get("id"), (String) b.get("id"), (String) a.get("id")));
        likes(a, me, "2016-05-01");
        likes(b, me, "2016-05-02");
        likes(c, me, "2016-05-02");
        InventionActivity discover = tab(me, 3, InventionActivity.class);

        FocusMeActivity focus = likesScreen(discover, R.id.btn_who_focus_me, FocusMeActivity.class, R.id.tv_focus_openmember1);
        assertEquals("2位会员对你产生兴趣", text(focus.getWindow().getDecorView(), R.id.tv_focus_openmember1));
        assertEquals(View.GONE, focus.findViewById(R.id.rl_focus_openmember).getVisibility());
        View visitors = row((ListView) focus.findViewById(R.id.focus_mListView), 0);
        assertEquals("阿甲", text(visitors, R.id.tv_focus_leftname));
        assertEquals("阿乙", text(visitors, R.id.tv_focus_middlename));
        // Only two visitors fill the row, so its third cell stays invisible.
        assertEquals(View.INVISIBLE, visitors.findViewById(R.id.ll_focus_third).getVisibility());
        visitors.findViewById(R.id.ll_focus_first).performClick();
        assertEquals(a.get("id"), opened(focus, DetailInfoActivity.class).getStringExtra("toUserId"));

        // Likes of two days: all three are counted.
        LikesMeActivity likesMe = likesScreen(discover, R.id.btn_who_likes_me, LikesMeActivity.class, R.id.tv_likesme_openmember1);
        assertEquals("3位会员对你产生兴趣", text(likesMe.getWindow().getDecorView(), R.id.tv_likesme_openmember1));
        View likers = row((ListView) likesMe.findViewById(R.id.likesme_mListView), 0);
        // Expected order: the two likes of the later day first, in the order they were added, then
        // 阿甲's earlier like.
        assertEquals(Arrays.asList("阿乙", "阿丙", "阿甲"), Arrays.asList(text(likers, R.id.tv_likesme_leftname),
                text(likers, R.id.tv_likesme_middlename), text(likers, R.id.tv_likesme_rightname)));

        EachOtherActivity none = likesScreen(discover, R.id.btn_like_each_other, EachOtherActivity.class, R.id.tv_eachother_openmember1);
        assertEquals("0位会员与你相互产生兴趣", text(none.getWindow().getDecorView(), R.id.tv_eachother_openmember1));
        // With no mutual likes, the empty-list notice is visible.
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_eachother_openmember4).getVisibility());

        // Liking 阿丙 back makes the first mutual pair. The screen is opened again, so it loads the
        // new count.
        likes(me, c, "2016-05-03");
        EachOtherActivity each = likesScreen(discover, R.id.btn_like_each_other, EachOtherActivity.class, R.id.tv_eachother_openmember1);
        assertEquals("1位会员与你相互产生兴趣", text(each.getWindow().getDecorView(), R.id.tv_eachother_openmember1));
        View match = row((ListView) each.findViewById(R.id.eachother_mListView), 0);
        assertEquals("阿丙", text(match, R.id.tv_eachother_leftname));
        match.findViewById(R.id.ll_eachother_first).performClick();
        assertEquals(c.get("id"), opened(each, DetailInfoActivity.class).getStringExtra("toUserId"));
    }

    @Test
    public void nonMemberSeesLockedCellsAndTheWayToMembership() {
        Map<String, Object> me = person("小美", "0", "0");
        Map<String, Object> a = person("阿甲", "1", "0");
        server.visits.put((String) me.get("id"), Arrays.asList((String) a.get("id")));
        InventionActivity discover = tab(me, 3, InventionActivity.class);
        FocusMeActivity focus = likesScreen(discover, R.id.btn_who_focus_me, FocusMeActivity.class, R.id.tv_focus_openmember1);
        // For a non-member, the membership banner is visible. Each cell shows a lock image, hides
        // the name and cannot be clicked.
        assertEquals(View.VISIBLE, focus.findViewById(R.id.rl_focus_openmember).getVisibility());
        View cell = row((ListView) focus.findViewById(R.id.focus_mListView), 0);
        assertNotNull(((ImageView) cell.findViewById(R.id.lock_focus_left)).getDrawable());
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.tv_focus_leftname).getVisibility());
        assertFalse(cell.findViewById(R.id.ll_focus_first).isEnabled());
        focus.findViewById(R.id.bt_focus_openmember).performClick();
        opened(focus, OpenMember.class);

        // Removing the user from the server makes the next request fail. The screen must show the
        // server's refusal and close its dialog.
        server.users.remove(me.get("id"));
        discover.findViewById(R.id.btn_who_focus_me).performClick();
        next(discover, FocusMeActivity.class);
        waitFor("the refusal", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void messagesShowOnTheServersReply() {
        MessageActivity messages = tab(person("小美", "0", "0"), 2, MessageActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.mListView);
        // Count 11 means the head row plus ten messages.
        waitFor("the messages", () -> list.getAdapter().getCount() == 11); // the head and ten rows
        assertEquals("爱情助手", text(row(list, 0), R.id.tv_hongniangTitle));
        assertEquals("凹凸曼1", text(row(list, 1), R.id.tv_nickname));
        list.performItemClick(null, 1, 1);
        assertEquals("点击 ： 1", ShadowToast.getTextOfLatestToast());
    }
}
