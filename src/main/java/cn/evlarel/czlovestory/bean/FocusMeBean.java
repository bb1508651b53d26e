/*
 * Plain holder of one person's four string fields, filled through setters and read through getters
 * with no checks. Each field stays null until it is set.
 */
package cn.evlarel.czlovestory.bean;

/**
 * 谁关注我: one person. memberService is the viewer's own member state ("0" locks the grid).
 */
public class FocusMeBean {
	private String toUserId;
	private String name;
	private String img;
	private String memberService;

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

	public String getMemberService() {
		return memberService;
	}

	public void setMemberService(String memberService) {
		this.memberService = memberService;
	}
}
