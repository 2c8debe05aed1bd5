/*
 * Implements both swipe-fraction callbacks with empty bodies, so a subclass can override only the
 * one it needs.
 */
package com.lansaTro.swipemenulist.listener;

import com.lansaTro.swipemenulist.SwipeMenuLayout;

/**
 * 滑动监听器简单实现
 */
public class SimpleSwipeFractionListener implements SwipeFractionListener{

    @Override
    public void beginMenuSwipeFraction(SwipeMenuLayout mLayout, float fraction) {
    }

    @Override
    public void endMenuSwipeFraction(SwipeMenuLayout mLayout, float fraction) {
    }
}
