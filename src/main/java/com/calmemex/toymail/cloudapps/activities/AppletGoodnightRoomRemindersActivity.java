/*
 * Lets the user pick bedroom reminder sounds from a grid, joins the chosen clips into one cached
 * file and hands it to SetSoundReminderActivity for scheduling. onCreate reads labels from intent
 * extras and loads any reminder already saved for the applet. The save button calls
 * addSoundReminderActivity, which turns the adapter's comma-separated selection into raw resource
 * ids and starts SoundMergeTask in the background. The task reports 0 or -1 through
 * onMergeFinished, which opens the schedule screen only if merged_audio.mp3 exists and is larger
 * than 100 bytes. The button stays hidden while a merge runs.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.cloudapps.adapters.SoundReminderAdapter;
import com.calmemex.toymail.cloudapps.listeners.SoundActionListener;
import com.calmemex.toymail.databinding.ActivitySoundReminderAppletBinding;
import com.calmemex.toymail.model.Reminder;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.ToymailAppBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;

public class AppletGoodnightRoomRemindersActivity extends android.support.v7.app.AppCompatActivity implements SoundActionListener {

  /**
   * Raw resource ids in selection order; setSoundIds rebuilds it before each merge and the
   * background task reads it.
   */
  private ArrayList<Integer> soundIds;
  /**
   * Detached copy of the reminder saved for this applet, or null when there is none; it decides
   * which extras the schedule screen gets.
   */
  private Reminder reminder;
  SoundReminderAdapter adapter;
  ActivitySoundReminderAppletBinding binding;
  /**
   * The last merge started; onStop cancels it if it is still running.
   */
  SoundMergeTask mergeTask;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = DataBindingUtil.setContentView(this, R.layout.activity_sound_reminder_applet);
    soundIds = new ArrayList<>();
    // The applet name from the intent keys the lookup, and findFirst loads at most one reminder.
    Reminder savedReminder = Toymail.realm.where(Reminder.class).equalTo("applet", getIntent().getStringExtra("applet")).findFirst();
    if (savedReminder != null)
      savedReminder = Toymail.realm.copyFromRealm(savedReminder);
    binding.recyclerView.setVisibility(View.GONE);
    binding.secondTitle.setVisibility(View.GONE);
    // With a saved reminder the screen starts in editing mode and the save button shows at once;
    // otherwise the button appears only once a sound is selected.
    if (savedReminder != null) {
      binding.setEditing(true);
      binding.button.setVisibility(View.VISIBLE);
    }

    binding.appBar.setListener(new ToymailAppBar.NavigationListener() {
      @Override
      public void onRightClicked() {

      }

      @Override
      public void onBackClicked() {
        onBackPressed();
      }
    });

    // Each label extra holds a resource id, and -1 means the extra is absent, so a missing extra
    // leaves the layout's default in place.
    if (getIntent().getIntExtra("toolbar_title", -1) != -1)
      binding.appBar.setTitle(getString(getIntent().getIntExtra("toolbar_title", -1)));
    if (getIntent().getIntExtra("toolbar_title_icon", -1) != -1)
      binding.appBar.setTitleIcon(getIntent().getIntExtra("toolbar_title_icon", -1));
    if (getIntent().getIntExtra("first_divider", -1) != -1)
      binding.firstDivider.setTitle(getString(getIntent().getIntExtra("first_divider", -1)));
    if(getIntent().getIntExtra("applet_message", -1) != -1) {
      binding.appletMessage.setTypeface(FontsHolder.Fonts.getRegularTypeface());
      binding.appletMessage.setText(getString(getIntent().getIntExtra("applet_message", -1)));
    }
    if(getIntent().getIntExtra("second_divider", -1) != -1) {
      binding.secondDivider.setTitle(getString(getIntent().getIntExtra("second_divider", -1)));
    }

    // After recreation the adapter is rebuilt from the sounds saved in onSaveInstanceState instead
    // of from the stored reminder, and the button is made visible for a new reminder too.
    if (savedInstanceState != null) {
      adapter = new SoundReminderAdapter(this, savedInstanceState.getParcelableArrayList("sound"));
      if (savedReminder == null)
        binding.button.setVisibility(View.VISIBLE);
    } else {
      adapter = new SoundReminderAdapter(getIntent().getStringExtra("applet"), this, savedReminder);
    }
    // Four sound tiles per row.
    binding.soundsRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
    binding.soundsRecyclerView.setAdapter(adapter);
    reminder = savedReminder;
    // Merge the selected sounds into one file before scheduling the reminder
    binding.button.setOnClickListener(GoodnightRemindersClickListener.create(this));
  }

  /**
   * The save button's click: merges the selected sounds, then opens the schedule screen.
   */
  void addSoundReminderActivity(View view) {
    // Nothing is merged without a selection; the user gets a toast instead.
    if (adapter.hasSelection()) {
      // Example: the selection "reminder-bed,reminder-toys" becomes the ids of R.raw.bed and
      // R.raw.toys in that order, which is also the order in which the clips are joined.
      setSoundIds(adapter.getSelectedSoundsText().split(","));
      // Fixed cache name that each merge overwrites; onMergeFinished checks the same path and
      // onDestroy keeps the file.
      File outputFile = new File(getCacheDir(), "merged_audio.mp3");
      mergeTask = new SoundMergeTask(outputFile, this);
      mergeTask.execute();
      // The button stays hidden while merging so a second merge cannot start. It is shown again
      // on failure, on cancellation or when the next screen returns.
      binding.button.setVisibility(View.GONE);
      binding.progressBar.setVisibility(View.VISIBLE);
    } else {
      Toast.makeText(this, R.string.error_sound_recoder_no_sound_selected, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected void onStop() {
    // cancel(true) interrupts the task, so a task still in its 100 ms sleep returns -1; AsyncTask
    // then calls onCancelled, which restores the button, instead of onPostExecute.
    if (mergeTask != null && !mergeTask.isCancelled()) {
      mergeTask.cancel(true);
    }
    super.onStop();
  }

  private void onMergeFinished(int result) {
    // 0 means every clip was written; the size check below still guards against an empty or
    // near-empty file.
    if (result == 0) {
      Intent intent = new Intent(this, SetSoundReminderActivity.class);
      // Editing passes the existing reminder, while a new reminder passes the applet name instead;
      // both pass the selection text as reminder_type.
      if (reminder != null) {
        intent.putExtra("reminder_type", adapter.getSelectedSoundsText());
        intent.putExtra("reminder", reminder);
      } else {
        intent.putExtra("cloud_applet", getIntent().getStringExtra("applet"));
        intent.putExtra("reminder_type", adapter.getSelectedSoundsText());
      }
      File outputFile = new File(getCacheDir(), "merged_audio.mp3");
      // Example: a merge that left a 0-byte file fails this check and shows the preparing-sound
      // error instead of opening the schedule screen.
      if (outputFile.exists() && outputFile.length() > 100) {
        intent.putExtra("audio_file_name", "merged_audio.mp3");
        // Request code 1222 is the one matched in onActivityResult.
        startActivityForResult(intent, 1222);
      }else {
        binding.button.setVisibility(View.VISIBLE);
        binding.progressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.error_when_preparing_sound, Toast.LENGTH_SHORT).show();
      }
    }else if(result == -1){
      binding.button.setVisibility(View.VISIBLE);
      binding.progressBar.setVisibility(View.GONE);
      Toast.makeText(this, R.string.error_when_preparing_sound, Toast.LENGTH_SHORT).show();
    }
  }

  private void setSoundIds(String[] sounds) {
    soundIds = new ArrayList<>();
    for (String sound : sounds) {
      soundIds.add(resourceForSound(sound));
    }
  }

  /**
   * Maps a sound key from the adapter to its raw resource; a key not listed yields -1.
   */
  private int resourceForSound(String sound) {
    int soundId = -1;
    switch (sound) {
      case "reminder-bed":
        soundId = R.raw.bed;
        break;
      case "reminder-book":
        soundId = R.raw.books;
        break;
      case "reminder-door":
        soundId = R.raw.door;
        break;
      case "reminder-dresser":
        soundId = R.raw.dresser;
        break;
      case "reminder-lamp":
        soundId = R.raw.lamp;
        break;
      case "reminder-light":
        soundId = R.raw.lights;
        break;
      case "reminder-pillow":
        soundId = R.raw.pilllow;
        break;
      case "reminder-rug":
        soundId = R.raw.rug;
        break;
      case "reminder-toys":
        soundId = R.raw.toys;
        break;
      case "reminder-window":
        soundId = R.raw.window;
        break;
      case "reminder-piggybank":
          soundId = R.raw.piggy_bank;
          break;
    }
    return soundId;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Saves the adapter's sound list so onCreate can rebuild the selection after recreation.
    outState.putParcelableArrayList("sound", adapter.getSounds());
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Whatever the outcome, the merge UI is reset so the user can save again.
    if (binding != null) {
      binding.button.setVisibility(View.VISIBLE);
      binding.progressBar.setVisibility(View.GONE);
    }
    // After a successful save the screen restarts with the same intent, so it reloads the reminder
    // from Realm in editing mode.
    if (requestCode == 1222 && resultCode == Activity.RESULT_OK) {
      finish();
      startActivity(getIntent());
    }
  }

  @Override
  public void onSoundAction(String sound, int position, String path, int code) {
    // Position -1 reports a selection change: the save button is shown only while something is
    // selected.
    if (position == -1) {
      if (adapter.hasSelection())
        binding.button.setVisibility(View.VISIBLE);
      else
        binding.button.setVisibility(View.GONE);
    } else {
      // The previously highlighted tile, if any, gets payload false and the tapped tile gets true
      // before the adapter records the new position; tapping the same tile again only refreshes it
      // with true.
      if (position != adapter.getSelectedPosition()) {
        if (adapter.getSelectedPosition() != -1)
          adapter.notifyItemChanged(adapter.getSelectedPosition(), false);
        adapter.notifyItemChanged(position, true);
        adapter.setSelectedPosition(position);
      } else {
        adapter.notifyItemChanged(position, true);
        adapter.setSelectedPosition(position);
      }
    }
  }

  @Override
  protected void onDestroy() {
    // Clears cached temporary clips such as test_audio.mp3 but keeps custom_sound.3gp and the
    // merged file; a null result from listFiles is skipped.
    File[] files = getCacheDir().listFiles();
    if (files != null) {
      for (File file : files) {
        if (!UiHelper.equalsNullSafe("custom_sound.3gp", file.getName()) &&
            !UiHelper.equalsNullSafe("merged_audio.mp3", file.getName())) {
          file.delete();
        }
      }
    }
    super.onDestroy();
  }
  /**
   * Background merge tied to this activity; owner is the same instance and receives the result on
   * the main thread.
   */
  private class SoundMergeTask extends AsyncTask<Void, Void, Integer> {
    private File outputFile;
    private AppletGoodnightRoomRemindersActivity owner;
    private SoundMergeTask(File outputFile, AppletGoodnightRoomRemindersActivity owner) {
      this.outputFile = outputFile;
      this.owner = owner;
    }

    /**
     * Copies each selected raw clip to test_audio.mp3 in the cache, then appends that file's bytes
     * to outputFile in 1 KB chunks, so the result holds the clips one after another. Returns 0
     * when all clips are written, and -1 on interruption or on any IOException, including one
     * raised while flushing or closing.
     */
    protected Integer mergeSounds(Void... params) {
      try {
        // Short pause before writing; if cancel(true) interrupts it, the task ends with -1.
        Thread.sleep(100);
      } catch (InterruptedException e) {
        return -1;
      }
      FileOutputStream outputStream = null;
      FileInputStream sequence = null;
      try {
        // Opening the output stream truncates any merged file left from an earlier run.
        outputStream = new FileOutputStream(outputFile);
        sequence = new FileInputStream(outputFile);
        for (Integer soundId : soundIds) {
          InputStream inputStream = AppletGoodnightRoomRemindersActivity.this.getResources().openRawResource(soundId);
          // The same temp file is reused and overwritten for every clip.
          File tempSoundFile = new File(getCacheDir(), "test_audio.mp3");
          UiHelper.copyStreamToFile(inputStream, tempSoundFile);
          InputStream soundStream = new FileInputStream(tempSoundFile);
          SequenceInputStream s = new SequenceInputStream(sequence, soundStream);
          byte[] buf = new byte[1024];
          try {
            int len;
            while ((len = soundStream.read(buf)) != -1) {
              outputStream.write(buf, 0, len);
            }
          } finally {
            if (soundStream != null)
              soundStream.close();
            if (s != null)
              s.close();
          }
        }
      } catch (IOException e) {
        return -1;
      } finally {
        try {
          if (outputStream != null) {
            outputStream.flush();
            outputStream.close();
          }
          if (sequence != null)
            sequence.close();
        } catch (IOException e3) {
          return -1;
        }
      }
      return 0;
    }

    @Override
    protected Integer doInBackground(Void... params) {
      return mergeSounds(params);
    }

    @Override
    protected void onPostExecute(Integer stringArrayList) {
      //Send results to the main activity
      onMergeDone(stringArrayList);
    }

    /**
     * Hands the result to the owner's onMergeFinished, which either opens the schedule screen or
     * shows an error.
     */
    protected void onMergeDone(Integer result) {
      if (owner != null) {
        owner.onMergeFinished(result);
      }
    }

    @Override
    protected void onCancelled(Integer result) {
      // Runs instead of onPostExecute after a cancel, so only the button and progress bar are
      // restored and no screen is opened.
      if (owner != null && owner.binding != null) {
        owner.binding.button.setVisibility(View.VISIBLE);
        owner.binding.progressBar.setVisibility(View.GONE);
      }
    }
  }
}
