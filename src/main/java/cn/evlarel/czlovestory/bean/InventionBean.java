/*
 * Plain holder of four strings set through setters. title, date and img have getters, which the
 * activity list row reads; link is only set.
 */
package cn.evlarel.czlovestory.bean;

/**
 * 发现: one activity of the list.
 */
public class InventionBean {
	private String title;
	private String date;
	private String img;
	private String link;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
