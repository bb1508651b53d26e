/*
 * Holds one user's profile fields as a plain mutable bean with paired getters and setters and no
 * checks; strings start null and id starts 0.
 */
package cn.evlarel.czlovestory.bean;

/**
 * 搜索实体类
 * */
public class SearchBean {
	/**
	 * Primitive int, so an unset id reads as 0 rather than null.
	 */
	private int id;
	private String img;
	private String nickname;
	private String mobile;
	private String sex;
	/**
	 * The tv_about and tv_type fields are exposed as about and type1 to type3, so accessor-based
	 * and field-based mappings see different names; renaming either side changes that mapping.
	 */
	private String tv_about;
	private String tv_type1;
	private String tv_type2;
	private String tv_type3;
	private String residence;
	/**
	 * toUserId is a String while id is an int, so comparing them needs a conversion.
	 */
	private String toUserId;
	private String memberState;
	private String realName;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getImg() {
		return img;
	}
	
	public void setImg(String img) {
		this.img = img;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAbout() {
		return tv_about;
	}

	public void setAbout(String about) {
		this.tv_about = about;
	}

	public String getType1() {
		return tv_type1;
	}

	public void setType1(String type1) {
		this.tv_type1 = type1;
	}

	public String getType2() {
		return tv_type2;
	}

	public void setType2(String type2) {
		this.tv_type2 = type2;
	}

	public String getType3() {
		return tv_type3;
	}

	public void setType3(String type3) {
		this.tv_type3 = type3;
	}

	public String getResidence() {
		return residence;
	}

	public void setResidence(String residence) {
		this.residence = residence;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getMemberState() {
		return memberState;
	}

	public void setMemberState(String memberState) {
		this.memberState = memberState;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}
	
}
