// Stand-in for EaseUI's EaseCustomChatRowProvider: supplies custom message rows to the chat
// list. This app supplies none (its ChatFragment returns null), so it declares nothing.
package com.hyphenate.easeui.widget.chatrow;

public interface EaseCustomChatRowProvider {
}
