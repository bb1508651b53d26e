package cn.evlarel.czlovestory.adapter;

import android.content.Context;

import cn.evlarel.czlovestory.R;

import java.util.List;

/**
 * 注册 - 婚姻状况 (未婚, 离异, 丧偶).
 * One cell per choice. The checked cell (the first until setCheckItem) is filled, the others
 * plain.
 */
public class RegisterTwoGrid2Adp extends RegisterTwoGridAdp {

	public RegisterTwoGrid2Adp(Context context, List<String> list) {
		super(context, list, R.layout.item_reg2_maritalstatus);
	}
}
