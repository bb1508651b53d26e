/*
 * Binds search result beans to list rows in one of two layouts, chosen by whether the member state
 * is "0". Both layouts fill the same ViewHolder fields from different view ids, so all binding
 * after inflation is shared. The member state also picks the badge and the row background, and the
 * avatar falls back to a placeholder chosen by sex. Both row buttons first save the target user's
 * nickname, avatar and id for chat, then open either the gift purchase screen or the chat screen.
 */
package cn.evlarel.czlovestory.adapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.other.BuyGiftActivity;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.bean.SearchBean;
import cn.evlarel.czlovestory.easeui.ChatActivity;
import cn.evlarel.czlovestory.easeui.UserInfoCacheSvc;
import cn.evlarel.czlovestory.view.DrawableCenterTextView;
import cn.evlarel.vrich.customshapeimageview.CircleImageView;

import com.ab.activity.AbActivity;

/**
 * 首页搜索
 */
@SuppressLint("InflateParams")
public class SearchListAdp extends AdapterBase<SearchBean> {

	/**
	 * Context used to start the gift and chat activities from button clicks.
	 */
	private AbActivity mActivity;
	/**
	 * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
	 * 1.
	 */
	public static final int FIRST_ITEM = 0;
	public static final int SENCOND_ITEM = 1;
	private int memberState;

	public SearchListAdp(AbActivity mActivity) {
		super();
		this.mActivity = mActivity;
	}

	/**
	 * 为了让同一个列表里有不同样式的布局，要重载ViewTypeCount函数，还有getItemViewType函数
	 */
	@Override
	public int getItemViewType(int position) {
		// State "0" maps to FIRST_ITEM and the item_main_search_list2 layout, and any other state
		// maps to SENCOND_ITEM, so the list only hands back a recycled view of the same layout.
		return getListData().get(position).getMemberState().equals("0") ? FIRST_ITEM
				: SENCOND_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct values getItemViewType can return.
		return 2;
	}

	@Override
	protected void onReachBottom() {
	}

	@Override
	public int getCount() {
		return getListData().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The type picks which layout and which set of view ids fill the holder; the holder
			// fields are the same either way.
			if (getItemViewType(position) == FIRST_ITEM) {
				convertView = Global.mInflater.inflate(
						R.layout.item_main_search_list2, null);

				holder.img_logo = (CircleImageView) convertView
						.findViewById(R.id.img_item2_logo);
				holder.img_search_member = (ImageView) convertView
						.findViewById(R.id.img_item2_member);
				holder.img_realName = (ImageView) convertView
						.findViewById(R.id.img_item2_realName);
				holder.tv_nickname = (TextView) convertView
						.findViewById(R.id.tv_item2_nickname);
				holder.tv_about = (TextView) convertView
						.findViewById(R.id.tv_item2_about);
				holder.tv_type1 = (TextView) convertView
						.findViewById(R.id.tv_item2_type1);
				holder.tv_type2 = (TextView) convertView
						.findViewById(R.id.tv_item2_type2);
				holder.tv_type3 = (TextView) convertView
						.findViewById(R.id.tv_item2_type3);
				holder.btn_chat = (DrawableCenterTextView) convertView
						.findViewById(R.id.btn_item2_chat);
				holder.btn_hello = (DrawableCenterTextView) convertView
						.findViewById(R.id.btn_item2_hello);
				holder.rl_bg = (RelativeLayout) convertView.findViewById(R.id.rl_two);

			} else {
				convertView = Global.mInflater.inflate(
						R.layout.item_main_search_list, null);

				holder.img_logo = (CircleImageView) convertView
						.findViewById(R.id.img_logo);
				holder.img_search_member = (ImageView) convertView
						.findViewById(R.id.img_search_member);
				holder.img_realName = (ImageView) convertView
						.findViewById(R.id.img_search_realName);
				holder.tv_nickname = (TextView) convertView
						.findViewById(R.id.tv_search_nickname);
				holder.tv_about = (TextView) convertView
						.findViewById(R.id.tv_about);
				holder.tv_type1 = (TextView) convertView
						.findViewById(R.id.tv_type1);
				holder.tv_type2 = (TextView) convertView
						.findViewById(R.id.tv_type2);
				holder.tv_type3 = (TextView) convertView
						.findViewById(R.id.tv_type3);
				holder.btn_chat = (DrawableCenterTextView) convertView
						.findViewById(R.id.btn_chat);
				holder.btn_hello = (DrawableCenterTextView) convertView
						.findViewById(R.id.btn_hello);
				holder.rl_bg = (RelativeLayout) convertView
						.findViewById(R.id.rl_one);

			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 下载进来的头像加tag用来判断是不是所点击的那个item对应的对象，从而防止出现头像和预览不对应
		holder.img_logo.setTag(getListData().get(position).getImg());

		// The literal string "null" marks a missing avatar; sex "0" gets the woman placeholder and
		// any other value the man placeholder.
		if (getListData().get(position).getImg().equals("null")) {
			if (getListData().get(position).getSex().equals("0")) {
				holder.img_logo.setImageResource(R.drawable.image_error_woman);
			} else {
				holder.img_logo.setImageResource(R.drawable.image_error_man);
			}
		} else if (holder.img_logo.getTag() != null
				&& holder.img_logo.getTag().equals(
						getListData().get(position).getImg())) {
			 mApplication.getLoader().display(holder.img_logo,getListData().get(position).getImg());
			}

		// The member state must be a numeric string here, or Integer.valueOf throws
		// NumberFormatException.
		memberState = Integer.valueOf(getListData().get(position).getMemberState());

		if (memberState == 0) {// 普通会员
			holder.img_search_member.setVisibility(View.GONE);
		} else if (memberState < 5) {// 黄金会员
			holder.img_search_member.setVisibility(View.VISIBLE);
			holder.img_search_member.setImageResource(R.drawable.bg_member_gold);
			holder.rl_bg.setBackgroundResource(R.drawable.bg_searchlist_gold);
		} else {// 钻石会员
			holder.img_search_member.setVisibility(View.VISIBLE);
			holder.img_search_member
					.setImageResource(R.drawable.bg_member_diamond);
			holder.rl_bg.setBackgroundResource(R.drawable.bg_searchlist_diamond);
		}

		// 是否实名认证
		if (getListData().get(position).getRealName().equals("0")) {// 未认证
			holder.img_realName.setVisibility(View.GONE);
		} else {
			holder.img_realName.setVisibility(View.VISIBLE);
		}

		// Empty or null text is cleared rather than skipped, so a recycled row does not keep the
		// previous user's text.
		if (!TextUtils.isEmpty(getListData().get(position).getNickname())) {
			holder.tv_nickname.setText(getListData().get(position)
					.getNickname());
		} else {
			holder.tv_nickname.setText("");
		}
		if (!TextUtils.isEmpty(getListData().get(position).getAbout())) {
			holder.tv_about.setText(getListData().get(position).getAbout());
		} else {
			holder.tv_about.setText("");
		}
		// Empty tags are set INVISIBLE, which keeps their space so the other tags stay in place.
		if (!TextUtils.isEmpty(getListData().get(position).getType1())) {
			holder.tv_type1.setVisibility(View.VISIBLE);
			holder.tv_type1.setText(getListData().get(position).getType1());
		} else {
			holder.tv_type1.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(getListData().get(position).getType2())) {
			holder.tv_type2.setVisibility(View.VISIBLE);
			holder.tv_type2.setText(getListData().get(position).getType2());
		} else {
			holder.tv_type2.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(getListData().get(position).getType3())) {
			holder.tv_type3.setVisibility(View.VISIBLE);
			holder.tv_type3.setText(getListData().get(position).getType3());
		} else {
			holder.tv_type3.setVisibility(View.INVISIBLE);
		}

		// 设置按钮监听
		holder.btn_chat.setOnClickListener(new mButtonListener(position));
		holder.btn_hello.setOnClickListener(new mButtonListener(position));

		return convertView;
	}

	/**
	 * 列表页面实体类
	 */
	public static class ViewHolder {
		CircleImageView img_logo; // 头像
		ImageView img_search_member;// 会员标志
		ImageView img_realName;// 认证标志
		TextView tv_nickname;
		TextView tv_about;
		TextView tv_type1;
		TextView tv_type2;
		TextView tv_type3;
		DrawableCenterTextView btn_hello;// 发起私聊
		DrawableCenterTextView btn_chat;// 购买礼物
		RelativeLayout rl_bg;
	}

	/**
	 * 列表项按钮的点击监听，按所点按钮跳转到购买礼物或私聊页面
	 */
	class mButtonListener implements View.OnClickListener {
		/**
		 * The list position of the row this button belongs to, read again at click time.
		 */
		private int position;
		public mButtonListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			
			// The mobile number serves as the chat user name and as the preference key that maps
			// to the target user id.
			String username =getListData().get(position).getMobile();
			String nickname = getListData().get(position).getNickname();
			String avatar = getListData().get(position).getImg();
			String toUserId = getListData().get(position).getToUserId();
			
//			创建聊天用户信息，并且保存好对应用户的头像链接
			UserInfoCacheSvc.createOrUpdate(username, nickname, avatar);
			// Stores the toUserId under the username, so later lookups by chat user name can find
			// the target id.
			SharedPrefsUtil.putValue(Global.mContext, username, toUserId);
			
			Bundle bundle = new Bundle();
			bundle.putString("nickname", nickname);
			bundle.putString("userId", username);
			bundle.putString("toUserId", toUserId);
			
			// Each layout has its own button ids, so four cases cover both: both chat ids open
			// BuyGiftActivity and both hello ids open ChatActivity, each with the same nickname,
			// userId and toUserId bundle.
			switch (v.getId()) {
			case R.id.btn_item2_chat:// 购买礼物
				CommonUtil.gotoActivityWithData(mActivity, BuyGiftActivity.class, bundle, false);
				break;

			case R.id.btn_item2_hello:// 发起私聊
				CommonUtil.gotoActivityWithData(mActivity, ChatActivity.class, bundle, false);
				break;
				
			case R.id.btn_chat:// 购买礼物
				CommonUtil.gotoActivityWithData(mActivity, BuyGiftActivity.class, bundle, false);
				break;

			case R.id.btn_hello:// 发起私聊
				CommonUtil.gotoActivityWithData(mActivity, ChatActivity.class, bundle, false);
				break;
			default:
				break;
			}
		}

	}
}
