/*
 * Custom card view that inflates card_item into itself and looks up its child views once in the
 * constructor. fillData then copies one CardDataItem into those views: up to three tag labels, a
 * real-name badge, a photo loaded through Universal Image Loader, a name-and-age line and the
 * match value.
 */
package cn.evlarel.czlovestory.cardslide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.base.GsonTools;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

/**
 * 卡片View
 */
@SuppressLint("NewApi")
public class CardItemView extends LinearLayout {

	public ImageView imageView;
	private TextView userNameTv;
	public ImageView cardRealName;
	private TextView taginfoTv_1;
	private TextView taginfoTv_2;
	private TextView taginfoTv_3;
	private TextView matchTv;

	public CardItemView(Context context) {
		this(context, null);
	}

	public CardItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The other two constructors end here. inflate attaches card_item to this layout, so the
	 * findViewById calls below search the card's own children.
	 */
	public CardItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.card_item, this);
		imageView = (ImageView) findViewById(R.id.card_image_view);
		userNameTv = (TextView) findViewById(R.id.card_user_name);
		cardRealName = (ImageView) findViewById(R.id.card_realName);
		taginfoTv_1 = (TextView) findViewById(R.id.card_user_taginfo1);
		taginfoTv_2 = (TextView) findViewById(R.id.card_user_taginfo2);
		taginfoTv_3 = (TextView) findViewById(R.id.card_user_taginfo3);
		matchTv = (TextView) findViewById(R.id.card_match);
	}

	/**
	 * Expects tagInfo and realName to be non-null, because equals is called on them directly. The
	 * same views are reused on each call, so every branch sets visibility explicitly to clear
	 * whatever an earlier item left behind.
	 */
	public void fillData(CardDataItem itemData) {
		if (!itemData.tagInfo.equals("empty")) {// 标签
			JSONArray tagArray = GsonTools.getMetTagInfo(itemData.tagInfo);
			// Slots with no tag stay null. For example, a two-tag array gives {a, b, null};
			// TextUtils.isEmpty treats null as empty, so the third label is hidden.
			String[] tag = new String[3];
			// 最多显示3个标签
			for (int i = 0; i < tagArray.length() && i < tag.length; i++) {
				tag[i] = tagArray.optString(i, "");

			}
			if (!TextUtils.isEmpty(tag[0])) {
				taginfoTv_1.setVisibility(View.VISIBLE);
				taginfoTv_1.setText(tag[0]);
			} else {
				// INVISIBLE rather than GONE keeps the label's space in the layout, so the other
				// labels do not shift.
				taginfoTv_1.setVisibility(View.INVISIBLE);
			}

			if (!TextUtils.isEmpty(tag[1])) {
				taginfoTv_2.setVisibility(View.VISIBLE);
				taginfoTv_2.setText(tag[1]);
			} else {
				taginfoTv_2.setVisibility(View.INVISIBLE);
			}
			if (!TextUtils.isEmpty(tag[2])) {
				taginfoTv_3.setVisibility(View.VISIBLE);
				taginfoTv_3.setText(tag[2]);
			} else {
				taginfoTv_3.setVisibility(View.INVISIBLE);
			}

		} else {

			taginfoTv_1.setVisibility(View.INVISIBLE);
			taginfoTv_2.setVisibility(View.INVISIBLE);
			taginfoTv_3.setVisibility(View.INVISIBLE);

		}

		// Only the exact string "0" hides the badge; any other value, including an empty string,
		// shows it.
		if (itemData.realName.equals("0")) {// 实名
			cardRealName.setVisibility(View.GONE);
		} else {
			cardRealName.setVisibility(View.VISIBLE);
		}

		ImageLoader.getInstance().displayImage(itemData.imagePath, imageView);
		// Joins name and age with a full-width space, then adds the 岁 suffix.
		userNameTv.setText(itemData.userName+"　"+itemData.age+"岁");
		// Appending an empty string turns match into text, so the CharSequence overload of setText
		// is used.
		matchTv.setText(itemData.match+"");
	}

}
