/*
 * Pairs an AbResult with a list of EachOtherBean items, read and replaced through one getter and
 * setter.
 */
package cn.evlarel.czlovestory.bean;

import com.ab.model.AbResult;

import java.util.ArrayList;

public class EachOtherData extends AbResult{
	private ArrayList<EachOtherBean> eachOtherAll;

	public ArrayList<EachOtherBean> getEachOtherAll() {
		return eachOtherAll;
	}

	public void setEachOtherAll(ArrayList<EachOtherBean> eachOtherAll) {
		this.eachOtherAll = eachOtherAll;
	}
	
}
