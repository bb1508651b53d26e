/*
 * Extends AbResult with a FavoriteBean list.
 */
package cn.evlarel.czlovestory.bean;

import com.ab.model.AbResult;

import java.util.ArrayList;

public class FavoriteData extends AbResult{

	private ArrayList<FavoriteBean> favoriteAll;

	public ArrayList<FavoriteBean> getFavoriteAll() {
		// Returns the stored list itself, not a copy; null until set.
		return favoriteAll;
	}

	public void setFavoriteAll(ArrayList<FavoriteBean> favoriteAll) {
		this.favoriteAll = favoriteAll;
	}
	
	
}
