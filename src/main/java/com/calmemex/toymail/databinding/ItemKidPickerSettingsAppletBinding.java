/*
 * Binds one kid row in a picker: photo, name and a tappable volume text. setKid and setPresenter
 * mark dirty bits and request a rebind. executeBindings fills the photo, the name and the volume
 * text from the kid, and attaches the click listener on a full pass. A tap on the volume text
 * reaches _internalCallbackOnClick, which passes the current kid to the presenter if one is set.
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

public class ItemKidPickerSettingsAppletBinding extends android.databinding.ViewDataBinding implements
		android.databinding.generated.callback.OnClickListener.Listener {

	private static final android.databinding.ViewDataBinding.IncludedLayouts INCLUDES = null;
	private static final SparseIntArray VIEWS_WITH_IDS = null;
	public final TextView volumeText;
	public final ImageView photo;
	public final TextView nameText;
	private final RelativeLayout root;
	/**
	 * Created once with source id 1; it forwards clicks to _internalCallbackOnClick.
	 */
	private final View.OnClickListener clickListener;
	/**
	 * Bits: 0x1 presenter, 0x4 kid, 0x8 full invalidation.
	 */
	private long dirtyFlags;
	private Kid kid;
	private String label;
	private KidActionListener presenter;

	public ItemKidPickerSettingsAppletBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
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
		this.clickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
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
	 * Bit 0x1 is not in any mask tested by executeBindings, so no views change; the click callback
	 * reads presenter when it fires, so a new presenter applies to the next tap.
	 */
	public void setPresenter(KidActionListener Presenter) {
		this.presenter = Presenter;
		synchronized (this) {
			dirtyFlags |= 0x1;
		}
		notifyPropertyChanged(6);
		super.requestRebind();
	}

	/**
	 * Stores only; no dirty bit and no rebind request.
	 */
	public void setLabel(String Label) {
		this.label = Label;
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
		KidActionListener presenter = this.presenter;
		Kid kid = this.kid;
		String nameToDisplay = null;
		String photoApplet = null;
		String labelLabel = null;
		if ((dirtyFlags & 0xc) != 0) {
			// The volume text is taken from kid.getVolume(); a null kid leaves all three strings
			// null.
			if (kid != null) {
				nameToDisplay = kid.getName();
				photoApplet = kid.getPhoto();
				labelLabel = kid.getVolume();
			}
		}
		// The click listener is attached on a full pass only and stays in place afterwards.
		if ((dirtyFlags & 0x8) != 0) {
			this.volumeText.setOnClickListener(this.clickListener);
		}
		if ((dirtyFlags & 0xc) != 0) {
			// Runs on a kid change or a full pass, refreshing text, icon and name together.
			android.databinding.adapters.TextViewBindingAdapter.setText(this.volumeText, labelLabel);
			AppletViewUtils.loadAppletIcon(this.photo, photoApplet);
			android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, nameToDisplay);
		}
	}

	@Override
	public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
		// The kid is read at click time and may be null; it is passed to the presenter as is.
		Kid kid = this.kid;
		KidActionListener presenter = this.presenter;
		boolean presenterNotNull = presenter != null ? true : false;
		if (presenterNotNull) {
			presenter.onKidSelected(kid);
		}
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		switch (variableId) {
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

	public static ItemKidPickerSettingsAppletBinding bind(View view,
			android.databinding.DataBindingComponent bindingComponent) {
		// Throws unless the root's tag names item_kid_picker_settings_applet.
		if (!"layout/item_kid_picker_settings_applet_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:"
					+ view.getTag());
		}
		return new ItemKidPickerSettingsAppletBinding(bindingComponent, view);
	}

}
