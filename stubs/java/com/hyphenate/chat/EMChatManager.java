// Stand-in for Hyphenate chat's EMChatManager: no chat server here, so a sent message is only
// kept in memory, in the conversation with its receiver.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

    private static final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

    /** The conversations already live in memory; nothing is stored elsewhere to load. */
    public void loadAllConversations() {
    }

    public void sendMessage(EMMessage message) {
        getConversation(message.getTo()).appendMessage(message);
    }

    /** The conversation with a chat id, begun empty when there is none yet. */
    public EMConversation getConversation(String username) {
        synchronized (conversations) {
            EMConversation conversation = conversations.get(username);
            if (conversation == null) {
                conversation = new EMConversation(username);
                conversations.put(username, conversation);
            }
            return conversation;
        }
    }
}
