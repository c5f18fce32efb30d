/*
 * Builds a single-choice list of reminder sounds: eleven built-in sounds chosen by app id, then
 * one row per stored user recording, then a final row for a new recording. Stored Reminder objects
 * are looked up in the realm database at construction and attached to matching rows. Built-in
 * sounds use the plain sound layout and ReminderHolder2, while user and new rows use the record
 * layout and SoundReminderHolder; the view type carries that choice. The caller owns
 * selectedPosition and rebinds rows with a Boolean payload, after which every non-selected row
 * stops playback.
 */
package com.calmemex.toymail.cloudapps.adapters;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.cloudapps.holders.ReminderHolder2;
import com.calmemex.toymail.cloudapps.holders.SoundReminderHolder;
import com.calmemex.toymail.cloudapps.listeners.SoundActionListener;
import com.calmemex.toymail.databinding.ItemSoundRecordReminder;
import com.calmemex.toymail.databinding.ItemSoundReminder;
import com.calmemex.toymail.model.Reminder;
import com.calmemex.toymail.model.SoundReminder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoundReminderRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private SoundActionListener listener;
    /**
     * Index of the chosen row, or -1 when none; getSelectedSound reads it and the payload bind
     * compares against it.
     */
    private int selectedPosition = -1;

    private ArrayList<SoundReminder> sounds;

    public SoundReminderRecordAdapter(String appId, SoundActionListener listener) {
        // appId must be non-null; only an exact match picks the room set, any other id gets the
        // second set.
        if (appId.equals("cloud-remind-goodnightroom")) {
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
        } else {
            sounds = new ArrayList<>(Arrays.asList(
                    new SoundReminder("reminder-school", null),
                    new SoundReminder("reminder-storytime", null),
                    new SoundReminder("reminder-vegetables", null),
                    new SoundReminder("reminder-paper", null),
                    new SoundReminder("remidner-gametime", null),
                    new SoundReminder("reminder-music", null),
                    new SoundReminder("reminder-feedpets", null),
                    new SoundReminder("redminer-homework", null),
                    new SoundReminder("reminder-bathtime", null),
                    new SoundReminder("reminder-brush", null),
                    new SoundReminder("reminder-piano", null)));
        }

        this.listener = listener;

        // attach the stored reminder of each built-in sound
        for (int i = 0; i < sounds.size(); i++) {
            // Takes the first stored reminder whose type equals the sound name exactly; rows with
            // no match keep a null reminder.
            Reminder reminder = Toymail.realm.where(Reminder.class).equalTo("type", sounds.get(i).reminderSound).findFirst();

            if (reminder != null) {
                sounds.get(i).reminder = reminder;
            }
        }

        // Every stored reminder whose type contains "reminder-user" gets its own row, so two
        // recordings add two rows after the eleven built-ins.
        List<Reminder> reminders = Toymail.realm.where(Reminder.class).findAll();

        for (Reminder reminder : reminders) {
            if (reminder.getType().contains("reminder-user")) {
                sounds.add(new SoundReminder("reminder-user", reminder));
            }
        }

        // Appended last, so with two user recordings the list has fourteen rows and the
        // new-recording row sits at index 13.
        sounds.add(new SoundReminder("reminder-new", null));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // The view type is a layout id from getItemViewType, so comparing it against a layout id
        // picks the matching binding and holder.
        if (viewType == R.layout.item_sound_record_reminder) {
            ItemSoundRecordReminder binding = DataBindingUtil.inflate(layoutInflater, R.layout.item_sound_record_reminder, parent, false);
            return new SoundReminderHolder(binding);
        } else {
            ItemSoundReminder binding = DataBindingUtil.inflate(layoutInflater, R.layout.item_sound_reminder, parent, false);
            return new ReminderHolder2(binding);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Plain bind always passes false; the selected state only reaches a row through a payload
        // bind.
        if (holder instanceof ReminderHolder2) {
            ((ReminderHolder2) holder).bind(sounds.get(position), listener, false);
        } else {
            ((SoundReminderHolder) holder).bind(sounds.get(position), listener, false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Both user recordings and the new-recording row use the record layout; every other name
        // uses the plain sound layout.
        if (sounds.get(position).reminderSound.equals("reminder-new") || sounds.get(position).reminderSound.equals("reminder-user")) {
            return R.layout.item_sound_record_reminder;
        }
        return R.layout.item_sound_reminder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // The base implementation calls the two-argument bind, so the row is first bound with
        // false and then rebound below with the payload's value.
        super.onBindViewHolder(holder, position, payloads);
        // Position is guarded because the row index is used directly to read the sound list.
        if (!payloads.isEmpty() && position != -1 && payloads.get(0) instanceof Boolean) {
            if (holder instanceof ReminderHolder2) {
                ((ReminderHolder2) holder).bind(sounds.get(position), listener, (boolean) payloads.get(0));
                // Every row not currently selected stops its playback, so only one row keeps
                // playing after a selection change.
                if (position != selectedPosition) {
                    ((ReminderHolder2) holder).stopPlaying();
                }
            } else if (holder instanceof SoundReminderHolder) {
                ((SoundReminderHolder) holder).bind(sounds.get(position), listener, (boolean) payloads.get(0));
                if (position != selectedPosition) {
                    ((SoundReminderHolder) holder).stopPlayback();
                }
            }
        }
    }

    public SoundReminder getSelectedSound() {
        // No selection yields null instead of an index error.
        if (selectedPosition == -1) {
            return null;
        }
        return sounds.get(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index; rows reflect it after the caller notifies them with a Boolean
     * payload.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
