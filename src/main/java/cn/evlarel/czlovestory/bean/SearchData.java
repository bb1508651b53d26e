package cn.evlarel.czlovestory.bean;

import com.ab.model.AbResult;

import java.util.ArrayList;

/**
 * One page of search results, null until set.
 */
public class SearchData extends AbResult {
	private ArrayList<SearchBean> members;

	public ArrayList<SearchBean> getMembers() {
		return members;
	}

	public void setMembers(ArrayList<SearchBean> members) {
		this.members = members;
	}
}
