/*
 * Tests the chat screen that a member opens from another member's detail page. Each test builds
 * two members with DetailInfoActivityTest.person and logs one in with login, which stores the
 * preferences LoginActivity would leave and logs into the chat client. chatFromProfile then opens
 * the partner's detail page and clicks its chat button to reach ChatActivity, and send types into
 * the input box and presses 发送. The first test checks what a sent message carries and where the
 * gift button and the two avatars lead. The second logs in as the partner and checks that the
 * message shows there as received.
 */
package cn.evlarel.czlovestory.easeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import cn.evlarel.czlovestory.AppTestBase;
import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.other.BuyGiftActivity;
import cn.evlarel.czlovestory.activity.other.DetailInfoActivity;
import cn.evlarel.czlovestory.activity.other.DetailInfoActivityTest;
import cn.evlarel.czlovestory.activity.other.ProfileActivity;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

public class ChatActivityTest extends AppTestBase {

    @Test
    public void chatFromTheProfileSendsWithMyCardAndOpensGiftsAndProfiles() {
        Map<String, Object> me = DetailInfoActivityTest.person("小王", 0, true);
        Map<String, Object> her = DetailInfoActivityTest.person("小红", 0, false);
        String herMobile = (String) her.get("mobile");
        // Logging in before the chat opens makes the sent message carry 小王's stored nickname, id
        // and avatar.
        String myAvatar = login(me);
        ChatActivity chat = chatFromProfile(me, her);
        View screen = chat.findViewById(R.id.container);
        // texts lists the visible texts in view order, so the title bar's back text and the
        // partner's nickname come first.
        assertTrue(texts(screen).startsWith("返回\n小红\n"));

        send(chat, "你好");
        // The conversation is keyed by the partner's mobile, which is the chat id, and the message
        // just sent is the last one.
        List<EMMessage> sent = EMClient.getInstance().chatManager().getConversation(herMobile).getAllMessages();
        EMMessage hello = sent.get(sent.size() - 1);
        assertEquals("你好", hello.getText());
        // These three attributes hold the sender's own nickname, user id and the avatar url that
        // login stored, not the partner's.
        assertEquals("小王", hello.getStringAttribute("toChatNickname", null));
        assertEquals(me.get("id"), hello.getStringAttribute("toChatUserId", null));
        assertEquals(myAvatar, hello.getStringAttribute("toChatAvatar", null));

        find(screen, Button.class, "送礼物").performClick();
        BuyGiftActivity shop = next(chat, BuyGiftActivity.class);
        // The shop gets her user id as toUserId and her mobile as userId.
        assertEquals(her.get("id"), shop.getIntent().getStringExtra("toUserId"));
        assertEquals(herMobile, shop.getIntent().getStringExtra("userId"));
        assertEquals("小红", shop.getIntent().getStringExtra("nickname"));

        // find does not search inside ListViews, so with a null text it returns the message list
        // itself.
        ListView list = find(screen, ListView.class, null);
        // The last row is the message just sent. In this sent row the clicked child 1 opens the
        // sender's own ProfileActivity.
        ViewGroup myRow = (ViewGroup) list.getChildAt(list.getChildCount() - 1);
        myRow.getChildAt(1).performClick();
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        // The partner's avatar click is called on the fragment directly, with her chat id.
        ChatFragment fragment = (ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.onAvatarClick(herMobile);
        DetailInfoActivity again = next(chat, DetailInfoActivity.class);
        assertEquals(her.get("id"), again.getIntent().getStringExtra("toUserId"));
    }

    @Test
    public void sentTextShowsAsReceivedInThePartnersChatAndItsAvatarOpensTheSender() {
        Map<String, Object> me = DetailInfoActivityTest.person("小王", 0, true);
        Map<String, Object> her = DetailInfoActivityTest.person("小红", 0, false);
        login(me);
        send(chatFromProfile(me, her), "在吗");

        // Logging in as her replaces the stored login on the same device.
        login(her);
        ChatActivity hers = chatFromProfile(her, me);
        ListView list = find(hers.findViewById(R.id.container), ListView.class, null);
        // There is exactly one row, the message sent above.
        assertEquals(1, list.getChildCount());
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals("在吗", ((TextView) row.getChildAt(1)).getText().toString()); // received: the avatar comes first
        row.getChildAt(0).performClick();
        assertEquals(me.get("id"), next(hers, DetailInfoActivity.class).getIntent().getStringExtra("toUserId"));
    }

    /** Logs the user in on this device as LoginActivity leaves it, chat included; gives the avatar stored. */
    private static String login(Map<String, Object> user) {
        // The avatar url is built from the server path and the user id and is returned so the
        // caller can compare it with the message attribute.
        String avatar = Global.serverPath + "Upload/" + user.get("id") + "/";
        storeLogin((String) user.get("id"), (String) user.get("nickName"));
        SharedPrefsUtil.putValue(Global.mContext, "mobile", (String) user.get("mobile"));
        SharedPrefsUtil.putValue(Global.mContext, "avatar", avatar);
        // Every callback is empty, so nothing here waits on the login's result.
        EMClient.getInstance().login((String) user.get("mobile"), "123456", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        return avatar;
    }

    /** The chat that the chat button of her profile opens. */
    private static ChatActivity chatFromProfile(Map<String, Object> me, Map<String, Object> her) {
        DetailInfoActivity detail = DetailInfoActivityTest.openDetail(me, her);
        detail.findViewById(R.id.mytext1).performClick();
        return next(detail, ChatActivity.class);
    }

    private static void send(ChatActivity chat, String text) {
        View screen = chat.findViewById(R.id.container);
        // The input box is the first EditText whose text is empty.
        find(screen, EditText.class, "").setText(text);
        find(screen, Button.class, "发送").performClick();
    }

    /** The first view of a class under root whose text is `text` (any when null), lists aside. */
    private static <T extends View> T find(View root, Class<T> cls, String text) {
        // When a text is given, root is cast to TextView, so a text may only be passed for
        // TextView classes such as Button and EditText.
        if (cls.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup && !(root instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Gives null when nothing matches, and the callers then fail when they use the result.
        return null;
    }
}
