/*
 * Chat screen built on the EaseUI chat fragment, which registers itself as its own listener. It
 * recolours the title bar, adds a gift entry to the input's extend menu, and stamps the current
 * user's profile fields onto messages passed to onSetMessageAttributes. It also routes avatar taps
 * according to who was tapped. A partner's app userId is read from SharedPreferences, using the
 * chat username as the key.
 */
package cn.evlarel.czlovestory.easeui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.other.BuyGiftActivity;
import cn.evlarel.czlovestory.activity.other.DetailInfoActivity;
import cn.evlarel.czlovestory.activity.other.ProfileActivity;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;

import com.ab.util.AbToastUtil;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.TreeMap;

public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentListener{
	/**
	 * Id passed to registerExtendMenuItem and matched in onExtendMenuItemClick; the two must stay
	 * equal.
	 */
	static final int ITEM_LIWU = 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void setUpView() {
		// 设置聊天Fragment监听listener
		setChatFragmentListener(this);
		super.setUpView();
		
		// The title bar and menu changes run after super.setUpView(), so they are applied on top
		// of the base setup.
		titleBar.setBackgroundColor(getResources().getColor(R.color.llc_red));
		titleBar.setLeftImageResource(R.drawable.icon_back);
        
		//根据自己的需求设置要显示的扩展项
		inputMenu.registerExtendMenuItem("送礼物", R.drawable.icon_chat_liwu, ITEM_LIWU, extendMenuItemClickListener);
	}



	@Override
	public void onBackPressed() {
		// Closes the whole host activity instead of calling the base behaviour.
		getActivity().finish();            
	}

	@Override
	public void onSetMessageAttributes(EMMessage message) {
		// Delegates to setUserInfoAttribute, which writes the current user's nickname, avatar and
		// userId from preferences under the toChat* keys; each value defaults to an empty string.
		setUserInfoAttribute(message);
	}

	@Override
	public void onEnterToChatDetails() {
	}

	@Override
	public void onAvatarClick(String username) {
		
		// "admin" is the support account and only gets a toast. The user's own stored mobile opens
		// their profile, and the current chat partner opens a detail page. Any other name does
		// nothing.
		if(username.equals("admin")){
			AbToastUtil.showToast(Global.mContext, "欲知详情，请登录我们的官网。");// 客服   admin
		}else if(username.equals(SharedPrefsUtil.getValue(Global.mContext, "mobile", ""))){
			CommonUtil.gotoActivity(getActivity(), ProfileActivity.class, false);
		}else if(username.equals(toChatUsername)){// 客户
			String toUserId = SharedPrefsUtil.getValue(Global.mContext, username, "");// 通过环信id获取userId
			String userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");
			// If no userId is stored for this chat username, the tap is ignored.
			if(!toUserId.equals("")){
				// TreeMap keeps keys sorted, so sortingParams always sees toUserId before userId,
				// whatever order they were put in.
				TreeMap<String, String> urlParams = new TreeMap<String, String>();
				urlParams.put("userId", userId);
				urlParams.put("toUserId", toUserId);
				String signParamStr = CommonUtil.sortingParams(urlParams);// 签名字符串
				// The query string lists userId then toUserId and appends the signature computed
				// from the sorted map.
				String url = Global.serverPath+"detailInfo?"+"userId="+userId+"&toUserId="+toUserId+"&sign="+signParamStr;
				
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("toUserId", toUserId);
				CommonUtil.gotoActivityWithData(getActivity(), DetailInfoActivity.class, bundle, false);
			}
		}
		
	}

	@Override
	public boolean onMessageBubbleClick(EMMessage message) {
		//消息框点击事件，这里不做覆盖，如需覆盖，return true
		return false;
	}

	@Override
	public void onMessageBubbleLongClick(EMMessage message) {
		//消息框长按
		
	}

	@Override
	public boolean onExtendMenuItemClick(int itemId, View view) {
		//扩展菜单点击事件，如需覆盖，return true
		switch (itemId) {
		case ITEM_LIWU:
			
			// Gifts go to any partner except the support account. toUserId falls back to an empty
			// string when nothing is stored, and the activity still opens. The userId extra
			// carries the chat username, not the looked-up id.
			if(!toChatUsername.equals("admin")){// admin为客服
				String toUserId = SharedPrefsUtil.getValue(Global.mContext, toChatUsername, "");// 通过环信id获取userId
				String nickname = EaseUserUtils.getUserInfo(toChatUsername).getNick();
				Bundle bundle = new Bundle();
				bundle.putString("nickname", nickname);
				bundle.putString("toUserId", toUserId);
				bundle.putString("userId", toChatUsername);
				CommonUtil.gotoActivityWithData(getActivity(), BuyGiftActivity.class, bundle, false);
			}else{
				AbToastUtil.showToast(Global.mContext, "我们怎么能收你的礼物呢！（严肃脸）");
			}
			
			break;

		default:
			break;
		}
		return false;
	}
	
	@Override
	public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
		//设置自定义的ChatRow提供者，如果不覆盖，则默认使用EaseChatRowProvider
		return null;
	}

	/**
	 * 设置用户信息
	 * @param message
	 */
	private void setUserInfoAttribute(EMMessage message) {
		//扩展消息属性
		message.setAttribute("toChatNickname", SharedPrefsUtil.getValue(Global.mContext, "nickName", ""));// 用户昵称
		message.setAttribute("toChatAvatar", SharedPrefsUtil.getValue(Global.mContext, "avatar", ""));// 头像
		message.setAttribute("toChatUserId", SharedPrefsUtil.getValue(Global.mContext, "userId", ""));// 用户id
	}
}
