package cn.evlarel.czlovestory.bean;

import com.ab.model.AbResult;

import java.util.ArrayList;

public class MyAlbumData extends AbResult {
	/**
	 * Null until set; the stored list is shared with the caller.
	 */
	private ArrayList<MyAlbumBean> photos;

	public ArrayList<MyAlbumBean> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<MyAlbumBean> photos) {
		this.photos = photos;
	}
}
