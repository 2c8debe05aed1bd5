/*
 * Callbacks for the start and end of a SwipeMenuLayout's menu closing and opening, each given the
 * layout concerned.
 */
package com.lansaTro.swipemenulist.listener;

import com.lansaTro.swipemenulist.SwipeMenuLayout;

/**
 * @aim 监听滑入(开口)闭合菜单界面的监听器
 */
public interface SwipeSwitchListener {
    public void beginMenuClosed(SwipeMenuLayout mLayout);

    public void endMenuClosed(SwipeMenuLayout mLayout);

    public void beginMenuOpened(SwipeMenuLayout mLayout);

    public void endMenuOpened(SwipeMenuLayout mLayout);
}
