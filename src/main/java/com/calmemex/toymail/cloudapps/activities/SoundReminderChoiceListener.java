/*
 * Handles a pick from the sound library list dialog by giving SetSoundReminderActivity the choices
 * array, the dialog and the picked index.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.content.DialogInterface;

final class SoundReminderChoiceListener implements DialogInterface.OnClickListener {

    private final SetSoundReminderActivity activity;
    /**
     * Held together with the listener so the activity can turn the index into an entry, for
     * example which = 2 means choices[2].
     */
    private final String[] choices;

    private SoundReminderChoiceListener(SetSoundReminderActivity activity,
                                        String[] choices) {
        this.activity = activity;
        this.choices = choices;
    }

    public static DialogInterface.OnClickListener create(SetSoundReminderActivity activity,
                                                         String[] choices) {
        return new SoundReminderChoiceListener(activity, choices);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is passed on as well, so the activity can dismiss it or otherwise act on it
        // after the pick.
        activity.soundSelectedFromLibrary(choices, dialog, which);
    }
}
