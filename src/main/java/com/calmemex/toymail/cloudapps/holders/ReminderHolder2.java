/*
 * Shows one sound reminder row with a playable audio button. bind maps the reminder's sound key to
 * an icon and a raw audio resource on the player view. It also installs a click handler that may
 * start playback and always reports the key, the row position and the resource id to the
 * SoundActionListener. setActive changes the indicator flag that the handler reads at click time.
 * isPlaying and stopPlaying let the owner query and halt the player.
 */
package com.calmemex.toymail.cloudapps.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmemex.chat.R;
import com.calmemex.toymail.cloudapps.listeners.SoundActionListener;
import com.calmemex.toymail.databinding.ItemSoundReminder;
import com.calmemex.toymail.model.SoundReminder;

public class ReminderHolder2 extends RecyclerView.ViewHolder {

    /**
     * Generated binding for the row layout; the holder keeps it for the life of the view and fills
     * it again on each bind call.
     */
    ItemSoundReminder binding;

    public ReminderHolder2(ItemSoundReminder binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    /**
     * Binding a recycled holder replaces the click listener, indicator state and audio resource;
     * unknown keys clear the audio resource.
     */
    public void bind(final SoundReminder reminder, final SoundActionListener listener, boolean showIndicator) {
        binding.setShowIndicator(showIndicator);
        // A new listener is set on every bind, so the handler captures this call's reminder and
        // listener and never acts for a row the holder showed before.
        binding.audioPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read when the click happens, not at bind time, so a later setActive
                // call changes what the click does. With no indicator shown, the player's file is
                // cleared before the click is passed to the player's own onClick. With the
                // indicator shown, the player's onClick is skipped and only the listener is told.
                if (!binding.isShowIndicator()) {
                    binding.audioPlayer.setFile(null);
                    binding.audioPlayer.onClick(view);
                }
                // getAdapterPosition is taken at click time, so it reflects moves made since
                // binding and can be RecyclerView.NO_POSITION while the row is being removed; the
                // resource id is -1 for keys the switch did not recognise.
                listener.onSoundAction(reminder.reminderSound, getAdapterPosition(), null,binding.audioPlayer.getAudioResourceId());
            }
        });
        // A String switch compares with equals, so keys must match exactly, case included, and a
        // null reminderSound throws a NullPointerException here. Each case sets both the
        // background icon and the audio resource, so no value from a recycled row survives; for
        // example, "reminder-lamp" gives ic_sound_lamp and R.raw.lamp.
        switch (reminder.reminderSound) {
            case "reminder-bed":
                // The drawable is loaded from the root view's context on each bind; icons are not
                // cached between rows.
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_bed));
                binding.audioPlayer.setAudioResourceId(R.raw.bed);
                break;

            case "reminder-book":
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_book));
                binding.audioPlayer.setAudioResourceId(R.raw.books);
                break;


            case "reminder-door":
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_door));
                binding.audioPlayer.setAudioResourceId(R.raw.door);
                break;
            case "reminder-dresser":
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_dresser));
                binding.audioPlayer.setAudioResourceId(R.raw.dresser);
                break;
            case "reminder-lamp":
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_lamp));
                binding.audioPlayer.setAudioResourceId(R.raw.lamp);
                break;
            case "reminder-light":
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_light));
                binding.audioPlayer.setAudioResourceId(R.raw.lights);
                break;
            case "reminder-pillow":
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_pillow));
                binding.audioPlayer.setAudioResourceId(R.raw.pilllow);
                break;
            case "reminder-rug":
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_rug));
                binding.audioPlayer.setAudioResourceId(R.raw.rug);
                break;
            case "reminder-toys":
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_toys));
                binding.audioPlayer.setAudioResourceId(R.raw.toys);
                break;
            case "reminder-window":
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_window));
                binding.audioPlayer.setAudioResourceId(R.raw.window);
                break;
            case "reminder-piggybank":
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_piggybank));
                binding.audioPlayer.setAudioResourceId(R.raw.piggy_bank);
                break;
            case "reminder-school":
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_school));
                binding.audioPlayer.setAudioResourceId(R.raw.school);
                break;
            case "reminder-storytime":
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_storytime));
                binding.audioPlayer.setAudioResourceId(R.raw.storytime);
                break;

            case "reminder-vegetables":
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_vegetables));
                binding.audioPlayer.setAudioResourceId(R.raw.vegetables);
                break;

            case "reminder-paper":
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_paper));
                binding.audioPlayer.setAudioResourceId(R.raw.paper);
                break;
            // Like every key, this one is matched exactly as spelled, so the stored reminderSound
            // must carry this same spelling to get the game-time sound.
            case "remidner-gametime":
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_gametime));
                binding.audioPlayer.setAudioResourceId(R.raw.game_time);
                break;
            case "reminder-music":
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_music));
                binding.audioPlayer.setAudioResourceId(R.raw.music);
                break;

            case "reminder-feedpets":
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_feedpets));
                binding.audioPlayer.setAudioResourceId(R.raw.feedpets);
                break;
            // Matched only with this exact spelling; any other spelling falls through to the
            // default case.
            case "redminer-homework":
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_homework));
                binding.audioPlayer.setAudioResourceId(R.raw.homework);
                break;

            case "reminder-bathtime":
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_bath));
                binding.audioPlayer.setAudioResourceId(R.raw.bathtime);
                break;
            case "reminder-brush":
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_brush));
                binding.audioPlayer.setAudioResourceId(R.raw.brush);
                break;


            case "reminder-piano":
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_piano));
                binding.audioPlayer.setAudioResourceId(R.raw.piano);
                break;
            // Unknown keys get the generic icon and no audio resource, so a recycled holder does
            // not keep the previous row's sound.
            default:
                binding.audioPlayer.setBackground(android.support.v4.content.ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.ic_sound_new));
                binding.audioPlayer.setAudioResourceId(-1);
                break;
        }
        // Applies the new values now rather than on the next frame, so the row is correct before
        // it is laid out and drawn.
        binding.executePendingBindings();
    }

    /**
     * Updates only the indicator flag, leaving the icon, audio resource and click handler in
     * place; the handler sees the new value on its next click.
     */
    public void setActive(boolean active) {
        binding.setShowIndicator(active);
        binding.executePendingBindings();
    }

    /**
     * Reports the player's current state; nothing is cached in the holder.
     */
    public boolean isPlaying() {
        return binding.audioPlayer.isPlaying();
    }

    /**
     * stopPlayback() is called only while the player is playing, so this is harmless on an idle row.
     */
    public void stopPlaying() {
        if (binding.audioPlayer.isPlaying()) {
            binding.audioPlayer.stopPlayback();
        }
    }
}
