package cn.evlarel.czlovestory.bean;

/**
 * One album photo. id is the list position; imgId is the server's photo id, isThrough the
 * approval state (my album) and canView "1" when the viewer may see it (another's album).
 */
public class MyAlbumBean {
	private int id;
	private String img;
	private String isThrough;
	private String canView;
	private String imgId;

	public void setId(int id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getIsThrough() {
		return isThrough;
	}

	public void setIsThrough(String isThrough) {
		this.isThrough = isThrough;
	}

	public String getCanView() {
		return canView;
	}

	public void setCanView(String canView) {
		this.canView = canView;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}
}
