package cn.evlarel.czlovestory.adapter;

import android.content.Context;

import cn.evlarel.czlovestory.R;

import java.util.List;

/**
 * 求偶条件 - 购车.
 * One cell per choice. The checked cell (the first until setCheckItem) is filled, the others
 * plain.
 */
public class RegThreeCarGridAdp extends RegisterTwoGridAdp {

	public RegThreeCarGridAdp(Context context, List<String> list) {
		super(context, list, R.layout.item_reg3_car);
	}
}
