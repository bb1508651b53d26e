/*
 * Extends AbResult with a LikesMeBean list.
 */
package cn.evlarel.czlovestory.bean;

import com.ab.model.AbResult;

import java.util.List;

public class LikesMeData extends AbResult{
	private List<LikesMeBean> likesMeAll;

	public List<LikesMeBean> getLikesMeAll() {
		return likesMeAll;
	}

	public void setLikesMeAll(List<LikesMeBean> likesMeAll) {
		// Keeps the caller's list itself, so later edits show through.
		this.likesMeAll = likesMeAll;
	}
	
	
}
