/*
 * Lets the signed-in user change their username, re-record their spoken name and replace their
 * avatar. While the user types, the username is checked against the server after a 500 ms pause
 * and the field turns green or red. The app bar's right button runs the same check and saves
 * through the API when it passes. A successful save writes the name to the Realm-held current
 * user. The name recording is handed to EditRecordActivity under request code 30, and a good
 * result loads that activity's cache file into the player. The finishAfterSave flag, set before a
 * save, decides whether a successful save closes the screen.
 */
package com.calmemex.toymail.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Requests;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.User;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.download.PhotoUploadTask;
import com.calmemex.toymail.util.widget.AudioPlayerWidget;
import com.calmemex.toymail.util.widget.ToymailAppBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for editing the current user's username, name recording and avatar. Photo picking and
 * upload go through BaseKidActivity, which reads the getPhotoUrl, getApiPath and getPhotoOwnerId
 * overrides below.
 */
public class EditProfileActivity extends BaseKidActivity implements View.OnClickListener,
    PhotoUploadTask.UploadListener {
  /**
   * Assigned in loadUser rather than setupViews; the app bar listener and the username callbacks
   * read it only after onCreate has finished.
   */
  private EditText nameEdit;
  private ImageView usernameIcon;
  private AudioPlayerWidget namePlayer;
  private ImageView avatarView;
  private int avatarSize;
  private User user;
  /**
   * Set true by the app bar's right button and false by the keyboard's Done action; read only when
   * a username save succeeds.
   */
  private boolean finishAfterSave;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_profile);
    setupViews();
    // Must follow setupViews, because loadUser calls namePlayer.setUrl and namePlayer is assigned
    // in setupViews.
    loadUser();
    // Builds one flat list from Realm of friends with ACCEPTED status, each followed directly by
    // its kids.
    List<Object> all = new ArrayList<Object>();
    List<Friend> fri = Toymail.realm.where(Friend.class).equalTo("registered", Friend.RegisterStatus.ACCEPTED).findAll();
    for (Friend f : fri) {
      all.add(f);
      for (Kid kid : f.getKids()) {
        all.add(kid);
      }
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Names shorter than 6 characters are rejected locally with no network call, so "abcde" turns
   * red at once. showError is true only for the app bar save path; there a passing check goes
   * straight on to saveUsername.
   */
  private void checkUsername(final String username, final boolean showError) {
    if (username.length() < 6) {
      showUsernameError();
      if (showError) {
        UiHelper.showOkDialog(this, R.string.username_error);
      }
      return;
    }
    ToymailApi2.checkUsername(username, new ToymailApiCallback<Responses.Ok>() {
      @Override
      public void onApiSuccess(Responses.Ok ok) {
        // Drops replies for text the user has since changed. A reply for "alice1" that arrives
        // after the field reads "alice12" would otherwise color the field wrongly or save the
        // wrong name.
        if (!username.equals(nameEdit.getText().toString())) {
          return;
        }
        if (ok.ok) {
          showUsernameOk();
          if (showError) {
            saveUsername();
          }
        } else {
          if (showError) {
            UiHelper.showOkDialog(EditProfileActivity.this, R.string.username_error);
          }
          // A name the server reports as unavailable still shows green when it equals the user's
          // own stored username.
          if (user == null || user.getUsername() == null || !user.getUsername().equals(username)) {
            showUsernameError();
          } else {
            showUsernameOk();
          }
        }
      }

      @Override
      public void onApiFailure(ToymailApiException e) {
        // A network failure marks the field red and, when showError is true, shows a dialog.
        // Nothing is saved.
        if (!username.equals(nameEdit.getText().toString())) {
          return;
        }
        showUsernameError();
        if (showError) {
          UiHelper.showOkDialog(EditProfileActivity.this, R.string.networkErrorShort);
        }
      }
    });
  }

  private void showUsernameError() {
    usernameIcon.setImageResource(R.drawable.ic_username_error);
    usernameIcon.setVisibility(View.VISIBLE);
    nameEdit.setTextColor(ContextCompat.getColor(this, R.color.username_red));
  }

  private void showUsernameOk() {
    usernameIcon.setImageResource(R.drawable.ic_username_ok);
    usernameIcon.setVisibility(View.VISIBLE);
    nameEdit.setTextColor(ContextCompat.getColor(this, R.color.username_green));
  }

  private void setupViews() {
    ToymailAppBar appBar = (ToymailAppBar) findViewById(R.id.app_bar);
    appBar.setListener(new ToymailAppBar.NavigationListener() {
      @Override
      public void onBackClicked() {
        EditProfileActivity.this.finish();
      }

      @Override
      public void onRightClicked() {
        // The comparison ignores case, so changing "Alice1" to "alice1" closes the screen without
        // a check or a save.
        if (!nameEdit.getText().toString().equalsIgnoreCase(Toymail.currentUser.getUsername())) {
          finishAfterSave = true;
          checkUsername(nameEdit.getText().toString(), true);
        } else {
          finish();
        }
      }
    });

    Button buttonconnections = (Button) findViewById(R.id.button_connections);
    buttonconnections.setVisibility(View.GONE);

    usernameIcon = (ImageView) findViewById(R.id.username_icon);

    final Typeface regularTypeface = FontsHolder.Fonts.getRegularTypeface();

    TextView emailView = (TextView) findViewById(R.id.tvEmail);
    emailView.setTypeface(regularTypeface);

    final EditText usernamEditText = (EditText) findViewById(R.id.etName);
    usernamEditText.setTypeface(regularTypeface);

    namePlayer = (AudioPlayerWidget) findViewById(R.id.edit_profile_name_player);
    findViewById(R.id.edit_profile_record).setOnClickListener(this);
  }

  private void loadUser() {
    user = Toymail.currentUser;
    // Without a valid current user the screen closes, and the return keeps the code below from
    // dereferencing it.
    if (user == null || !user.isValid()) {
      finish();
      return;
    }
    avatarSize = getResources().getDimensionPixelOffset(R.dimen.profile_image_size);

    nameEdit = (EditText) findViewById(R.id.etName);
    TextView emailView = (TextView) findViewById(R.id.tvEmail);
    nameEdit.setText(user.getUsername());
    User u = user;
    if (u.getUsername() == null) {
      u.getUsername();
    }
    emailView.setText(u.getEmail());

    nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          // Returning false leaves the keyboard's default Done handling in place; only the flag
          // changes.
          finishAfterSave = false;
        }
        return false;
      }
    });
    nameEdit.addTextChangedListener(new TextWatcher() {
      // Bound to the main looper so the delayed check touches the views on the UI thread.
      Handler handler = new Handler(Looper.getMainLooper());
      Runnable pendingCheck;

      @Override
      public void onTextChanged(final CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(final Editable editable) {
        // Debounce the username availability check while typing
        handler.removeCallbacks(pendingCheck);
        pendingCheck = new Runnable() {
          @Override
          public void run() {
            checkUsername(editable.toString(), false);
          }
        };
        // Each edit first removes the earlier pending check, so typing "a", "b", "c" quickly leads
        // to only one check, for "abc", 500 ms after the last key.
        handler.postDelayed(pendingCheck, 500);
      }
    });
    avatarView = (ImageView) findViewById(R.id.ivUserAvatar);
    avatarView.setOnClickListener(this);

    UiHelper.loadDefaultAvatar(this, user.getPhoto(), avatarSize, avatarView);
    namePlayer.setUrl(user.getRecord());
  }

  private void saveUsername() {
    // Read when the save runs rather than passed in; checkUsername has already confirmed that the
    // current text matches the checked name.
    final String name = nameEdit.getText().toString();

    Requests.PostUser p = new Requests.PostUser();
    p.username = name;
    ToymailApi2.createUser(p, new ToymailApiCallback<Void>() {
      @Override
      public void onApiSuccess(Void o) {
        nameEdit.clearFocus();
        // Realm objects can only be changed inside a write transaction, so the local copy is
        // updated only after the server accepts the name.
        Toymail.realm.beginTransaction();
        Toymail.currentUser.setUsername(name);
        Toymail.realm.commitTransaction();

        if (finishAfterSave) {
          finish();
        }
      }

      @Override
      public void onApiFailure(ToymailApiException e) {
        Toast.makeText(EditProfileActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT)
            .show();
        // Restoring the stored username also fires the text watcher, which schedules a fresh check
        // and turns the field back to its saved state.
        nameEdit.setText(user.getUsername());
        nameEdit.clearFocus();
      }
    });
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.edit_profile_record:
        Intent i = new Intent(this, EditRecordActivity.class);
        i.putExtra("paramUser", true);
        // "paramUser" makes EditRecordActivity upload the take as the user's own record; 30 is
        // matched in onActivityResult.
        startActivityForResult(i, 30);
        break;
      case R.id.ivUserAvatar:
        launchImageSelect();
        break;
    }
  }

  @Override
  public String getPhotoUrl() {
    // This override, getApiPath and getPhotoOwnerId tell BaseKidActivity where the current photo
    // is, which endpoint to upload to and whose photo it is.
    return Toymail.currentUser.getPhoto();
  }

  @Override
  protected String getApiPath() {
    return "/v2/user";
  }

  @Override
  protected String getPhotoOwnerId() {
    return Toymail.currentUser.getId();
  }

  @Override
  public void onUploadSuccess() {
    // Reloads the avatar from the user's current photo URL once BaseKidActivity reports a finished
    // upload.
    UiHelper.loadDefaultAvatar(this, user.getPhoto(), avatarSize, avatarView);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 30 && resultCode == Activity.RESULT_OK){
      // The same cache file name EditRecordActivity records into, so the player switches from the
      // URL set in loadUser to the new local take.
      File f = new File(getCacheDir(), "namerecord.3gp");
      namePlayer.setFile(f);
    }
    // Called for every request code so that results this method does not handle still reach
    // BaseKidActivity.
    super.onActivityResult(requestCode, resultCode, data);
  }
}
