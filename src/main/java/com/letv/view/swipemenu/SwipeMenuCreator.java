/*
 * Callback interface whose create method receives a SwipeMenu to fill.
 */
package com.letv.view.swipemenu;

/**
 * 一个对象的创建者接口
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
