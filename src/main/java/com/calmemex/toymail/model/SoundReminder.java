package com.calmemex.toymail.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sound offered for a reminder, with the reminder it belongs to and whether it is picked.
 */
public class SoundReminder implements Parcelable {

    public String reminderSound;
    public Reminder reminder;
    public boolean isSelected;

    public SoundReminder(String reminderSound, Reminder reminder) {
        this.reminderSound = reminderSound;
        this.reminder = reminder;
    }

    protected SoundReminder(Parcel in) {
        reminderSound = in.readString();
        reminder = in.readParcelable(Reminder.class.getClassLoader());
        isSelected = in.readByte() != 0;
    }

    public static final Creator<SoundReminder> CREATOR = new Creator<SoundReminder>() {
        @Override
        public SoundReminder createFromParcel(Parcel in) {
            return new SoundReminder(in);
        }

        @Override
        public SoundReminder[] newArray(int size) {
            return new SoundReminder[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reminderSound);
        dest.writeParcelable(reminder, flags);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
