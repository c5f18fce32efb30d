/*
 * Lists a fixed set of eleven built-in reminder sounds as selectable rows and tracks which of them
 * are chosen through each SoundReminder's isSelected flag. When given a reminder, the constructor
 * pre-selects the sounds named in its type, and getSelectedSoundsText turns the current choice
 * back into a comma-joined string. A caller sets selectedPosition and then notifies a row change
 * with a Boolean payload; the payload bind flips that row's selection and stops playback on other
 * rows. hasSelection and getSelectedSoundsText read the flags afterwards.
 */
package com.calmemex.toymail.cloudapps.adapters;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmemex.chat.R;
import com.calmemex.toymail.cloudapps.holders.ReminderHolder2;
import com.calmemex.toymail.cloudapps.listeners.SoundActionListener;
import com.calmemex.toymail.databinding.ItemSoundReminder;
import com.calmemex.toymail.model.Reminder;
import com.calmemex.toymail.model.SoundReminder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoundReminderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private SoundActionListener listener;
    /**
     * Row whose selection a payload update should toggle; -1 means none and is set only by the
     * caller.
     */
    private int selectedPosition = -1;

    private ArrayList<SoundReminder> sounds;

    public SoundReminderAdapter(SoundActionListener listener, ArrayList<SoundReminder> sounds) {
        this.listener = listener;
        this.sounds = sounds;
    }

    /**
     * The appId argument is not read; the sound list is always the same eleven names, in this
     * order.
     */
    public SoundReminderAdapter(String appId, SoundActionListener listener, Reminder reminder) {
        sounds = new ArrayList<>(Arrays.asList(
                new SoundReminder("reminder-bed", null),
                new SoundReminder("reminder-book", null),
                new SoundReminder("reminder-door", null),
                new SoundReminder("reminder-dresser", null),
                new SoundReminder("reminder-lamp", null),
                new SoundReminder("reminder-light", null),
                new SoundReminder("reminder-pillow", null),
                new SoundReminder("reminder-rug", null),
                new SoundReminder("reminder-toys", null),
                new SoundReminder("reminder-window", null),
                new SoundReminder("reminder-piggybank", null)));

        this.listener = listener;

        // pre-select the sounds already contained in the reminder's type
        if (reminder != null && reminder.getType() != null && !reminder.getType().isEmpty()) {
            for (int i = 0; i < sounds.size(); i++) {
                // Match is a substring test on the type text: a type of
                // "reminder-bed,reminder-lamp" selects the bed and lamp rows and leaves the other
                // nine unselected.
                if (reminder.getType().contains(sounds.get(i).reminderSound)) {
                    sounds.get(i).isSelected = true;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        ItemSoundReminder binding = DataBindingUtil.inflate(layoutInflater, R.layout.item_sound_reminder, parent, false);
        return new ReminderHolder2(binding);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ReminderHolder2) holder).bind(sounds.get(position), listener, sounds.get(position).isSelected);
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id is used as the view type; with a single layout every row shares one holder
        // pool.
        return R.layout.item_sound_reminder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // The base implementation runs the full bind first, so the payload logic below only
        // adjusts the freshly bound row.
        super.onBindViewHolder(holder, position, payloads);
        if (!payloads.isEmpty() && payloads.get(0) instanceof Boolean) {
            if (holder instanceof ReminderHolder2) {
                // the selected row toggles its state, every other row only stops playback
                if (position == -1 || position == selectedPosition) {
                    if (position != -1) {
                        sounds.get(position).isSelected = !sounds.get(position).isSelected;
                        ((ReminderHolder2) holder).setActive(sounds.get(position).isSelected);

                        if (!sounds.get(position).isSelected && ((ReminderHolder2) holder).isPlaying()) {
                            ((ReminderHolder2) holder).stopPlaying();
                        }
                    }
                } else {
                    if (((ReminderHolder2) holder).isPlaying()) {
                        ((ReminderHolder2) holder).stopPlaying();
                    }
                }
            }

            // Called once for every row rebound with a Boolean payload, whichever branch ran.
            listener.onSoundAction("empty", -1, null, -1);
        }
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index; rows change when the caller notifies them with a Boolean payload.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public boolean hasSelection() {
        for (SoundReminder sr : sounds) {
            if (sr.isSelected) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<SoundReminder> getSounds() {
        return sounds;
    }

    /**
     * Builds the same comma-joined form the constructor reads: with bed and rug selected the loop
     * gives "reminder-bed,reminder-rug," and the trailing comma is cut; with nothing selected the
     * result is the empty string.
     */
    public String getSelectedSoundsText() {
        String sel = "";
        for (SoundReminder sr : sounds) {
            if (sr.isSelected) {
                sel += sr.reminderSound + ",";
            }
        }

        if (sel.length() > 0) {
            sel = sel.substring(0, sel.length() - 1);
        }

        return sel;
    }
}
