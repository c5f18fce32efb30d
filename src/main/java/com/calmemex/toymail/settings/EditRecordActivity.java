/*
 * Records a short spoken name while the user holds down the record button, then plays it back and,
 * on Done, sends it where the launching intent asks. Each take is AMR-NB audio in a 3GP file,
 * capped at 5 seconds. It always goes to namerecord.3gp in the cache directory, so every upload
 * path and the caller read that one file. onTouchEvent feeds a GestureDetector: a long press that
 * stays on the button calls startRecording, and any finger lift calls stopRecording. The shared
 * fields recorder, recording and progressAnimator link those two methods. A circular progress arc
 * grows over the 5 seconds and is run to full if the user lets go early. The intent flags choose
 * the layout, the button labels, the Done destination and how Back behaves.
 */
package com.calmemex.toymail.settings;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.calmemex.chat.R;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.login.NewUserChildConnectedDoneActivity;
import com.calmemex.toymail.login.NewUserChildGuardianActivity;
import com.calmemex.toymail.login.NewUserSetupDoneActivity;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.AudioPlayerWidget;
import com.calmemex.toymail.util.widget.ToymailAppBar;

import java.io.File;

public class EditRecordActivity extends AppCompatActivity {
    private ConstraintLayout layout;
    private ImageView recordIcon;
    private ImageView recordButton;
    private AudioPlayerWidget playerWidget;
    private TextView titleView;
    private TextView hintView;
    private Button cancelButton;
    private Button doneButton;
    private TextView playAgainView;
    /**
     * Non-null only while a take is in progress; every path that ends a take releases it and sets
     * it back to null.
     */
    private MediaRecorder recorder;
    /**
     * Set by onDown when a touch starts inside the record button; onLongPress requires it before
     * it starts a take.
     */
    private boolean recordPressed;
    private GestureDetector gestureDetector;
    /**
     * True from just before prepare until the take stops or fails; guards against starting twice
     * and against stopping when nothing is recording.
     */
    private boolean recording;
    /**
     * Replaced in stopRecording by a short animator that finishes the arc, so the field always
     * holds the most recent arc animation.
     */
    private ValueAnimator progressAnimator;
    private View animationView;
    /**
     * Set from "paramUser"; makes Done upload the take as the signed-in user's own record.
     */
    private boolean userSetup;
    private boolean childSetup;
    private boolean nickName;
    private boolean modal;
    private Button skipButton;
    /**
     * From "paramKidId"; with nickName it selects the nickname upload, and without it the kid
     * record upload. When null in the non-user paths, the take goes into the toy setup state
     * instead.
     */
    private String kidId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    // The extras are read before setContentView because childSetup and nickName pick the layout.
    userSetup = getIntent().getBooleanExtra("paramUser", false);
    modal = getIntent().getBooleanExtra("paramModal", false);
    kidId = getIntent().getStringExtra("paramKidId");
    childSetup = getIntent().getBooleanExtra("paramChildSetup", false);
    nickName = getIntent().getBooleanExtra("paramNickName", false);

        if (childSetup || nickName){
            setContentView(R.layout.activity_edit_record_child_setup);

        }else{
            setContentView(R.layout.activity_edit_record);

        }


    // Asks for microphone access up front; startRecording checks again, because the user may
    // refuse.
    requestRecordPermission();

    layout = (ConstraintLayout) findViewById(R.id.edit_record_layout);
    recordIcon = (ImageView) findViewById(R.id.record_icon);
    recordButton = (ImageView) findViewById(R.id.edit_record_button_record);
        playerWidget = (AudioPlayerWidget) findViewById(R.id.edit_record_button_play);
    titleView = (TextView) findViewById(R.id.edit_record_title);
    hintView = (TextView) findViewById(R.id.edit_record_hint);
        cancelButton = (Button) findViewById(R.id.edit_record_button_cancel);
        doneButton = (Button) findViewById(R.id.edit_record_button_done);
        playAgainView = (TextView) findViewById(R.id.edit_record_play_again);
    skipButton = (Button) findViewById(R.id.nav_skip_button);


    titleView.setTypeface(FontsHolder.Fonts.getRegularTypeface());
    hintView.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        cancelButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        playAgainView.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        doneButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
    skipButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());

    ToymailAppBar appBar = (ToymailAppBar) findViewById(R.id.app_bar);
    appBar.setListener(new ToymailAppBar.NavigationListener() {
      @Override
      public void onBackClicked() {
        onBackPressed();
      }

      @Override
      public void onRightClicked() {

      }
    });

    // Modal flows other than child setup and nickname hide both Cancel and the app bar back arrow.
    if (modal && !childSetup && !nickName) {
      cancelButton.setVisibility(View.GONE);
      appBar.hideBackButton();
    }

        if (!userSetup && modal) {
            doneButton.setText(R.string.next);
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(getString(R.string.recordNameHintKid));
    }

    // Applied after the kid-hint block, so for a nickname its text and button label take
    // precedence; in a modal nickname flow Skip replaces Cancel.
    if(nickName) {
      doneButton.setText(R.string.done);
      titleView.setText(getString(R.string.recordNickname));
      hintView.setVisibility(View.VISIBLE);
      hintView.setText(getString(R.string.recordNameHint));
      if(modal) {
        cancelButton.setVisibility(View.GONE);
        skipButton.setVisibility(View.VISIBLE);
      }
    }


        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping a modal nickname opens the connected-done screen first; in every case
                // this screen then closes.
                if(modal && nickName){

                    Intent i = new Intent(EditRecordActivity.this, NewUserChildConnectedDoneActivity.class);
                    startActivity(i);
                }
                finish();
            }
        });


    gestureDetector = new GestureDetector(this, new RecordButtonGestureListener());
        cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
        doneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

                // The branches are tried in order: user record, nickname (needs a kid id), kid
                // record (needs a kid id), then toy setup. A launch with "paramUser" takes the
                // first branch even if a kid id is also present.
                if(userSetup) {
                    File f = new File(getCacheDir(), "namerecord.3gp");
                    final AlertDialog progress = UiHelper.createProgressDialog(EditRecordActivity.this);
                    ToymailApi2.uploadUserRecord(f, new ToymailApiCallback<Void>() {
                        @Override
                        public void onApiSuccess(Void aVoid) {
                            progress.dismiss();
                            // The result is set before finish so a caller that used
                            // startActivityForResult, such as EditProfileActivity with code 30,
                            // receives RESULT_OK.
                            setResult(RESULT_OK);
                            if(modal) {
                                Intent i = new Intent(EditRecordActivity.this, NewUserSetupDoneActivity.class);
                                startActivity(i);
                            }
                            finish();
              }

              @Override
              public void onApiFailure(ToymailApiException e) {
                progress.dismiss();
                // On a failed upload the screen stays open with the take still in the cache, so
                // Done can be pressed again.
                Toast.makeText(EditRecordActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
              }
            });
        }else{
                if(nickName && kidId != null){
                    File f = new File(getCacheDir(), "namerecord.3gp");
                    final AlertDialog progress = UiHelper.createProgressDialog(EditRecordActivity.this);
                    ToymailApi2.uploadUserNicknameRecord(kidId, f, new ToymailApiCallback<Void>() {
                        @Override
                        public void onApiSuccess(Void aVoid) {
                            progress.dismiss();
                            setResult(RESULT_OK);
                            finish();
                            if(modal) {
                                Intent i = new Intent(EditRecordActivity.this, NewUserChildConnectedDoneActivity.class);
                                startActivity(i);
                            }

                        }

                        @Override
                        public void onApiFailure(ToymailApiException e) {
                            progress.dismiss();
                            Toast.makeText(EditRecordActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                        }
                    });
                }else{
                    if (kidId != null) {
                        File f = new File(getCacheDir(), "namerecord.3gp");
                        final AlertDialog progress = UiHelper.createProgressDialog(EditRecordActivity.this);
                        ToymailApi2.uploadKidRecord(f, kidId, new ToymailApiCallback<Void>() {
                            @Override
                            public void onApiSuccess(Void aVoid) {
                                progress.dismiss();
                                setResult(RESULT_OK);
                                finish();
              }

              @Override
              public void onApiFailure(ToymailApiException e) {
                progress.dismiss();
                Toast.makeText(EditRecordActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
              }
            });
                    } else {
                        // With no kid id, the file is attached to the shared setup parameters when
                        // they exist, and a modal flow moves on to SetupChildDoneActivity.
                        if (modal) {
                            if (SetupToyAfterBlinkupActvity.setupParams != null) {
                                File f = new File(getCacheDir(), "namerecord.3gp");
                                SetupToyAfterBlinkupActvity.setupParams.setRecord(f);
                            }
                            Intent i = new Intent(EditRecordActivity.this, SetupChildDoneActivity.class);
                            startActivity(i);
                        }

                        setResult(RESULT_OK);
                        finish();

                    }
                }
            }
        }});
    }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Lifting a finger anywhere stops a take; stopRecording returns at once when nothing is
    // recording, so ordinary taps do no harm.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      stopRecording();
    }
    // The detector has to see every event, including the ACTION_UP handled above, to recognize a
    // long press.
    gestureDetector.onTouchEvent(event);
    return super.onTouchEvent(event);
  }

  private void stopRecording() {
    if (!recording || recorder == null) {
      return;
    }

    // Shown before stop is attempted; the catch below hides them again if the take is discarded.
    playerWidget.setVisibility(View.VISIBLE);
    playAgainView.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);

    // MediaRecorder.stop throws RuntimeException when almost nothing was captured, e.g. a release
    // right after start. The recorder is then released and the take is discarded.
    try {
      recorder.stop();
    } catch (RuntimeException stopException) {
      stopException.printStackTrace();
      recorder.release();
      recorder = null;
      recording = false;
      progressAnimator.cancel();
      ((ShapeDrawable) animationView.getBackground()).setShape(new ArcShape(-90, 0));
      playerWidget.setVisibility(View.GONE);
      playAgainView.setVisibility(View.GONE);
      doneButton.setVisibility(View.GONE);
      Toast.makeText(EditRecordActivity.this, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
      return;
    }
    recorder.release();
    recorder = null;
    recording = false;

    // Quickly finish the progress arc if recording stopped early
    if (progressAnimator.isRunning()) {
      // Example: letting go 2 s into the 5 s take leaves the fraction at 0.4, so the arc sweeps
      // from 144° to 360° over 150 ms.
      float curValue = progressAnimator.getAnimatedFraction();
      progressAnimator.cancel();
      progressAnimator = ValueAnimator.ofFloat(curValue, 1);
      progressAnimator.setDuration(150);
      progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
          ShapeDrawable shape = (ShapeDrawable) animationView.getBackground();
          shape.setShape(new ArcShape(-90, (Float) valueAnimator.getAnimatedValue() * 360));
        }
      });
      progressAnimator.start();
    }

    // Plays the new take right away, using the file the recorder has just closed.
    playerWidget.setFile(new File(getCacheDir(), "namerecord.3gp"));
    playerWidget.startPlayback();
  }

  private void startRecording() {
    // Ignored during playback too, so a long press can't start writing over the file that is
    // playing.
    if (recording || (playerWidget != null && playerWidget.isPlaying())) {
      return;
    }

    // Permission can be refused at the startup prompt or withdrawn later, so it is checked again
    // before each take.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
        PackageManager.PERMISSION_GRANTED) {
      Toast.makeText(EditRecordActivity.this, getString(R.string.noRecordPermision), Toast.LENGTH_SHORT).show();
      return;
    }
    // Set before prepare so that a second long press can't start a second recorder; the catch
    // clears it again.
    recording = true;

    hintView.setVisibility(View.GONE);
      skipButton.setVisibility(View.GONE);

    // MediaRecorder needs this order: source, output format, output file, encoder, and only then
    // prepare.
    recorder = new MediaRecorder();
    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
    recorder.setOutputFile(getCacheDir().getPath() + "/namerecord.3gp");
    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    // 5000 ms matches the arc animator's duration, so a full circle means the take reached its
    // maximum length.
    recorder.setMaxDuration(5000);
    recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

      @Override
      public void onInfo(MediaRecorder recorder, int what, int extra) {
        // Stop automatically once the maximum duration is reached
        if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
          // Reaching the cap goes through the same stop path as lifting the finger, including
          // playback.
          stopRecording();
        }
      }
    });
    try {
      recorder.prepare();
      recorder.start();
      animationView = findViewById(R.id.edit_record_animation);
      // The arc starts at -90°, the top of the circle, with no sweep, and is drawn as the
      // background of the animation view.
      ShapeDrawable background = new ShapeDrawable(new ArcShape(-90, 0));


            if(childSetup) {

                background.getPaint().setColor(ContextCompat.getColor(this, R.color.medium_grey));
            }else{
                if (nickName){


                    background.getPaint().setColor(ContextCompat.getColor(this, R.color.medium_grey));
                }
                else
                if (modal) {
                    background.getPaint().setColor(ContextCompat.getColor(this, R.color.medium_grey));
                } else {
                    background.getPaint().setColor(ContextCompat.getColor(this, R.color.medium_grey));
                }
            }


            animationView.setBackground(background);

            progressAnimator = ValueAnimator.ofFloat(0, 1);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.setDuration(5000);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ShapeDrawable shape = (ShapeDrawable) animationView.getBackground();
                    // The sweep is the fraction times 360: at 2.5 s the fraction is 0.5 and the
                    // arc covers 180°, running clockwise from the top.
                    shape.setShape(new ArcShape(-90, valueAnimator.getAnimatedFraction() * 360));
                }
            });
            // Stores the running animator on the animation view under a tag key, so code holding
            // the view can reach it.
            animationView.setTag(R.id.keyInboxProgressAnimator, progressAnimator);
            progressAnimator.start();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            recording = false;
            Toast.makeText(EditRecordActivity.this, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            Crashlytics.logException(e);

        }
    }

    @Override
  public void onBackPressed() {
        // Back does nothing during modal user setup, so Done is the only way forward.
        if (userSetup && modal) {
      return;
    }
        if (!modal) {


            finish();
        } else {
            // A modal nickname flow opens the guardian screen for the same kid and does not finish
            // this activity.
            if (nickName){

                Intent i = new Intent(this, NewUserChildGuardianActivity.class);
                i.putExtra(NewUserChildGuardianActivity.kidIdParam, kidId);
                startActivity(i);


            }else{


                // The other modal flows ask for confirmation. OK clears the shared toy setup state
                // and closes the screen; Cancel only closes the dialog.
                View inflated = View.inflate(this, R.layout.setup_toy_dialog_abandon, null);
                TextView dialogTitle = (TextView) inflated.findViewById(R.id.title);
                dialogTitle.setTypeface(FontsHolder.Fonts.getBlackTypeface());
                final AlertDialog dialog = new AlertDialog.Builder(this).setView(inflated).create();
                Button ok = (Button) inflated.findViewById(R.id.button_ok);
                ok.setTypeface(FontsHolder.Fonts.getBlackTypeface());
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // This also discards any record that Done attached to the setup parameters
                        // earlier.
                        SetupToyAfterBlinkupActvity.setupParams = null;
                        finish();
                    }
                });
                Button cancel = (Button) inflated.findViewById(R.id.button_cancel);
                cancel.setTypeface(FontsHolder.Fonts.getBlackTypeface());
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }


  private class RecordButtonGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
      // The button's drawing rect is moved to screen coordinates to compare it with the raw touch
      // point. Example: a 200x200 button at screen position (100, 800) contains the raw point
      // (150, 900).
      Rect r1 = new Rect();
      int[] location = new int[2];
      recordButton.getDrawingRect(r1);
      recordButton.getLocationOnScreen(location);
      r1.offset(location[0], location[1]);

      if (r1.contains((int) e.getRawX(), (int) e.getRawY())) {
        recordPressed = true;
      }

      return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

      return true;
    }


    @Override
    public void onLongPress(MotionEvent e) {
      // Start recording only if the long press stays on the record button
      if (recordPressed) {
        // The position is tested again at long-press time, so a finger that has slid off the
        // button starts nothing.
        Rect r1 = new Rect();
        int[] location = new int[2];
        recordButton.getDrawingRect(r1);
        recordButton.getLocationOnScreen(location);
        r1.offset(location[0], location[1]);
        if (r1.contains((int) e.getRawX(), (int) e.getRawY())) {
          startRecording();
        }
      }
    }


  }

  /**
   * Prompts only when access is not yet granted, using request code 10.
   */
  private void requestRecordPermission() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
        PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
    }
  }
}
