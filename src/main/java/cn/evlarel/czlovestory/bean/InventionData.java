/*
 * Holds three independent lists, each returned by reference, so a caller that changes one changes
 * this object. Extends AbResult, so a parsed response also carries the fields that class declares.
 */
package cn.evlarel.czlovestory.bean;

import com.ab.model.AbResult;

import java.util.ArrayList;

/**
 * The 发现 tab's banner images, text lines and activities, null until set.
 */
public class InventionData extends AbResult {
	private ArrayList<String> imgList;
	private ArrayList<String> textList;
	private ArrayList<InventionBean> inventions;

	public ArrayList<String> getImgList() {
		return imgList;
	}

	public void setImgList(ArrayList<String> imgList) {
		this.imgList = imgList;
	}

	public ArrayList<String> getTextList() {
		return textList;
	}

	public void setTextList(ArrayList<String> textList) {
		this.textList = textList;
	}

	public ArrayList<InventionBean> getInventions() {
		return inventions;
	}

	public void setInventions(ArrayList<InventionBean> inventions) {
		this.inventions = inventions;
	}
}
