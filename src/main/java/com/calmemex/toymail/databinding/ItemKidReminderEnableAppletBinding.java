/*
 * Binds a reminder row for a kid: photo, name and a volume text. setKid and setVolume set dirty
 * bits and request a rebind. executeBindings rebuilds the reminder text when either value changes,
 * and reloads the photo and name only when the kid changes. setPresenter stores its value without
 * scheduling any work.
 */
package com.calmemex.toymail.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmemex.toymail.cloudapps.listeners.KidActionListener;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.util.AppletViewUtils;

public class ItemKidReminderEnableAppletBinding extends android.databinding.ViewDataBinding {

	private static final android.databinding.ViewDataBinding.IncludedLayouts INCLUDES = null;
	private static final SparseIntArray VIEWS_WITH_IDS = null;
	public final TextView volumeText;
	public final ImageView photo;
	public final TextView nameText;
	private final RelativeLayout root;
	/**
	 * Bits: 0x2 volume, 0x4 kid, 0x8 full invalidation.
	 */
	private long dirtyFlags;
	private KidActionListener presenter;
	private String volume;
	private Kid kid;

	public ItemKidReminderEnableAppletBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		this.dirtyFlags = -1;
		Object[] bindings = mapBindings(bindingComponent, root, 4, INCLUDES,
				VIEWS_WITH_IDS);
		this.volumeText = (TextView) bindings[3];
		this.volumeText.setTag(null);
		this.photo = (ImageView) bindings[1];
		this.photo.setTag(null);
		this.nameText = (TextView) bindings[2];
		this.nameText.setTag(null);
		this.root = (RelativeLayout) bindings[0];
		this.root.setTag(null);
		setRootTag(root);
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

	/**
	 * Stores only; no dirty bit and no rebind request.
	 */
	public void setPresenter(KidActionListener Presenter) {
		this.presenter = Presenter;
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
		String volume = this.volume;
		Kid kid = this.kid;
		String photoUrl = null;
		String nameToDisplay = null;
		// 0xe is volume, kid or full; the inner 0xc restricts the reads of photo and name to kid
		// or full.
		if ((dirtyFlags & 0xe) != 0) {
			if ((dirtyFlags & 0xc) != 0) {

				// A null kid passes null photo and name to the calls below.
				if (kid != null) {
					photoUrl = kid.getPhoto();
				}

				if (kid != null) {
					nameToDisplay = kid.getName();
				}
			}
		}
		if ((dirtyFlags & 0xe) != 0) {
			// Depends on both kid and volume, so a volume-only update refreshes this text.
			AppletViewUtils.updateReminderButton(this.volumeText, kid,
					volume);
		}
		// Skipped when only volume changed, avoiding a photo reload.
		if ((dirtyFlags & 0xc) != 0) {
			AppletViewUtils.loadAppletIcon(this.photo, photoUrl);
			android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, nameToDisplay);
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
			case 6 /* presenter */:
				setPresenter((com.calmemex.toymail.cloudapps.listeners.KidActionListener) variable);
				return true;
		}
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	public static ItemKidReminderEnableAppletBinding bind(View view,
			android.databinding.DataBindingComponent bindingComponent) {
		// Throws unless the root's tag names item_kid_reminder_enable_applet.
		if (!"layout/item_kid_reminder_enable_applet_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:"
					+ view.getTag());
		}
		return new ItemKidReminderEnableAppletBinding(bindingComponent, view);
	}

}
