/*
 * Plain holder of one person's three string fields, with no checks; each stays null until set.
 */
package cn.evlarel.czlovestory.bean;

/**
 * 我喜欢的人: one person.
 */
public class FavoriteBean {
	private String toUserId;
	private String name;
	private String img;

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
