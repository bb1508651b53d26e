package cn.evlarel.czlovestory.bean;

/**
 * One gift of the shop: id, name (content), price in 龙豆 and picture.
 */
public class GiftBean {
	private String id;
	private String content;
	private String price;
	private String img;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
