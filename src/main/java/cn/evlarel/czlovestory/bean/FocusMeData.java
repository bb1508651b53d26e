package cn.evlarel.czlovestory.bean;

import com.ab.model.AbResult;

import java.util.ArrayList;

public class FocusMeData extends AbResult{

	/**
	 * Null until set; the getter returns the stored list itself.
	 */
	private ArrayList<FocusMeBean> focusMeAll;

	public ArrayList<FocusMeBean> getFocusMeAll() {
		return focusMeAll;
	}

	public void setFocusMeAll(ArrayList<FocusMeBean> focusMeAll) {
		this.focusMeAll = focusMeAll;
	}
	
	
}
