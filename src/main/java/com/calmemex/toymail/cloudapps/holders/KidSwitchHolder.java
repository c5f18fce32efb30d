/*
 * Binds a kid to a reminder-enable row. It sets the kid, presenter and key, and points volume-text
 * clicks at KidSwitchClickForwarder, which reports hasCloudApp for that kid and key. It also
 * applies the row's two fonts.
 */
package com.calmemex.toymail.cloudapps.holders;

import com.calmemex.toymail.cloudapps.listeners.CloudAppListener;
import com.calmemex.toymail.cloudapps.listeners.KidActionListener;
import com.calmemex.toymail.databinding.ItemKidReminderEnableAppletBinding;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.util.FontsHolder;

public class KidSwitchHolder extends BaseCloudAppHolder<Kid> {
    private ItemKidReminderEnableAppletBinding binding;

    public KidSwitchHolder(ItemKidReminderEnableAppletBinding itemView) {
        super(itemView.getRoot());
        binding = itemView;
    }

    /**
     * Bind a kid to the item.
     */
    @Override
    public void bind(Kid kid, final CloudAppListener presenter, String volume) {
        binding.setKid(kid);
        binding.setPresenter((KidActionListener) presenter);
        binding.setVolume(volume);
        // A new forwarder is made on each bind, so a recycled row reports the current kid and key.
        // Position is read only when clicked.
        binding.volumeText.setOnClickListener(KidSwitchClickForwarder.create(this, presenter, kid, volume));
        binding.nameText.setTypeface(FontsHolder.Fonts.getMediumTypeface());
        binding.volumeText.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        // Evaluates pending bindings now, so the recycled row shows this kid before the next
        // frame.
        binding.executePendingBindings();
    }

}
