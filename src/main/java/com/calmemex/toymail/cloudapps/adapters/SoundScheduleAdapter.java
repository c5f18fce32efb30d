/*
 * Shows a list of Reminder objects, one ItemSoundSchedule row each held by a ReminderHolder. Every
 * row is bound with its reminder and the same source string given to the constructor.
 */
package com.calmemex.toymail.cloudapps.adapters;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmemex.chat.R;
import com.calmemex.toymail.cloudapps.holders.ReminderHolder;
import com.calmemex.toymail.databinding.ItemSoundSchedule;
import com.calmemex.toymail.model.Reminder;

import java.util.List;

public class SoundScheduleAdapter extends RecyclerView.Adapter {
    private List<Reminder> reminders;
    /**
     * Passed unchanged to every ReminderHolder.bindReminder call, so all rows share it.
     */
    private String source;

    public SoundScheduleAdapter(List<Reminder> reminders, String source) {
        this.reminders = reminders;
        this.source = source;
    }

    /**
     * The type argument is ignored; all rows use the sound schedule layout, inflated without
     * attaching so RecyclerView can add it.
     */
    public ReminderHolder createSoundScheduleViewHolder(ViewGroup parent, int type) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        ItemSoundSchedule itemSoundScheduleBinding =
                DataBindingUtil.inflate(layoutInflater, R.layout.item_sound_schedule, parent, false);

        return new ReminderHolder(itemSoundScheduleBinding);
    }

    /**
     * Reads the reminder at the row's position; the cast in onBindViewHolder holds because
     * onCreateViewHolder only creates ReminderHolder instances.
     */
    public void bindSoundSchedule(ReminderHolder reminderHolder, int position) {
        Reminder reminder = reminders.get(position);
        reminderHolder.bindReminder(reminder, source);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSoundScheduleViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSoundSchedule((ReminderHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }
}
