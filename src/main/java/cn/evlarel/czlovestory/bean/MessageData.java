/*
 * Holds two independent lists returned by reference, so a caller that changes one changes this
 * object. It also carries AbResult's fields.
 */
package cn.evlarel.czlovestory.bean;

import com.ab.model.AbResult;

import java.util.ArrayList;

/**
 * The message tab's banner images and rows, null until set.
 */
public class MessageData extends AbResult {
	private ArrayList<String> imgList;
	private ArrayList<MessageBean> messages;

	public ArrayList<String> getImgList() {
		return imgList;
	}

	public void setImgList(ArrayList<String> imgList) {
		this.imgList = imgList;
	}

	public ArrayList<MessageBean> getMessages() {
		return messages;
	}

	public void setMessages(ArrayList<MessageBean> messages) {
		this.messages = messages;
	}
}
