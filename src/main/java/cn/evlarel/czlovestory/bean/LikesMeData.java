package cn.evlarel.czlovestory.bean;

import com.ab.model.AbResult;

import java.util.ArrayList;

public class LikesMeData extends AbResult{
	/**
	 * Null until set; changes through the getter affect this object.
	 */
	private ArrayList<LikesMeBean> likesMeAll;

	public ArrayList<LikesMeBean> getLikesMeAll() {
		return likesMeAll;
	}

	public void setLikesMeAll(ArrayList<LikesMeBean> likesMeAll) {
		this.likesMeAll = likesMeAll;
	}
	
	
}
