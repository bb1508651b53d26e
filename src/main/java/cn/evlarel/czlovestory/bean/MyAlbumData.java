/*
 * Extends AbResult with a list of MyAlbumBean photos, null until setPhotos stores a list
 * reference.
 */
package cn.evlarel.czlovestory.bean;

import com.ab.model.AbResult;

import java.util.List;

public class MyAlbumData extends AbResult {
	private List<MyAlbumBean> photos;

	public List<MyAlbumBean> getPhotos() {
		return photos;
	}

	public void setPhotos(List<MyAlbumBean> photos) {
		this.photos = photos;
	}
}
