/*
 * Binds one kid row with photo, name, a volume text and an enable switch. setKid and setVolume set
 * dirty bits and request a rebind. executeBindings recomputes the volume text and the switch when
 * either value changes, and the photo and name only when the kid changes. Presenter and enabled
 * are stored by their setters without marking anything dirty, so changing them alone starts no
 * rebind.
 */
package com.calmemex.toymail.databinding;

import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.cloudapps.listeners.KidActionListener;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.util.AppletViewUtils;

public class ItemKidEnableAppletBinding extends android.databinding.ViewDataBinding {

	private static final android.databinding.ViewDataBinding.IncludedLayouts INCLUDES = null;
	/**
	 * The progress bar is found by id into slot 5; the other views come from layout tags.
	 */
	private static final SparseIntArray VIEWS_WITH_IDS;
	public final TextView volumeText;
	public final ImageView photo;
	public final TextView nameText;
	private final RelativeLayout root;
	public final ProgressBar progressBar;
	public final SwitchCompat enableSwitch;
	/**
	 * Bits: 0x4 volume, 0x8 kid, 0x10 full invalidation.
	 */
	private long dirtyFlags;
	private KidActionListener presenter;
	private boolean enabled;
	private String volume;
	private Kid kid;

	static {
		VIEWS_WITH_IDS = new SparseIntArray();
		VIEWS_WITH_IDS.put(R.id.progress_bar, 5);
	}

	public ItemKidEnableAppletBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		this.dirtyFlags = -1;
		Object[] bindings = mapBindings(bindingComponent, root, 6, INCLUDES,
				VIEWS_WITH_IDS);
		this.volumeText = (TextView) bindings[3];
		this.volumeText.setTag(null);
		this.photo = (ImageView) bindings[1];
		this.photo.setTag(null);
		this.nameText = (TextView) bindings[2];
		this.nameText.setTag(null);
		this.root = (RelativeLayout) bindings[0];
		this.root.setTag(null);
		// No setTag(null) here, because this view was located by id rather than by tag.
		this.progressBar = (ProgressBar) bindings[5];
		this.enableSwitch = (SwitchCompat) bindings[4];
		this.enableSwitch.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	public void invalidateAll() {
		synchronized (this) {
			this.dirtyFlags = 0x10;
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

	/**
	 * Stores only; no dirty bit and no rebind request.
	 */
	public void setEnabled(boolean Enabled) {
		this.enabled = Enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setVolume(String Volume) {
		this.volume = Volume;
		synchronized (this) {
			dirtyFlags |= 0x4;
		}
		// Id 2 matches the volume case in setVariable.
		notifyPropertyChanged(2);
		super.requestRebind();
	}

	public void setKid(Kid Kid) {
		this.kid = Kid;
		synchronized (this) {
			dirtyFlags |= 0x8;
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
		// 0x1c is volume, kid or full; the inner 0x18 limits the reads of photo and name to kid or
		// full.
		if ((dirtyFlags & 0x1c) != 0) {
			if ((dirtyFlags & 0x18) != 0) {

				// A null kid leaves both strings null for the icon and text calls below.
				if (kid != null) {
					photoUrl = kid.getPhoto();
				}

				if (kid != null) {
					nameToDisplay = kid.getName();
				}
			}
		}
		if ((dirtyFlags & 0x1c) != 0) {
			// Both the volume text and the switch take kid and volume, so either change refreshes
			// both.
			AppletViewUtils
					.updateAppletButton(this.volumeText, kid, volume);
			AppletViewUtils
					.setCloudAppSwitch(this.enableSwitch, kid, volume);
		}
		// A volume-only change skips the photo reload and the name update.
		if ((dirtyFlags & 0x18) != 0) {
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
			case 13 /* enabled */:
				setEnabled((boolean) variable);
				return true;
		}
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	public static ItemKidEnableAppletBinding bind(View view,
			android.databinding.DataBindingComponent bindingComponent) {
		// Throws unless the root's tag names item_kid_enable_applet.
		if (!"layout/item_kid_enable_applet_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:"
					+ view.getTag());
		}
		return new ItemKidEnableAppletBinding(bindingComponent, view);
	}

}
