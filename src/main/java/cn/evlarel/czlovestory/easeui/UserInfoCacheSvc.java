package cn.evlarel.czlovestory.easeui;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache of chat users' nickname and avatar url, keyed by chat id (the user's mobile number).
 * The chat screens read it through EaseUserUtils to show names and avatars. It lives in memory
 * for the run of the app; every screen that opens a chat stores the partner first.
 */
public class UserInfoCacheSvc {

	/** One cached chat user. */
	public static class UserInfo {
		private final String chatId;
		private final String nickName;
		private final String avatarUrl;

		UserInfo(String chatId, String nickName, String avatarUrl) {
			this.chatId = chatId;
			this.nickName = nickName;
			this.avatarUrl = avatarUrl;
		}

		public String getChatId() {
			return chatId;
		}

		public String getNickName() {
			return nickName;
		}

		public String getAvatarUrl() {
			return avatarUrl;
		}
	}

	private static final Map<String, UserInfo> users = new HashMap<String, UserInfo>();

	/** Stores or replaces the nickname and avatar url of a chat id. */
	public static synchronized void createOrUpdate(String chatId, String nickName, String avatarUrl) {
		users.put(chatId, new UserInfo(chatId, nickName, avatarUrl));
	}

	/** The cached user of a chat id, or null when none was stored. */
	public static synchronized UserInfo getUserInfo(String chatId) {
		return users.get(chatId);
	}
}
