/*
 * Callback contract that reports a SwipeMenuLayout and a float fraction at the start and end of a
 * menu swipe.
 */
package com.lansaTro.swipemenulist.listener;

import com.lansaTro.swipemenulist.SwipeMenuLayout;

public interface SwipeFractionListener {

    public void beginMenuSwipeFraction(SwipeMenuLayout mLayout, float fraction);

    public void endMenuSwipeFraction(SwipeMenuLayout mLayout, float fraction);

}
