/*
 * Extends AbResult with a FocusMeBean list, typed as List so any List implementation may be set.
 */
package cn.evlarel.czlovestory.bean;

import com.ab.model.AbResult;

import java.util.List;

public class FocusMeData extends AbResult{

	private List<FocusMeBean> focusMeAll;

	public List<FocusMeBean> getFocusMeAll() {
		return focusMeAll;
	}

	public void setFocusMeAll(List<FocusMeBean> focusMeAll) {
		this.focusMeAll = focusMeAll;
	}
	
	
}
