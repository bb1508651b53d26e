/*
 * Two-callback contract for reporting that a scrolling view moved down or up.
 */
package cn.evlarel.czlovestory.fab;

/**
 * 滚动方向监听接口
 */
  public interface ScrollDirectionListener {
        void onScrollDown();
        void onScrollUp();
    }
