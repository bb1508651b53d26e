/*
 * Plain holder of one person's four string fields with no checks, each null until set. distance is
 * kept as a String, so this class applies no unit or rounding.
 */
package cn.evlarel.czlovestory.bean;

/**
 * 附近的人: one person, with the distance shown as the server gives it.
 */
public class NearbyBean {
	private String toUserId;
	private String name;
	private String img;
	private String distance;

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

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
