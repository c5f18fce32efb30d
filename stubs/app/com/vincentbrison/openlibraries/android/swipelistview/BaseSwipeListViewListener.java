/*
 * STAND-IN for com.vincentbrison.openlibraries.android.swipelistview.BaseSwipeListViewListener from
 * "android-easy-swipelistview" (not served by Maven Central). Not the real library: an empty
 * implementation of the stand-in SwipeListViewListener, to be overridden where needed.
 */
package com.vincentbrison.openlibraries.android.swipelistview;

import android.widget.AbsListView;

public class BaseSwipeListViewListener implements SwipeListViewListener {

    @Override
    public void onOpened(int position, boolean toRight) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
