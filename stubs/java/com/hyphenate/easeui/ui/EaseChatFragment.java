// Stand-in for EaseUI's EaseChatFragment: the chat screen with the user whose chat id is in the
// "userId" argument, built in code: a title bar (partner's nickname, back), the conversation's
// messages (text and the sender's avatar), the registered extend-menu items, and a text field
// with send. A send creates a text message to the partner, lets the listener's
// onSetMessageAttributes fill it, hands it to the chat manager and shows it. Avatar clicks,
// message clicks and extend-menu clicks go to the EaseChatFragmentListener.
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the chat screen in code and re-reads the partner's conversation from the chat manager
 * after setup, on resume and after each send, then scrolls to the last message. The listener gets
 * attribute, avatar, bubble and extend-menu hooks.
 */
public class EaseChatFragment extends Fragment {

    /** The hooks a chat screen offers its owner. */
    public interface EaseChatFragmentListener {
        /** Called with each message about to be sent, to add attributes. */
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        /** true when the click was handled. */
        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        /** true when the click was handled. */
        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    /** The partner's chat id, from the "userId" argument. */
    protected String toChatUsername;
    protected EaseTitleBar titleBar;
    protected ListView listView;
    protected EaseChatInputMenu inputMenu;
    protected EaseChatFragmentListener chatFragmentListener;

    protected EaseChatInputMenu.EaseChatExtendMenuItemClickListener extendMenuItemClickListener =
            new EaseChatInputMenu.EaseChatExtendMenuItemClickListener() {
                @Override
                public void onClick(int itemId, View view) {
                    if (chatFragmentListener != null) {
                        // The listener's result is ignored and no built-in items exist, unlike
                        // EaseUI, which runs its own camera, picture and location handling when
                        // the listener returns false.
                        chatFragmentListener.onExtendMenuItemClick(itemId, view);
                    }
                }
            };

    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private MessageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        titleBar = new EaseTitleBar(context);
        root.addView(titleBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        listView = new ListView(context);
        root.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        inputMenu = new EaseChatInputMenu(context);
        root.addView(inputMenu, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toChatUsername = getArguments().getString("userId");
        setUpView();
    }

    public void setChatFragmentListener(EaseChatFragmentListener listener) {
        this.chatFragmentListener = listener;
    }

    /**
     * This stub never calls onEnterToChatDetails or onSetCustomChatRowProvider, so a custom row
     * provider changes nothing, unlike EaseUI, which asks the listener for it when setting up the
     * message list.
     */
    protected void setUpView() {
        titleBar.setTitle(EaseUserUtils.getUserInfo(toChatUsername).getNick());
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendTextMessage(content);
            }
        });
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        refreshMessages();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            refreshMessages();
        }
    }

    public void onBackPressed() {
        getActivity().finish();
    }

    protected void sendTextMessage(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        if (chatFragmentListener != null) {
            chatFragmentListener.onSetMessageAttributes(message);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        refreshMessages();
    }

    private void refreshMessages() {
        messages.clear();
        messages.addAll(EMClient.getInstance().chatManager().getConversation(toChatUsername).getAllMessages());
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);
    }

    /** One row per message: the sender's avatar and the text, own messages on the right. */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EMMessage message = messages.get(position);
            Context context = parent.getContext();
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (8 * density);
            boolean mine = message.getFrom() != null
                    && message.getFrom().equals(EMClient.getInstance().getCurrentUser());

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(mine ? Gravity.END : Gravity.START);
            row.setPadding(pad, pad, pad, pad);

            EaseUser sender = EaseUserUtils.getUserInfo(message.getFrom());
            SmartImageView avatar = new SmartImageView(context);
            avatar.setBackgroundColor(Color.LTGRAY);
            avatar.setScaleType(SmartImageView.ScaleType.CENTER_CROP);
            avatar.setContentDescription(sender.getNick());
            avatar.setImageUrl(sender.getAvatar());
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatFragmentListener != null) {
                        chatFragmentListener.onAvatarClick(message.getFrom());
                    }
                }
            });
            int size = (int) (40 * density);
            LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(size, size);

            TextView bubble = new TextView(context);
            bubble.setText(message.getText());
            bubble.setTextColor(Color.BLACK);
            bubble.setBackgroundColor(mine ? Color.rgb(0xC8, 0xE6, 0xC9) : Color.rgb(0xEE, 0xEE, 0xEE));
            bubble.setPadding(pad, pad, pad, pad);
            bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatFragmentListener != null) {
                        // The result is ignored, unlike EaseUI, which falls back to its own
                        // handling of the message row when the listener returns false.
                        chatFragmentListener.onMessageBubbleClick(message);
                    }
                }
            });
            bubble.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatFragmentListener != null) {
                        chatFragmentListener.onMessageBubbleLongClick(message);
                    }
                    return true;
                }
            });
            LinearLayout.LayoutParams bubbleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bubbleParams.leftMargin = pad;
            bubbleParams.rightMargin = pad;

            if (mine) {
                row.addView(bubble, bubbleParams);
                row.addView(avatar, avatarParams);
            } else {
                row.addView(avatar, avatarParams);
                row.addView(bubble, bubbleParams);
            }
            return row;
        }
    }
}
