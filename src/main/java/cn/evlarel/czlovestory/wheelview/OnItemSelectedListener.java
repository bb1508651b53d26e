/*
 * Receives the index of the item left in the middle.
 */
package cn.evlarel.czlovestory.wheelview;

/**
 * 滚轮停下时回调停在中间的项
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
