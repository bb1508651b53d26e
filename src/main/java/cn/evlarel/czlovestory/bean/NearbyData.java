/*
 * Extends AbResult with a NearbyBean list held by reference; getNearbyAll returns null before any
 * set.
 */
package cn.evlarel.czlovestory.bean;

import com.ab.model.AbResult;

import java.util.List;

public class NearbyData extends AbResult{
	private List<NearbyBean> nearbyAll;

	public List<NearbyBean> getNearbyAll() {
		return nearbyAll;
	}

	public void setNearbyAll(List<NearbyBean> nearbyAll) {
		this.nearbyAll = nearbyAll;
	}
	
	
}
