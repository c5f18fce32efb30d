/*
 * Binds one row of a kid list to a Kid and a volume string, showing the kid's photo and name and a
 * switch. setKid and setVolume set dirty bits and request a rebind. executeBindings then refreshes
 * the switch state, the icon and the name according to which bits are set. The switch's checked
 * listener is attached on a full pass. It routes toggles back through
 * _internalCallbackOnCheckedChanged, which forwards the current kid, volume and new checked state
 * to the SwitchListener when one is held.
 */
package com.calmemex.toymail.databinding;

import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmemex.toymail.cloudapps.listeners.SwitchListener;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.util.AppletViewUtils;

public class ItemKidDownloadAppletBinding extends android.databinding.ViewDataBinding implements
		android.databinding.generated.callback.OnCheckedChangeListener.Listener {

	private static final android.databinding.ViewDataBinding.IncludedLayouts INCLUDES = null;
	private static final SparseIntArray VIEWS_WITH_IDS = null;
	public final SwitchCompat switchButton;
	public final ImageView photo;
	public final TextView nameText;
	private final RelativeLayout root;
	/**
	 * Created once with source id 1; it forwards check changes to
	 * _internalCallbackOnCheckedChanged.
	 */
	private final CompoundButton.OnCheckedChangeListener checkedListener;
	private SwitchListener listener;
	/**
	 * Bits: 0x2 volume, 0x4 kid, 0x8 full invalidation.
	 */
	private long dirtyFlags;
	private String volume;
	private Kid kid;

	public ItemKidDownloadAppletBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		this.dirtyFlags = -1;
		Object[] bindings = mapBindings(bindingComponent, root, 4, INCLUDES,
				VIEWS_WITH_IDS);
		this.switchButton = (SwitchCompat) bindings[3];
		this.switchButton.setTag(null);
		this.photo = (ImageView) bindings[1];
		this.photo.setTag(null);
		this.nameText = (TextView) bindings[2];
		this.nameText.setTag(null);
		this.root = (RelativeLayout) bindings[0];
		this.root.setTag(null);
		setRootTag(root);
		// Built after setRootTag and before invalidateAll, so it exists when the first pass
		// attaches it.
		this.checkedListener = new android.databinding.generated.callback.OnCheckedChangeListener(this, 1);
		invalidateAll();
	}

	public void invalidateAll() {
		synchronized (this) {
			this.dirtyFlags = 0x8;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (this.dirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	public void setVolume(String Volume) {
		this.volume = Volume;
		synchronized (this) {
			dirtyFlags |= 0x2;
		}
		// Id 2 matches the volume case in setVariable.
		notifyPropertyChanged(2);
		super.requestRebind();
	}

	public void setKid(Kid Kid) {
		this.kid = Kid;
		synchronized (this) {
			dirtyFlags |= 0x4;
		}
		notifyPropertyChanged(5);
		super.requestRebind();
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
		SwitchListener listener = this.listener;
		String volume = this.volume;
		Kid kid = this.kid;
		String photoUrl = null;
		String nameToDisplay = null;
		// 0xe covers volume, kid and full invalidation; the inner 0xc narrows it to kid or full,
		// the only cases where photo and name must be read again.
		if ((dirtyFlags & 0xe) != 0) {
			if ((dirtyFlags & 0xc) != 0) {

				// A null kid leaves photoUrl and nameToDisplay null, and those nulls are passed on
				// to the icon loader and text setter.
				if (kid != null) {
					photoUrl = kid.getPhoto();
				}

				if (kid != null) {
					nameToDisplay = kid.getName();
				}
			}
		}
		if ((dirtyFlags & 0xe) != 0) {
			// The switch depends on both kid and volume, so a volume-only change (0x2) still
			// refreshes it.
			AppletViewUtils.setCloudAppSwitch(this.switchButton, kid, volume);
		}
		// The listener is attached only on a full pass; later passes keep the one already set.
		if ((dirtyFlags & 0x8) != 0) {
			android.databinding.adapters.CompoundButtonBindingAdapter
					.setListeners(this.switchButton, this.checkedListener,
							(android.databinding.InverseBindingListener) null);
		}
		if ((dirtyFlags & 0xc) != 0) {
			// Runs when kid changed or on a full pass, so a volume change does not reload the
			// photo.
			AppletViewUtils.loadAppletIcon(this.photo, photoUrl);
			android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, nameToDisplay);
		}
	}

	@Override
	public final void _internalCallbackOnCheckedChanged(int sourceId, CompoundButton callbackArg_0,
			boolean callbackArg_1) {
		// Kid, listener and volume are read at toggle time, so the callback sees the latest setter
		// values; with a null listener the toggle is ignored.
		Kid kid = this.kid;
		SwitchListener listener = this.listener;
		String volume = this.volume;
		boolean listenerNotNull = listener != null ? true : false;
		if (listenerNotNull) {
			listener.onSwitchChanged(this.switchButton, kid, volume, callbackArg_1);
		}
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		switch (variableId) {
			case 2 /* volume */:
				setVolume((String) variable);
				return true;
			case 5 /* kid */:
				setKid((com.calmemex.toymail.model.Kid) variable);
				return true;
		}
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	public static ItemKidDownloadAppletBinding bind(View view,
			android.databinding.DataBindingComponent bindingComponent) {
		// Throws unless the root's tag names item_kid_download_applet.
		if (!"layout/item_kid_download_applet_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:"
					+ view.getTag());
		}
		return new ItemKidDownloadAppletBinding(bindingComponent, view);
	}

}
