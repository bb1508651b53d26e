package cn.evlarel.czlovestory.bean;

import com.ab.model.AbResult;

import java.util.ArrayList;

/**
 * The gift shop's gifts, null until set.
 */
public class BuyGiftData extends AbResult {
	private ArrayList<GiftBean> gifts;

	public ArrayList<GiftBean> getGifts() {
		return gifts;
	}

	public void setGifts(ArrayList<GiftBean> gifts) {
		this.gifts = gifts;
	}
}
