/*
 * STAND-IN for com.vincentbrison.openlibraries.android.swipelistview.SwipeListViewListener from
 * "android-easy-swipelistview" (Vincent Brison's fork of 47deg's SwipeListView), which was only
 * published as a Sonatype snapshot and is not served by Maven Central. Not the real library: only
 * the callbacks the app uses exist here.
 */
package com.vincentbrison.openlibraries.android.swipelistview;

import android.widget.AbsListView;

public interface SwipeListViewListener {

    /**
     * Called when an item has been opened.
     * @param position list item
     * @param toRight true when it opened toward the right
     */
    void onOpened(int position, boolean toRight);

    /**
     * Called when the list's scroll state changes, with AbsListView.OnScrollListener's states
     * (SCROLL_STATE_TOUCH_SCROLL = 1 when the list starts scrolling under the finger).
     */
    void onScrollStateChanged(AbsListView view, int scrollState);
}
