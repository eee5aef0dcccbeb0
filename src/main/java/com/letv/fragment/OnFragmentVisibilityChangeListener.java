/*
 * Callback invoked when a fragment becomes visible; it takes no arguments.
 */
package com.letv.fragment;

public interface OnFragmentVisibilityChangeListener {

    void fragmentBecameVisible();
}
