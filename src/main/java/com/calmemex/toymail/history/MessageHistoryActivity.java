/*
 * Shows the message history between the current user and one contact, and lets the user love,
 * unlove, hide, share and record messages there. onCreate checks the signed-in user and the
 * contact id from the intent, and finishes with a toast if either is missing. It then binds a live
 * Realm query of the contact's non-hidden messages, newest first, to a swipeable list through
 * MessageHistoryAdapter. The adapter reports row actions back through the HistoryCallback and
 * playback methods, which call the server and then update the matching Realm row. A recorder
 * overlay tied to the contact avatar reacts to taps, touches and back presses. A change listener
 * on the query keeps the badge and the empty state current until onDestroy removes it.
 */
package com.calmemex.toymail.history;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.ApiError;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.inbox.item.InboxItemAnimationContainer;
import com.calmemex.toymail.model.Contact;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.Message;
import com.calmemex.toymail.settings.EditKidActivity;
import com.calmemex.toymail.settings.HowToHistoryActivity;
import com.calmemex.toymail.util.AppPreferences;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.download.FileDownloadTask;
import com.calmemex.toymail.util.widget.AudioPlayerWidget;
import com.vincentbrison.openlibraries.android.swipelistview.BaseSwipeListViewListener;
import com.vincentbrison.openlibraries.android.swipelistview.SwipeListView;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MessageHistoryActivity extends AppCompatActivity implements View.OnClickListener, HistoryCallback, AudioPlayerWidget.PlaybackListener {
    private Contact contact;
    private MessageHistoryAdapter adapter;
    private SwipeListView swipeList;
    /**
     * Position of the row last swiped open, or -1 when none is pending. It is set in onOpened and
     * cleared when scrolling starts.
     */
    private int swipedIndex = -1;
    /**
     * True only when the contact is a kid that belongs to the current user. It enables the
     * settings button and the first-message dialog in onDone.
     */
    private boolean isKidContact;

    /**
     * Recorder overlay for this contact. It is created only when onCreate gets past all of its
     * checks.
     */
    private InboxItemRecorder overlayController;
    private GestureDetector gestureDetector;
    /**
     * Small record icon placed over the LOGO placeholder in the empty-state text. It must exist
     * before highlightLogo runs.
     */
    private ImageSpan recordIcon;
    private InboxItemAnimationContainer animationContainer;
    /**
     * Kept so onStop can cancel a download that is still running.
     */
    private FileDownloadTask downloadTask;
    /**
     * Held so onDestroy can detach the change listener added in onCreate.
     */
    private RealmResults<Message> historyResults;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_history);

        // The Realm queries below need a current user, so a missing or invalid one ends the screen
        // at once.
        if (Toymail.currentUser == null || !Toymail.currentUser.isValid()) {
            Toast.makeText(this, R.string.inboxErrorShort, Toast.LENGTH_SHORT).show();
            finish();
        } else {

            // The contact id comes from the caller's intent extra. A null, empty or unknown id
            // finishes the screen with the same toast.
            String contactId = getIntent().getStringExtra("param_history_contact_id");
            if (contactId == null || contactId.isEmpty()) {
                Toast.makeText(this, R.string.contact_not_found, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                contact = Toymail.realm.where(Contact.class).equalTo("id", contactId).findFirst();
                if (contact == null) {
                    Toast.makeText(this, R.string.contact_not_found, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Drawable unwrappedDrawable = ContextCompat.getDrawable(this, R.drawable.ic_record_small);
                    // An ImageSpan draws its drawable within the drawable's bounds, so these are
                    // set to the intrinsic size. Without them the icon would have zero size.
                    unwrappedDrawable.setBounds(0, 0, unwrappedDrawable.getIntrinsicWidth(), unwrappedDrawable.getIntrinsicHeight());
                    recordIcon = new ImageSpan(unwrappedDrawable, ImageSpan.ALIGN_BOTTOM);

                    // On Lollipop and later, the layout extends under a transparent status bar.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }

                    // Both checks must pass. A kid contact that is not one of the user's own kids
                    // gets no settings button.
                    if (contact.getType() == Contact.Type.KID && Kid.isMyKid(contact.getKid())) {
                        isKidContact = true;
                        View settingsButton = findViewById(R.id.nav_setting_button);
                        settingsButton.setVisibility(View.VISIBLE);
                        settingsButton.setOnClickListener(this);
                    }
                    // Matches messages with this contact as sender or as recipient, each with the
                    // hidden filter, sorted by creation time newest first. The RealmResults is
                    // live and updates as the underlying rows change.
                    final RealmResults<Message> result =
                            Toymail.realm.where(Message.class)
                                    .equalTo("sender", contact.getId())
                                    .equalTo("hidden", false)
                                    .or()
                                    .equalTo("recipient", contact.getId())
                                    .equalTo("hidden", false)
                                    .sort("created", Sort.DESCENDING)
                                    .findAll();
                    TextView emptyText = (TextView) findViewById(R.id.empty_text_message);
                    ((TextView)findViewById(R.id.history_name)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
                    ((TextView)findViewById(R.id.empty_text)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
                    emptyText.setTypeface(FontsHolder.Fonts.getRegularTypeface());
                    ((TextView) findViewById(R.id.history_name)).setText(contact.getName());

                    // The LOGO placeholder in the empty-state message is drawn as the record icon.
                    emptyText.setText(highlightLogo(emptyText.getText().toString()));

                    Point screenSize = new Point();
                    getWindowManager().getDefaultDisplay().getSize(screenSize);

                    findViewById(R.id.nav_back_button).setOnClickListener(this);

                    swipeList = ((SwipeListView) findViewById(R.id.history_list));
                    // Formats today as an eight-digit year-month-day string in the US locale. It
                    // is handed to the adapter as todayTitle.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
                    String todayTitle = sdf.format(Calendar.getInstance().getTime());

                    adapter = new MessageHistoryAdapter(this, result, contact, todayTitle);
                    adapter.setListener(this);
                    swipeList.setAdapter(adapter);
                    swipeList.setSwipeListViewListener(new BaseSwipeListViewListener() {
                        @Override
                        public void onOpened(int position, boolean toRight) {
                            super.onOpened(position, toRight);
                            // Remembers the opened row so the scroll handler below can close it.
                            swipedIndex = position;
                        }

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            super.onScrollStateChanged(view, scrollState);
                            // Acts only when the callback reports 1 (the list starts scrolling
                            // under the finger) and a row is pending. The index is reset so one
                            // swipe is not handled twice.
                            if (scrollState == 1 && swipedIndex > -1) {
                                // Closes the remembered row with an animation before the index is
                                // cleared.
                                swipeList.closeAnimate(swipedIndex);
                                swipedIndex = -1;
                            }
                        }
                    });
                    // The left swipe offset is 90% of the screen width, for example 972 px on a
                    // screen 1080 px wide.
                    swipeList.setOffsetLeft(UiHelper.getScreenWidth(this) * 0.9f);

                    ConstraintLayout historyLayout = (ConstraintLayout) findViewById(R.id.message_history_layout);
                    animationContainer = (InboxItemAnimationContainer) findViewById(R.id.inbox_item_animation_container);
                    RelativeLayout overlayContainer = (RelativeLayout) findViewById(R.id.inbox_item_animation_overlay);
                    final View translucentBackground = findViewById(R.id.screen);
                    // The controller needs the main layout, the overlay, the animation container
                    // and the dimming background together, so it is built only after all of them
                    // are found.
                    overlayController = new InboxItemRecorder(contact, historyLayout, overlayContainer, animationContainer, translucentBackground);
                    gestureDetector = new GestureDetector(MessageHistoryActivity.this, new HistoryGestureListener());
                    findViewById(R.id.inbox_item_avatar).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            // The detector's result is returned. Because
                            // HistoryGestureListener.onDown returns true, the avatar receives the
                            // rest of each gesture.
                            return gestureDetector.onTouchEvent(event);
                        }
                    });
                    // Tapping the dimmed background stops playback or an armed state with a null
                    // touch-down, or aborts a recording. In any other state it does nothing.
                    translucentBackground.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (overlayController.isPlaying() || overlayController.isArmed()) {
                                overlayController.onTouchDown(null);
                            } else if (overlayController.isRecording()) {
                                overlayController.abortRecording();
                            }
                        }
                    });
                    historyResults = result;
                    result.addChangeListener(new RealmChangeListener<RealmResults<Message>>() {
                        @Override
                        public void onChange(RealmResults<Message> element) {
                            // Runs on each change to the history results. It refreshes the overlay
                            // badge and shows both empty-state views exactly when no messages
                            // remain.
                            overlayController.refreshBadge();
                            findViewById(R.id.empty_text).setVisibility(result.size() == 0 ? View.VISIBLE : View.INVISIBLE);
                            findViewById(R.id.empty_text_message).setVisibility(result.size() == 0 ? View.VISIBLE : View.INVISIBLE);
                        }
                    });

                    // Sets the empty state as it stands at creation, before any change
                    // notification has arrived.
                    if (result.size() == 0) {
                        findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
                        findViewById(R.id.empty_text_message).setVisibility(View.VISIBLE);
                    }

                    // Opens the history help screen on top of this one while the help-seen
                    // preference is still false.
                    if (!AppPreferences.isHelpHistSeen()) {
                        Intent helpIntent = new Intent(this, HowToHistoryActivity.class);
                        startActivity(helpIntent);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. Settings opens the kid editor and passes the contact's id under
        // the kid-id extra key.
        switch (v.getId()) {
            case R.id.nav_back_button:
                finish();
                break;
            case R.id.nav_setting_button:
                Intent intent = new Intent(this, EditKidActivity.class);
                intent.putExtra("KidDetailBundleParamKidId", contact.getId());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onFileReady(String msgId, File file) {
        // Forwards both arguments. downloadAndShare shares the file if it exists, and otherwise
        // downloads from the given string.
        downloadAndShare(msgId, file);
    }

    @Override
    public void onStatus(String id) {
        // Asks the server to hide the message and closes any open rows at once, without waiting
        // for the reply.
        hideMessage(id);
        if (swipeList != null) {
            swipeList.closeOpenedItems();
        }
    }

    @Override
    public void onDone() {
        // Shows the kid first-message dialog at most once, since the preference is set right
        // after. It is skipped for other contacts and while the activity is finishing.
        if (isKidContact && !AppPreferences.isFirstMsgKidShown() && !isFinishing()) {
            UiHelper.showOkDialog(this, R.string.dialog_kid_first_message);
            AppPreferences.setFirstMsgKidShown(true);
        }
    }

    @Override
    public void onToggle(String msgId, boolean enable) {
        // true loves the message and false unloves it, each through its own server call.
        if (enable) {
            loveMessage(msgId);
        } else {
            unloveMessage(msgId);
        }
    }

    @Override
    public void onPlaybackFinished(int position) {
        // The position is checked against the adapter before lookup. Only a message that is still
        // valid and unread is marked read: first on the server, then locally in a Realm
        // transaction after success. A failure is ignored, so the row stays unread locally.
        if (position >= 0 && position < adapter.getCount()) {
            final Message message = adapter.getMessage(position);
            if (message != null && message.isValid() && message.isUnread()) {
                ToymailApi2.markMessageRead(message.getId(), new ToymailApiCallback<Void>() {
                    @Override
                    public void onApiSuccess(Void response) {
                        Toymail.realm.beginTransaction();
                        message.setUnread(false);
                        Toymail.realm.commitTransaction();
                    }

                    @Override
                    public void onApiFailure(ToymailApiException ex) {

                    }
                });
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down and up events reach the overlay. Moves and other actions go only to the
        // superclass, whose result is returned.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            overlayController.onTouchUp(event);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            overlayController.onTouchDown(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onDestroy() {
        if (historyResults != null) {
            // Detaches the results listener so the live query stops calling into this activity
            // after it is destroyed.
            historyResults.removeAllChangeListeners();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The order matters. Back is ignored while sending. A playing or armed state is stopped
        // with a null touch-down. Otherwise any recording is aborted, the animation container may
        // dismiss an active item, and only if it had none does the activity close.
        if (overlayController.isSending()) {
            // do nothing
        } else if (overlayController.isPlaying() || overlayController.isArmed()) {
            overlayController.onTouchDown(null);
        } else {
            if (overlayController.isRecording()) {
                overlayController.abortRecording();
            }
            if (!animationContainer.dismissActiveItem()) {
                super.onBackPressed();
            }
        }
    }

    private void shareAudio(File msgFile) {
        // Copies the message to the fixed name toymailMessage.mp3 in the same folder, deleting any
        // earlier copy first. If the copy fails, the original file is shared instead.
        File share = new File(msgFile.getParentFile(), "toymailMessage.mp3");
        if (share.exists()) {
            if (!share.delete()) {
                Log.d("MessageHistoryActivity", "share.mp3 not deleted!");
            }
        }
        try {
            org.apache.commons.io.FileUtils.copyFile(msgFile, share);
            msgFile = share;
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must match the app's declared FileProvider. getUriForFile throws
        // IllegalArgumentException for a file outside that provider's configured paths.
        Uri fileUri = FileProvider.getUriForFile(this, "com.calmemex.chat", msgFile);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_message_title)));
        }
    }

    private void downloadAndShare(String url, File msgFile) {
        // A null source does nothing. A file that already exists is shared at once. Otherwise
        // FileDownloadTask fetches it, and the listener shares the file found by name in the cache
        // directory.
        if (url != null) {
            if (msgFile != null && msgFile.exists()) {
                shareAudio(msgFile);
            } else {
                downloadTask = new FileDownloadTask(this, new FileDownloadTask.DownloadListener() {
                    @Override
                    public void onDownloaded(String fileName) {
                        // A null file name means the download failed, and there is nothing to
                        // share.
                        if (fileName == null) {
                            return;
                        }
                        // The downloaded file is looked up in the app's cache directory under the
                        // returned name, and it is shared only if it exists.
                        File msgFile = new File(getCacheDir(), fileName);
                        if (msgFile.exists()) {
                            shareAudio(msgFile);
                        }
                    }
                });
                downloadTask.execute(url);
            }
        }
    }

    @Override
    protected void onStop() {
        // Cancels a running download when the screen stops, allowing the task's thread to be
        // interrupted.
        if (downloadTask != null && !downloadTask.isCancelled()) {
            downloadTask.cancel(true);
        }
        super.onStop();
    }

    private void loveMessage(final String msgId) {
        // Without a connection, only the network toast appears. On success, loved is set to true
        // on the local row if it still exists. On any failure, loved is written back to false and
        // the error text is shown if there is any.
        if (UiHelper.isNetworkAvailable(this)) {
            ToymailApi2.loveMessage(msgId, new ToymailApiCallback<Responses.Ok>() {
                @Override
                public void onApiSuccess(Responses.Ok response) {
                    if (response == null || !response.ok) {
                        // Sends a not-ok reply through the same failure path, so the rollback and
                        // the toast are handled in one place.
                        onApiFailure(new ToymailApiException(ApiError.SERVER));
                    } else {
                        final Message message = Toymail.realm.where(Message.class).equalTo("id", msgId).findFirst();
                        if (message != null) {
                            Toymail.realm.beginTransaction();
                            message.setLoved(true);
                            Toymail.realm.commitTransaction();
                        }
                    }
                }

                @Override
                public void onApiFailure(ToymailApiException ex) {
                    final Message message = Toymail.realm.where(Message.class).equalTo("id", msgId).findFirst();
                    if (message != null) {
                        Toymail.realm.beginTransaction();
                        message.setLoved(false);
                        Toymail.realm.commitTransaction();
                    }

                    if (!TextUtils.isEmpty(ex.getMessage())) {
                        Toast.makeText(MessageHistoryActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.networkErrorShort), Toast.LENGTH_SHORT).show();
        }
    }

    private void unloveMessage(final String msgId) {
        // The mirror of loveMessage. Success writes loved = false, and any failure, including a
        // not-ok reply, writes loved = true back.
        if (UiHelper.isNetworkAvailable(this)) {
            ToymailApi2.unloveMessage(msgId, new ToymailApiCallback<Responses.Ok>() {
                @Override
                public void onApiSuccess(Responses.Ok response) {
                    if (response == null || !response.ok) {
                        onApiFailure(new ToymailApiException(ApiError.SERVER));
                    } else {
                        final Message message = Toymail.realm.where(Message.class).equalTo("id", msgId).findFirst();
                        if (message != null) {
                            Toymail.realm.beginTransaction();
                            message.setLoved(false);
                            Toymail.realm.commitTransaction();
                        }
                    }
                }

                @Override
                public void onApiFailure(ToymailApiException ex) {
                    final Message message = Toymail.realm.where(Message.class).equalTo("id", msgId).findFirst();
                    if (message != null) {
                        Toymail.realm.beginTransaction();
                        message.setLoved(true);
                        Toymail.realm.commitTransaction();
                    }

                    if (!TextUtils.isEmpty(ex.getMessage())) {
                        Toast.makeText(MessageHistoryActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.networkErrorShort), Toast.LENGTH_SHORT).show();
        }
    }

    private void hideMessage(final String msgId) {
        // Unlike love and unlove, a not-ok reply only shows the server-error toast and leaves the
        // row untouched. Success sets hidden, which drops the message out of the live history
        // query and its list.
        if (UiHelper.isNetworkAvailable(this)) {
            ToymailApi2.hideMessage(msgId, new ToymailApiCallback<Responses.Ok>() {
                @Override
                public void onApiSuccess(Responses.Ok response) {
                    if (response != null && response.ok) {
                        Message message = Toymail.realm.where(Message.class).equalTo("id", msgId).findFirst();
                        if (message != null) {
                            Toymail.realm.beginTransaction();
                            message.setHidden(true);
                            Toymail.realm.commitTransaction();
                        }
                    } else {
                        Toast.makeText(MessageHistoryActivity.this, ApiError.SERVER.getErrorDescription(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onApiFailure(ToymailApiException ex) {
                    if (!TextUtils.isEmpty(ex.getMessage())) {
                        Toast.makeText(MessageHistoryActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.networkErrorShort), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Covers only the first LOGO with the record icon span. For example, in "Tap LOGO to record"
     * the span runs from index 4 to 8. Text without LOGO comes back unchanged, as a spannable.
     */
    private CharSequence highlightLogo(String fullText) {
        Spannable buffer = new SpannableString(fullText);
        String highlighted = "LOGO";
        int startPos = fullText.indexOf(highlighted);
        if (startPos != -1) {
            buffer.setSpan(recordIcon, startPos, startPos + highlighted.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return buffer;
    }

    /**
     * Maps avatar gestures onto the overlay. A single tap calls onTouchMove and a long press calls
     * onTouchCancel. onDown returns true so the detector keeps delivering the rest of the gesture.
     */
    private class HistoryGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            overlayController.onTouchMove(e);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            overlayController.onTouchCancel(e);
        }
    }
}
