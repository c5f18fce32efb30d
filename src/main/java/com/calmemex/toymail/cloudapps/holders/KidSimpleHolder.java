/*
 * Binds a kid to a picker-settings row. It sets data-binding variables and fonts only, and unlike
 * the other kid holders it attaches no click forwarders. The string argument becomes the layout's
 * label.
 */
package com.calmemex.toymail.cloudapps.holders;

import com.calmemex.toymail.cloudapps.listeners.CloudAppListener;
import com.calmemex.toymail.cloudapps.listeners.KidActionListener;
import com.calmemex.toymail.databinding.ItemKidPickerSettingsAppletBinding;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.util.FontsHolder;

public class KidSimpleHolder extends BaseCloudAppHolder<Kid> {
    private ItemKidPickerSettingsAppletBinding binding;

    public KidSimpleHolder(ItemKidPickerSettingsAppletBinding itemView) {
        super(itemView.getRoot());
        binding = itemView;
    }

    /**
     * Bind a kid to the item.
     */
    @Override
    public void bind(Kid kid, final CloudAppListener presenter, String txt) {
        binding.setKid(kid);
        // The presenter must implement KidActionListener, or this cast throws ClassCastException.
        binding.setPresenter((KidActionListener) presenter);
        binding.setLabel(txt);
        binding.nameText.setTypeface(FontsHolder.Fonts.getMediumTypeface());
        binding.volumeText.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        // Applies the new variables immediately, so a recycled row does not briefly show the
        // previous kid's values.
        binding.executePendingBindings();
    }
}
