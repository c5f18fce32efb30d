/*
 * Shows a four-column grid of sounds for the applet named by the "applet" extra, and below it the
 * saved reminders of that applet that are programmed on the current user's kids. A tap on a sound
 * reaches onSoundAction, which marks the selection and stores either a cached audio file name or a
 * resource id in the fields. The save button then hands that choice to SetSoundReminderActivity.
 * When that screen returns OK, this activity restarts itself so both lists reload. On destroy,
 * cached recordings are deleted.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.cloudapps.adapters.SoundReminderRecordAdapter;
import com.calmemex.toymail.cloudapps.adapters.SoundScheduleAdapter;
import com.calmemex.toymail.cloudapps.listeners.SoundActionListener;
import com.calmemex.toymail.databinding.ActivitySoundReminderAppletBinding;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.Reminder;
import com.calmemex.toymail.model.SoundReminder;
import com.calmemex.toymail.model.util.RealmString;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.ToymailAppBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import io.realm.RealmResults;

public class AppletSoundRemindersActivity extends AppCompatActivity implements SoundActionListener {

	SoundReminderRecordAdapter soundReminderAdapter;
	private ActivitySoundReminderAppletBinding binding;
	/**
	 * Set only by onSoundAction: true makes addReminder send audioResourceId, false makes it send
	 * the cached file named by audioFileName.
	 */
	boolean useAudioResource = false;
	/**
	 * File name inside getCacheDir(); empty until onSoundAction supplies a name, which then always
	 * contains ".mp3" or ".3gp".
	 */
	String audioFileName = "";
	int audioResourceId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = DataBindingUtil.setContentView(this, R.layout.activity_sound_reminder_applet);
		binding.appBar.setListener(new ToymailAppBar.NavigationListener() {
			@Override
			public void onBackClicked() {
				onBackPressed();
			}

			@Override
			public void onRightClicked() {

			}
		});
		// Each of these extras is a string or drawable resource id; the -1 default marks it
		// absent, so that view keeps its layout defaults.
		if (getIntent().getIntExtra("toolbar_title", -1) != -1) {
			binding.appBar.setTitle(getString(getIntent().getIntExtra("toolbar_title", -1)));
		}
		if (getIntent().getIntExtra("toolbar_title_icon", -1) != -1) {
			binding.appBar.setTitleIcon(getIntent().getIntExtra("toolbar_title_icon",-1));
		}
		if (getIntent().getIntExtra("first_divider", -1) != -1) {
			binding.firstDivider.setTitle(getString(getIntent().getIntExtra("first_divider",-1)));
		}
		if (getIntent().getIntExtra("applet_message", -1) != -1) {
			binding.appletMessage.setTypeface(FontsHolder.Fonts.getRegularTypeface());
			binding.appletMessage.setText(getString(getIntent().getIntExtra("applet_message", -1)));
		}
		if (getIntent().getIntExtra("second_divider", -1) != -1) {
			binding.secondDivider.setTitle(getString(getIntent().getIntExtra("second_divider",-1)));
		}
		//Adapter of available sounds
		soundReminderAdapter = new SoundReminderRecordAdapter(getIntent().getStringExtra("applet"), this);
		binding.soundsRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
		binding.soundsRecyclerView.setAdapter(soundReminderAdapter);
		//Handler Save
		binding.button.setOnClickListener(SoundRemindersClickListener.create(this));

		loadReminderList();
	}

	/**
	 * The save button's click: opens the schedule screen for the selected sound.
	 */
	void addReminder(View view) {
		try {
			// -1 means the user has not tapped any sound yet.
			if (soundReminderAdapter.getSelectedPosition() != -1) {
				SoundReminder soundReminder = soundReminderAdapter.getSelectedSound();
				Intent intent = new Intent(this, SetSoundReminderActivity.class);
				// An existing reminder is passed whole to be edited; otherwise the schedule screen
				// gets the applet and the sound type to build a new one.
				if (soundReminder.reminder != null) {
					intent.putExtra("reminder", soundReminder.reminder);
				} else {
					intent.putExtra("cloud_applet", getIntent().getStringExtra("applet"));
					intent.putExtra("reminder_type", soundReminder.reminderSound);
				}
				if (useAudioResource) {
					intent.putExtra("audio_resource", audioResourceId);
				} else {
					File file = new File(getCacheDir(), audioFileName);
					// a missing or almost empty file means nothing was recorded
					if (!file.exists() || file.length() <= 100L) {
						Toast.makeText(this, R.string.error_sound_not_recorded, Toast.LENGTH_SHORT).show();
						return;
					}
					intent.putExtra("audio_file_name", audioFileName);
				}
				// The request code 1222 must match the check in onActivityResult.
				startActivityForResult(intent, 1222);
			} else {
				Toast.makeText(this, R.string.error_sound_recoder_no_sound_selected, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1222
				&& resultCode == RESULT_OK) {
			// Finishing and relaunching with the same intent rebuilds the screen with its original
			// extras, so the schedule list reloads from Realm and the sound selection resets to
			// none.
			finish();
			startActivity(getIntent());
		}
	}

	@SuppressWarnings("unchecked")
	private void loadReminderList() {

		// Takes the timezone of the first Kid stored in Realm, whichever parent owns it, and falls
		// back to the device zone when none exists; it only feeds the schedule adapter.
		String parentTimezone = Toymail.realm.where(Kid.class).findFirst() != null ?
				Toymail.realm.where(Kid.class).findFirst().getTimezone() : TimeZone.getDefault().getID();

		List<Reminder> reminders = Toymail.realm.where(Reminder.class).equalTo("applet", getIntent().getStringExtra("applet")).findAll();
		RealmResults<Kid> realmKids =  Toymail.realm.where(Kid.class).equalTo("parent", Toymail.currentUser.getId()).findAll();

		final HashMap<String, Reminder> existingReminders = new HashMap<>();
		// With no reminders for this applet, the map stays empty and the schedule list shows
		// nothing.
		if (reminders!= null && reminders.size() != 0 && realmKids != null) {
			List<RealmString> programedReminders = new ArrayList<>();

			// Gathers the reminder ids programmed on any of the current user's kids.
			for (int i = 0; i < realmKids.size(); i++) {
				programedReminders.addAll(realmKids.get(i).getCloudReminderApplets());
			}

			for (int i = 0; i < reminders.size(); i++) {
				Reminder reminder = reminders.get(i);

				// Keying by id means a reminder programmed on two kids still appears once in the
				// list.
				for (int j = 0; j < programedReminders.size(); j++) {
					String reminderId = programedReminders.get(j).getString();

					if (reminderId.equals(reminder.getId())) {
						existingReminders.put(reminderId, reminder);
					}
				}

			}

		}

		//Adapter with list of reminders
		SoundScheduleAdapter soundsAdapter = new SoundScheduleAdapter(Arrays.asList(existingReminders.values().toArray(new Reminder[0])), parentTimezone);

		binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
		binding.recyclerView.setAdapter(soundsAdapter);
	}

	@Override
	public void onSoundAction(String applet, int selectedSound, String audioFileName, int audioResourceId) {
		if (binding.button.getVisibility() == View.GONE) {
			binding.button.setVisibility(View.VISIBLE);
		}

		// Only a change of selection redraws items: the old item gets a false payload and the new
		// one a true payload before the position is stored.
		if (selectedSound != soundReminderAdapter.getSelectedPosition()) {
			if (soundReminderAdapter.getSelectedPosition() != -1)
				soundReminderAdapter.notifyItemChanged(soundReminderAdapter.getSelectedPosition(), false);

			soundReminderAdapter.notifyItemChanged(selectedSound, true);
			soundReminderAdapter.setSelectedPosition(selectedSound);
		}

		// A reminder whose type equals the applet puts the binding into editing mode; otherwise it
		// is not in editing mode.
		Reminder reminder = Toymail.realm.where(Reminder.class).equalTo("type", applet).findFirst();

		if (audioFileName != null) {
			useAudioResource = false;

			// Adds an extension when none appears anywhere in the name, e.g. "bell" becomes
			// "bell.mp3", while "voice.3gp" is kept as is.
			if (!audioFileName.contains(".mp3") && !audioFileName.contains(".3gp")) {
				audioFileName = audioFileName + ".mp3";
			}

			this.audioFileName = audioFileName;
		} else {
			// A null file name means a bundled sound, so only the resource id is kept.
			useAudioResource = true;
			this.audioResourceId = audioResourceId;
		}

		binding.setEditing(reminder != null);
	}

	@Override
	protected void onDestroy() {
		File[] files = getCacheDir().listFiles();

		// listFiles returns null when the directory cannot be read; every other file except
		// custom_sound.3gp is deleted.
		if (files != null) for (File file : files) {
			if (!UiHelper.equalsNullSafe("custom_sound.3gp", file.getName()))
				file.delete();
		}

		super.onDestroy();
	}

}
