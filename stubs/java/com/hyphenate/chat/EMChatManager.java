// Stand-in for Hyphenate chat's EMChatManager: no chat server here, so a sent message is only
// kept in memory, in the sender's conversation with the receiver and in the receiver's
// conversation with the sender. Each logged-in chat user sees their own conversations.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

    /** The conversations by their owner's chat id, then by the partner's chat id. */
    private static final Map<String, Map<String, EMConversation>> conversations =
            new HashMap<String, Map<String, EMConversation>>();

    /** The conversations already live in memory; nothing is stored elsewhere to load. */
    public void loadAllConversations() {
    }

    public void sendMessage(EMMessage message) {
        conversation(message.getFrom(), message.getTo()).appendMessage(message);
        conversation(message.getTo(), message.getFrom()).appendMessage(message);
    }

    /** The logged-in user's conversation with a chat id, begun empty when there is none yet. */
    public EMConversation getConversation(String username) {
        return conversation(EMClient.getInstance().getCurrentUser(), username);
    }

    private static EMConversation conversation(String owner, String partner) {
        synchronized (conversations) {
            Map<String, EMConversation> own = conversations.get(owner);
            if (own == null) {
                own = new HashMap<String, EMConversation>();
                conversations.put(owner, own);
            }
            EMConversation conversation = own.get(partner);
            if (conversation == null) {
                conversation = new EMConversation(partner);
                own.put(partner, conversation);
            }
            return conversation;
        }
    }
}
