/*
 * Lists the current user's kids with one enable control per row, and turns the applet on or off
 * for the kid whose row is acted on. The kid-to-kid applet only opens the trusted-circle screen.
 * The kid-at-play applet flips the kid's pickup notification through the API and then records it
 * in Realm. Every other applet goes through applyKidSetting, and find-my-talkie is first checked
 * with UiHelper.isKidAwakeNow. Each request marks its row with an adapter payload before it is
 * sent and clears it in the callback, and the resumed flag keeps callbacks from touching a stopped
 * screen.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.cloudapps.adapters.EnableAppletKidAdapter;
import com.calmemex.toymail.cloudapps.listeners.KidActionListener;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.settings.KidTrustedCircleActivity;
import com.calmemex.toymail.util.AppletViewUtils;
import com.calmemex.toymail.util.UiHelper;

import io.realm.Realm;

public class AppletBasicUserEnableDisableActivity extends BasicAppletActivity implements KidActionListener {

    /**
     * Built in onCreate over the kid results; the callbacks use it to refresh single rows by
     * position.
     */
    EnableAppletKidAdapter adapter;
    /**
     * True between onResume and onStop; every API callback checks it, so toasts, dialogs and row
     * updates are skipped while the screen is stopped.
     */
    boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only kids whose parent field equals the signed-in user's id are listed.
        io.realm.RealmResults kids = Toymail.realm.where(Kid.class).equalTo("parent", Toymail.currentUser.getId()).findAll();
        adapter = new EnableAppletKidAdapter(kids, this, appletName);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    @Override
    public void onKidSelected(Kid kid) {

    }

    @Override
    public void onKidAction(final View view, final Kid kid, final int position, boolean enable) {
        // Literal applet names pick the branch; any other name falls through to the generic
        // cloud-app toggle.
        if (appletName.equals("kidtokid")) {
            Intent trustedCircleIntent = new Intent(this, KidTrustedCircleActivity.class);
            trustedCircleIntent.putExtra("kidId", kid.getId());
            startActivity(trustedCircleIntent);
        }else if(appletName.equals("kidatplay")){
            // The request asks for the opposite of the stored flag: a kid with pickup notification
            // off is sent true, and one with it on is sent false.
            boolean update = false;
            if(!kid.isNotifyOnPickup()){
                update = true;
            }
            // Payload true marks the row as waiting; the callbacks later send false after an
            // answer or -1 after a failure so the adapter can redraw the row.
            adapter.notifyItemChanged(position, true);
            // Copied into a final local because update is assigned twice and the anonymous
            // callback can only capture effectively final values.
            final boolean finalUpdate = update;
            ToymailApi2.setNotificationPickup(kid,update, new ToymailApiCallback<Responses.Ok>() {
                @Override
                public void onApiSuccess(Responses.Ok ok) {
                    if (resumed) {
                        // The local Realm value is written only when the server answers ok; a null
                        // or not-ok body leaves the kid unchanged and shows the network error
                        // instead.
                        if(ok != null && ok.ok) {
                            // Store the new pickup notification setting locally
                            Toymail.realm.executeTransaction(KidEnableTransaction.create(AppletBasicUserEnableDisableActivity.this, finalUpdate, kid));
                            // Exact class comparison: only a plain TextView or AppCompatTextView
                            // is relabelled as the applet button, so a switch or any other
                            // subclass is left alone.
                            if (view.getClass() == TextView.class || view.getClass() == AppCompatTextView.class) {
                                AppletViewUtils.updateAppletButton((TextView) view, kid, appletName);
                            }
                        }else{
                            Toast.makeText(AppletBasicUserEnableDisableActivity.this,getString(R.string.networkErrorShort),Toast.LENGTH_SHORT).show();
                        }
                        // Runs after both ok and not-ok answers, so the waiting state ends even
                        // when nothing was stored.
                        adapter.notifyItemChanged(position,false);
                    }
                }

                @Override
                public void onApiFailure(ToymailApiException e) {
                    if (resumed) {
                        Toast.makeText(AppletBasicUserEnableDisableActivity.this,getString(R.string.networkErrorShort),Toast.LENGTH_SHORT).show();
                        adapter.notifyItemChanged(position, -1);
                    }
                }
            });

        }else {
            // The flag is used as given only when the view's class is exactly SwitchCompat; for
            // any other view it is inverted, so a button row reporting true sends false.
            if (view.getClass() != SwitchCompat.class) {
                enable = !enable;
            }
            if (appletName.equals("cloud-app-findmytalkie")) {
                if (enable) { //if on
                    // Find-my-talkie cannot be switched on while the kid is asleep (isKidAwakeNow is
                    // true from the sleep time to the wake time). The user gets an error dialog and
                    // no request is sent. Switching it off is always sent.
                    if (UiHelper.isKidAwakeNow(kid)) {
                        UiHelper.showOkDialog(this, R.string.alert_find_my_talkie_time_error);
                    } else {
                        applyKidSetting(kid, enable, position, view);
                    }
                }else{//if off
                    applyKidSetting(kid, enable, position, view);
                }
            } else {
                applyKidSetting(kid, enable, position, view);
            }
        }
    }

    /**
     * Runs inside the Realm transaction that stores the kid's new pickup notification setting.
     */
    void kidAddOrRemoveApplet(boolean enable, Kid kid, Realm realm) {
        // Enabling also shows the applet_min_warning dialog, the same one applyKidSetting shows
        // when switching on succeeds.
        if (enable) {
            UiHelper.showTitledMessageDialog(AppletBasicUserEnableDisableActivity.this, R.string.applet_min_warning_title, R.string.applet_min_warning_message);
            kid.setNotifyOnPickup(true);
        } else {
            kid.setNotifyOnPickup(false);
        }
    }

    /**
     * Sends the kid's new on or off state for the current applet and writes nothing to Realm. The
     * row is marked waiting first. On success it shows the warning dialog when switching on,
     * relabels a text-button view and clears the waiting state. On failure it shows a short
     * network error and sends payload -1.
     */
    private void applyKidSetting(final Kid kid, final boolean enable, final int position, final View view){
        adapter.notifyItemChanged(position, true);
        ToymailApi2.setKidCloudApp(kid, appletName, enable, new ToymailApiCallback<Void>() {

            @Override
            public void onApiSuccess(Void data) {
                if (resumed) {
                    if (enable)
                        UiHelper.showTitledMessageDialog(AppletBasicUserEnableDisableActivity.this, R.string.applet_min_warning_title, R.string.applet_min_warning_message);
                    if (view.getClass() == TextView.class || view.getClass() == AppCompatTextView.class)
                        AppletViewUtils.updateAppletButton((TextView) view, kid, appletName);
                    adapter.notifyItemChanged(position, false);
                }
            }

            @Override
            public void onApiFailure(ToymailApiException exception) {
                if (resumed) {
                    Toast.makeText(AppletBasicUserEnableDisableActivity.this, getString(R.string.networkErrorShort), Toast.LENGTH_SHORT).show();
                    adapter.notifyItemChanged(position, -1);
                }
            }
        });
    }
}
