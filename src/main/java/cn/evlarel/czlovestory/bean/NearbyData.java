package cn.evlarel.czlovestory.bean;

import com.ab.model.AbResult;

import java.util.ArrayList;

public class NearbyData extends AbResult{
	/**
	 * Null until set; the getter returns the stored reference as is.
	 */
	private ArrayList<NearbyBean> nearbyAll;

	public ArrayList<NearbyBean> getNearbyAll() {
		return nearbyAll;
	}

	public void setNearbyAll(ArrayList<NearbyBean> nearbyAll) {
		this.nearbyAll = nearbyAll;
	}
	
	
}
