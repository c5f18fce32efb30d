package com.calmemex.toymail.cloudapps.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmemex.toymail.cloudapps.listeners.CloudAppListener;

/**
 * Base view holder for the cloud app list items.
 */

public abstract class BaseCloudAppHolder<T> extends RecyclerView.ViewHolder {
  /**
   * Subclasses cast the listener to the type they need, so callers must pass a matching
   * implementation or binding fails with ClassCastException.
   */
  public BaseCloudAppHolder(View itemView) {
    super(itemView);
  }

  /**
   * Binds an object to the item.
   * @param t The object that will be bound to the ViewHolder
   * @param cloudAppListener The listener to pass to the binding
   * @param volume The value passed to the binding
   */
  public abstract void bind(T t, final CloudAppListener cloudAppListener, String volume);
}
