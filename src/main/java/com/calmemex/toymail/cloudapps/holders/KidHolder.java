/*
 * Binds one kid row of a RecyclerView list: bind hands the kid, the switch listener and both text
 * strings to the generated data binding, then applies the medium typeface to the name.
 */
package com.calmemex.toymail.cloudapps.holders;

import android.support.v7.widget.RecyclerView;

import com.calmemex.toymail.cloudapps.listeners.SwitchListener;
import com.calmemex.toymail.databinding.ItemKidSoundReminderSwitchApplet;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.util.FontsHolder;

public class KidHolder extends RecyclerView.ViewHolder {

    private ItemKidSoundReminderSwitchApplet binding;

    public KidHolder(ItemKidSoundReminderSwitchApplet binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public void bind(Kid kid, SwitchListener presenter, String title, String subTitle) {
        binding.setKid(kid);
        binding.setPresenter(presenter);
        binding.setTitle(title);
        binding.setSubtitle(subTitle);
        binding.nameText.setTypeface(FontsHolder.Fonts.getMediumTypeface());
        // Runs the pending bindings now, so a recycled row shows the new kid before it is drawn.
        binding.executePendingBindings();
    }
}
