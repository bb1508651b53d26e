/*
 * Exercises a user's profile screen, the paid photo album reached from it, and the gift shop,
 * against the test server reached through `server`. person and photo put users and photos into the
 * server's maps, and openDetail starts the profile with a signed url and waits for the name to
 * load. priceShown and offer drive the album's and the shop's popups until their price and balance
 * texts are ready. Each test then checks the server's recorded visits, likes, gifts and balances,
 * and the chat conversation kept under her mobile. The static counter in person is never reset, so
 * users created in one run keep distinct mobiles.
 */
package cn.evlarel.czlovestory.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.evlarel.czlovestory.AppTestBase;
import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.MainActivity;
import cn.evlarel.czlovestory.activity.MineActivity;
import cn.evlarel.czlovestory.arcprogress.DonutProgress;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

/** Someone's profile, their photos, gifts sent and received. */
public class DetailInfoActivityTest extends AppTestBase {

    /**
     * Appended to the mobile prefix as four zero-padded digits: the first person gets
     * "13900000000", the next "13900000001".
     */
    private static int nextMobile = 0;

    /** A user with a nickname and 龙豆, logged in on this device when `login`. */
    public static Map<String, Object> person(String nickName, int balance, boolean login) {
        // The tests later read balance back from this map after purchases, so the puts below act
        // on the record the server itself updates.
        Map<String, Object> user = server.newUser("1390000" + String.format("%04d", nextMobile++), CommonUtil.md5("123456"));
        user.put("nickName", nickName);
        user.put("sex", "0");
        user.put("balance", balance);
        // Only the logged-in person is stored as the device's user; the others exist just on the
        // server.
        if (login) {
            storeLogin((String) user.get("id"), nickName);
        }
        return user;
    }

    /** Opens her profile with the extras MetActivity.openDetail gives, and waits for its header. */
    public static DetailInfoActivity openDetail(Map<String, Object> me, Map<String, Object> her) {
        // The TreeMap keeps the two parameters sorted by key for the sign, and the query string
        // below carries the same two values so the sign matches them.
        TreeMap<String, String> tm = new TreeMap<String, String>();
        tm.put("userId", (String) me.get("id"));
        tm.put("toUserId", (String) her.get("id"));
        Bundle bundle = new Bundle();
        bundle.putString("url", Global.serverPath + "detailInfo?userId=" + me.get("id") + "&toUserId=" + her.get("id")
                + "&sign=" + CommonUtil.sortingParams(tm));
        bundle.putString("toUserId", (String) her.get("id"));
        // setup() runs the activity through create, start and resume, so its profile request is
        // already under way when this returns.
        final DetailInfoActivity detail = Robolectric.buildActivity(DetailInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailInfoActivity.class).putExtras(bundle)).setup().get();
        // The header is filled in asynchronously, so matching her nickname means the profile read
        // has finished; for a nickname of "" the wait passes at once.
        waitFor("the profile's header", () -> text(detail, R.id.tv_detail_name).equals(her.get("nickName")));
        return detail;
    }

    /**
     * Throws ClassCastException if the id does not name a TextView.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(PopupWindow pop, int id) {
        return ((TextView) pop.getContentView().findViewById(id)).getText().toString();
    }

    /**
     * Reads the whole response body as UTF-8 and closes the stream even when reading fails;
     * network errors propagate to the test.
     */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The tests rely on the latest popup being the one the previous click just opened.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A photo of hers on the server ("1" approved), with a real picture behind it. */
    static Map<String, Object> photo(Map<String, Object> her, String id, String isThrough) throws Exception {
        // Photos live under the uploads folder in a directory named by her id; Files.copy fails
        // with FileAlreadyExistsException if the same photo id is used twice for her.
        Path dir = Files.createDirectories(server.uploads.resolve((String) her.get("id")));
        Files.copy(Paths.get("stubs/server/Upload/gift/rose.png"), dir.resolve(id + ".png"));
        Map<String, Object> photo = new LinkedHashMap<>();
        photo.put("id", id);
        photo.put("imgPath", id + ".png");
        photo.put("isThrough", isThrough);
        // computeIfAbsent creates her photo list on her first photo.
        server.photos.computeIfAbsent((String) her.get("id"), k -> new ArrayList<>()).add(photo);
        return photo;
    }

    @Test
    public void profileShowsHerRecordsTheVisitLikesAndShares() throws Exception {
        Map<String, Object> me = person("小王", 0, true);
        // Her age 26 lies inside wantAge 20-30, while her height 165 is outside wantHeight
        // 170-180; the test expects this pair to show a progress of 50 below.
        me.put("wantAge", "20-30");
        me.put("wantHeight", "170-180");
        Map<String, Object> her = person("小红", 0, false);
        her.put("age", 26);
        her.put("height", "165");
        her.put("residence", "常州");
        // Expected below to show the bg_member_diamond badge.
        her.put("memberService", "5");
        String meId = (String) me.get("id");
        String herId = (String) her.get("id");

        DetailInfoActivity detail = openDetail(me, her);
        assertEquals("26岁", text(detail, R.id.tv_detail_age));
        assertEquals("常州", text(detail, R.id.tv_detail_residence));
        assertEquals(50, ((DonutProgress) detail.findViewById(R.id.arc_progress)).getProgress());
        assertEquals(R.drawable.bg_member_diamond,
                shadowOf(((ImageView) detail.findViewById(R.id.detail_member)).getDrawable()).getCreatedFromResId());
        // Opening the profile once records exactly one visit, by me, on her.
        assertEquals(Arrays.asList(meId), server.visits.get(herId));
        // Robolectric's WebView does not render, so the loaded url is fetched again to check the
        // page the server builds.
        String page = shadowOf((WebView) detail.findViewById(R.id.detail_webView)).getLastLoadedUrl();
        assertTrue(page.startsWith(Global.serverPath + "detailInfo?"));
        assertTrue(fetch(page).contains("<td>居住地</td><td>常州</td>"));

        // The same button toggles: the first click likes her and relabels it 移除, the second
        // removes her and relabels it 喜欢; both wait on the label because the request is
        // asynchronous.
        detail.findViewById(R.id.mytext2).performClick();
        waitFor("the like", () -> text(detail, R.id.mytext2).equals("移除"));
        assertTrue(server.likes.get(meId).contains(herId));
        detail.findViewById(R.id.mytext2).performClick();
        waitFor("the removal", () -> text(detail, R.id.mytext2).equals("喜欢"));
        // After removal my list still exists on the server but is empty.
        assertTrue(server.likes.get(meId).isEmpty());

        detail.findViewById(R.id.iv_detail_share).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // The share dialog offers four choices; the first ends in the 分享失败啦 toast here.
        assertEquals(4, share.getListView().getCount());
        shadowOf(share).clickOnItem(0);
        assertEquals("分享失败啦", ShadowToast.getTextOfLatestToast());
        assertTrue(fetch(Global.serverPath + "shareWei?userId=" + herId).contains("小红的名片"));
    }

    @Test
    public void profileOfNobodyShowsTheReadErrorAndNoAlbum() {
        Map<String, Object> me = person("小王", 0, true);
        // An id the server does not know, with an empty nickname so openDetail's wait on the
        // header passes without a profile.
        Map<String, Object> gone = new LinkedHashMap<>();
        gone.put("id", "999999");
        gone.put("nickName", "");
        DetailInfoActivity detail = openDetail(me, gone);
        waitFor("the error", () -> "数据读取错误".equals(ShadowToast.getTextOfLatestToast()));
        // With no profile read there are no photos, so the album refuses to open.
        detail.findViewById(R.id.rl_detail_album).performClick();
        assertEquals("Ta还没有上传照片", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.mytext2).performClick(); // 喜欢, with no profile read
        waitFor("the like refused", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passedPhotoIsBoughtThenShownFullSize() throws Exception {
        // A balance of 15 pays for one photo at 10, leaving 5.
        Map<String, Object> me = person("小王", 15, true);
        Map<String, Object> her = person("小红", 0, false);
        photo(her, "p1", "0");
        photo(her, "p2", "0");
        // Both photos start unapproved ("0"); the passImg request approves only p1, so the album
        // below holds one entry.
        assertTrue(fetch(Global.serverPath + "passImg?imgId=p1").contains("审核通过"));
        DetailInfoActivity detail = openDetail(me, her);
        // The thumbnail's lock stays visible until the photo is bought.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.item_detail_imagelock1).getVisibility());

        detail.findViewById(R.id.fl_detail_image1).performClick();
        NetAlbumActivity album = next(detail, NetAlbumActivity.class);
        View row = priceShown(album, "10", "15");
        assertEquals(1, ((ListView) album.findViewById(R.id.mListView_netalbum)).getAdapter().getCount());
        popup().getContentView().findViewById(R.id.btn_netalbum_pay).performClick();
        // Paying is asynchronous; the lock disappearing marks it done, and the balance then drops
        // from 15 to 5.
        waitFor("the photo opened", () -> row.findViewById(R.id.lock_netalbum_left).getVisibility() == View.GONE);
        assertEquals(5, me.get("balance"));

        row.findViewById(R.id.fl_netalbum_first).performClick();
        ImageShower shower = next(album, ImageShower.class);
        // The full-size url points at the picture that photo() copied into her upload directory.
        assertEquals(Global.serverPath + "Upload/" + her.get("id") + "/p1.png", shower.getIntent().getStringExtra("imgUrl"));
        waitFor("the picture", () -> ((ImageView) shower.findViewById(R.id.iv_shower)).getDrawable() != null);
    }

    @Test
    public void photoIsRefusedOnAShortBalance() throws Exception {
        // A balance of 5 is short of the price of 10; the photo is already approved ("1"), so no
        // passImg call is needed.
        Map<String, Object> me = person("小王", 5, true);
        Map<String, Object> her = person("小红", 0, false);
        Map<String, Object> p = photo(her, "p3", "1");
        // The album is started directly with only her id, without going through the profile.
        Bundle bundle = new Bundle();
        bundle.putString("toUserId", (String) her.get("id"));
        NetAlbumActivity album = Robolectric.buildActivity(NetAlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NetAlbumActivity.class).putExtras(bundle)).setup().get();
        View row = priceShown(album, "10", "5");
        popup().getContentView().findViewById(R.id.btn_netalbum_pay).performClick();
        waitFor("the refusal", () -> "龙豆余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, me.get("balance"));
        // A refused purchase leaves the photo's canView list absent or empty.
        assertTrue(p.get("canView") == null || ((List<?>) p.get("canView")).isEmpty());
        assertEquals(View.VISIBLE, row.findViewById(R.id.lock_netalbum_left).getVisibility());
    }

    /** Taps the album's first photo until its offer shows the price and balance; gives the row. */
    private static View priceShown(NetAlbumActivity album, String price, String balance) {
        final ListView list = (ListView) album.findViewById(R.id.mListView_netalbum);
        waitFor("the album", () -> list.getChildCount() > 0);
        final View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lock_netalbum_left).getVisibility());
        waitFor("the offer", () -> {
            row.findViewById(R.id.fl_netalbum_first).performClick();
            PopupWindow pop = popup();
            boolean ready = text(pop, R.id.tv_netalbum_price).equals("花费:" + price + "龙豆")
                    && text(pop, R.id.tv_netalbum_balance).equals("(账户余额" + balance + "龙豆)");
            if (!ready) {
                pop.dismiss();
            }
            return ready;
        });
        assertEquals("浏览\"小红\"的一张照片", text(popup(), R.id.tv_netalbum_name));
        return row;
    }

    @Test
    public void giftIsSentFromTheProfileAndListedInHerGifts() throws Exception {
        // Three roses at 10 each cost 30, so 100 leaves 70.
        Map<String, Object> me = person("小王", 100, true);
        Map<String, Object> her = person("小红", 0, false);
        DetailInfoActivity detail = openDetail(me, her);
        detail.findViewById(R.id.mytext3).performClick();
        BuyGiftActivity shop = next(detail, BuyGiftActivity.class);

        PopupWindow pop = offer(shop, "100");
        assertEquals("件玫瑰", text(pop, R.id.tv_buygift_name));
        assertEquals("给:小红", text(pop, R.id.tv_buygift_touser));
        ((EditText) pop.getContentView().findViewById(R.id.et_buygift_num)).setText("3");
        assertEquals("花费:30龙豆", text(pop, R.id.tv_buygift_price));
        pop.getContentView().findViewById(R.id.item_popupwindows_confirm).performClick();
        waitFor("the gift sent", () -> "赠送礼物成功".equals(ShadowToast.getTextOfLatestToast()));
        // The shop closes itself after a successful gift.
        assertTrue(shop.isFinishing());
        assertEquals(70, me.get("balance"));
        Map<String, Object> sent = server.gifts.get(her.get("id")).get(0);
        assertEquals(Arrays.asList(1, 3, me.get("id")), Arrays.asList(sent.get("giftId"), sent.get("count"), sent.get("from")));
        // The gift is also announced as a chat message in the conversation keyed by her mobile.
        List<EMMessage> chat = EMClient.getInstance().chatManager().getConversation((String) her.get("mobile")).getAllMessages();
        assertEquals("礼物代表我的心~ \n小王送出了3个 玫瑰", chat.get(chat.size() - 1).getText());

        // Logging in as her and opening the fifth tab shows MineActivity, whose third item opens
        // her gift list; the list's page is fetched because the WebView does not render.
        storeLogin((String) her.get("id"), "小红");
        MainActivity main = start(MainActivity.class);
        main.getTabHost().setCurrentTab(4);
        MineActivity mine = (MineActivity) main.getLocalActivityManager().getCurrentActivity();
        mine.findViewById(R.id.ll_my_item3).performClick();
        MyGiftActivity myGift = next(mine, MyGiftActivity.class);
        String page = fetch(shadowOf((WebView) myGift.findViewById(R.id.mygift_webView)).getLastLoadedUrl());
        assertTrue(page, page.contains("玫瑰 × 3<br/>来自 小王"));
    }

    @Test
    public void giftIsRefusedWithoutACountAndOnAShortBalanceAndNotAnnounced() {
        Map<String, Object> me = person("小王", 5, true);
        Map<String, Object> her = person("小红", 0, false);
        Bundle bundle = new Bundle();
        bundle.putString("nickname", "小红");
        // The chat conversation is keyed by her mobile, so it is passed under userId.
        bundle.putString("userId", (String) her.get("mobile"));
        bundle.putString("toUserId", (String) her.get("id"));
        BuyGiftActivity shop = Robolectric.buildActivity(BuyGiftActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BuyGiftActivity.class).putExtras(bundle)).setup().get();

        // The message count is captured here and compared at the end to show that no refusal was
        // announced.
        List<EMMessage> chat = EMClient.getInstance().chatManager().getConversation((String) her.get("mobile")).getAllMessages();
        PopupWindow pop = offer(shop, "5");
        ((EditText) pop.getContentView().findViewById(R.id.et_buygift_num)).setText("");
        assertEquals("花费:0龙豆", text(pop, R.id.tv_buygift_price));
        pop.getContentView().findViewById(R.id.item_popupwindows_confirm).performClick();
        waitFor("no count refused", () -> "请输入礼物数量".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh popup whose count is left unedited asks for at least 10 against a balance of 5,
        // so the server refuses it.
        offer(shop, "5").getContentView().findViewById(R.id.item_popupwindows_confirm).performClick();
        waitFor("short balance refused", () -> "龙豆余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, me.get("balance"));
        // Neither refusal creates a gift list for her or changes my balance.
        assertEquals(null, server.gifts.get(her.get("id")));
        assertEquals(chat.size(), EMClient.getInstance().chatManager().getConversation((String) her.get("mobile")).getAllMessages().size());
        // Unlike a success, a refusal leaves the shop open.
        assertTrue(!shop.isFinishing());
    }

    /** Waits for the shop and the balance, then picks the first gift (玫瑰, 10 龙豆). */
    private static PopupWindow offer(BuyGiftActivity shop, String balance) {
        final ListView list = (ListView) shop.findViewById(R.id.buygift_mListView);
        waitFor("the shop", () -> list.getChildCount() > 0
                && balance.equals(SharedPrefsUtil.getValue(Global.mContext, "balance", "")));
        assertEquals(2, list.getAdapter().getCount());
        list.getChildAt(0).findViewById(R.id.ll_buygift_first).performClick();
        PopupWindow pop = popup();
        assertEquals("(账户余额" + balance + "龙豆)", text(pop, R.id.tv_buygift_balance));
        return pop;
    }
}
