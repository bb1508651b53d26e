/*
 * Plain holder of one row's four string fields, with no checks. Each field stays null until it is
 * set.
 */
package cn.evlarel.czlovestory.bean;

/**
 * 消息列表: one row.
 */
public class MessageBean {
	private String nickname;
	private String about;
	private String date;
	private String img;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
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
}
