/*
 * Shows the settings menu for a signed-in user and sends each tapped item to its screen, web page
 * or dialog. onCreate closes the activity at once when Toymail.session is missing or invalid,
 * before any layout is set. Items are dispatched by view id in onItemClick, which is public and
 * takes a single View, the signature a layout-declared click handler needs. Logout and password
 * change go through confirmation dialogs that call ToymailApi2, and they lock their buttons while
 * the request is in flight.
 */
package com.calmemex.toymail.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.settings.myfriends.FriendsActivity;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.ToymailAppBar;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning before setContentView means no views are looked up without a session. Later
        // code, such as the password reset, reads Toymail.session and relies on this check.
        if(Toymail.session == null || !Toymail.session.isValid()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_settings);
        setupHeaderFonts();

        ((ToymailAppBar) findViewById(R.id.app_bar)).setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {

            }
        });
    }


    /**
     * Applies the black typeface to the three section headers of the settings layout.
     */
    private void setupHeaderFonts(){

        Typeface textFont = FontsHolder.Fonts.getBlackTypeface();

        ((TextView)findViewById(R.id.settings_header_item_profile)).setTypeface(textFont);
        ((TextView)findViewById(R.id.settings_header_item_support)).setTypeface(textFont);
        ((TextView)findViewById(R.id.settings_header_item_other)).setTypeface(textFont);
    }


    /**
     * Routes a tapped settings row by its view id. Ids not listed here are ignored.
     */
    public void onItemClick(View view) {
        switch (view.getId()){
            case R.id.settings_item_about:
                openAbout();
                break;
            case R.id.settings_item_faq:
                openFaq();
                break;
            case R.id.settings_item_howto:
                openHowTo();
                break;
            case R.id.settings_review_app:
                rateApp();
                break;
            case R.id.settings_item_howto_videos:
                openHelpVideos();
                break;
            case R.id.settings_item_logout:
                showLogoutDialog();
                break;
            case R.id.settings_item_my_friends:
                openFriends();
                break;
            case R.id.settings_item_message_autosend:
                openAutoSendSettings();
                break;
            case R.id.settings_item_my_kids:
                openMyKids();
                break;
            case R.id.settings_item_profile:
                openProfile();
                break;
            case R.id.settings_item_setup_toy:
                openSetupToy();
                break;
            case R.id.settings_item_password:
                showChangePasswordDialog();
                break;
            case R.id.settings_item_setup_toy_notification:
                openNotificationSettings();
                break;
        }
    }

    /**
     * Builds the logout confirmation from a custom layout. Tapping logout disables both buttons
     * and makes the dialog non-cancelable, so signOut cannot be sent twice or the dialog closed
     * mid-request. Success closes the dialog and finishes with RESULT_OK. Failure closes it and
     * shows a toast. Each call inflates a fresh dialog, so the disabled buttons of a failed
     * attempt are not reused.
     */
    private void showLogoutDialog() {
        final View layout = View.inflate(this, R.layout.settings_logout_dialog, null);
        final Button buttonLogout = (Button) layout.findViewById(R.id.buttonLogOut);
        buttonLogout.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        final Button cancelButton = (Button)layout.findViewById(R.id.nav_cancel_button);
        cancelButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        TextView tvTitle = (TextView)layout.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(FontsHolder.Fonts.getMediumTypeface());


        final AlertDialog logoutDialog = new AlertDialog.Builder(this).setView(layout).create();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
            }
        });

        buttonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonLogout.setClickable(false);
                cancelButton.setClickable(false);
                logoutDialog.setCancelable(false);
                ToymailApi2.signOut(new ToymailApiCallback() {
                    @Override
                    public void onApiSuccess(Object response) {
                        // The response is cast to Integer, but handleLogoutSuccess does not use
                        // its value.
                        handleLogoutSuccess((Integer) response);
                    }

                    public void handleLogoutSuccess(Integer i) {
                        logoutDialog.dismiss();
                        SettingsActivity.this.setResult(Activity.RESULT_OK);
                        SettingsActivity.this.finish();
                    }

                    @Override
                    public void onApiFailure(ToymailApiException e) {
                        logoutDialog.dismiss();
                        Toast.makeText(SettingsActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();

                    }
                });
            }
        });
        logoutDialog.show();
    }

    /**
     * Confirms a password reset for the signed-in user's email. It follows the same
     * lock-while-waiting pattern as logout. The server's ok flag picks between the success and
     * failure dialogs.
     */
    private void showChangePasswordDialog() {

        final View layout = View.inflate(this, R.layout.settings_change_password_dialog, null);
        final Button buttonContinue = (Button) layout.findViewById(R.id.buttonContinue);
        buttonContinue.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        final Button cancelButton = (Button)layout.findViewById(R.id.nav_cancel_button);
        cancelButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        TextView tvTitle = (TextView)layout.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(FontsHolder.Fonts.getMediumTypeface());

        final AlertDialog changePasswordDialog = new AlertDialog.Builder(this).setView(layout).create();

        // The dialog is shown before its listeners are attached. Both are set in this same call on
        // the UI thread, before any tap can be handled.
        changePasswordDialog.show();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePasswordDialog.dismiss();
            }
        });

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonContinue.setClickable(false);
                changePasswordDialog.setCancelable(false);
                cancelButton.setClickable(false);
                // The reset is requested for the session's own email, with no address entered by
                // the user.
                ToymailApi2.requestPasswordReset(Toymail.session.getEmail(), new ToymailApiCallback() {
                    @Override
                    public void onApiSuccess(Object response) {
                        handleChangePasswordResponse((Responses.ChangePassword) response);
                    }

                    public void handleChangePasswordResponse(Responses.ChangePassword changePassword) {
                        changePasswordDialog.dismiss();

                        if(changePassword.ok) {
                            UiHelper.showOkDialog(SettingsActivity.this, R.string.passwordSuccessMessage);
                        } else {
                            UiHelper.showOkDialog(SettingsActivity.this, R.string.passwordFailedMessage);
                        }
                    }

                    @Override
                    public void onApiFailure(ToymailApiException e) {
                        changePasswordDialog.dismiss();
                        Toast.makeText(SettingsActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }


    private void openSetupToy() {
        startActivity(new Intent(this, SetupToyStep1Actvity.class));
    }

    private void openAbout() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    private void openHowTo() {
        startActivity(new Intent(this, HowToActivity.class));
    }

    /**
     * The FAQ opens inside the app's WebViewActivity, with the URL passed under the
     * "WebViewBundleParamURL" extra key.
     */
    private void openFaq() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("WebViewBundleParamURL", getResources().getString(R.string.urlFaq));
        startActivity(intent);
    }

    /**
     * Unlike the FAQ, the help videos URL is handed to whatever app handles ACTION_VIEW for it.
     */
    private void openHelpVideos() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.urlHelpVideos))));
    }

    private void openProfile() {
        startActivity(new Intent(this, EditProfileActivity.class));
    }

    private void openFriends() {
        startActivity(new Intent(this, FriendsActivity.class));
    }

    private void openMyKids() {
        startActivity(new Intent(this, MyKidsActivity.class));
    }


    private void openNotificationSettings() {
        startActivity(new Intent(this, NotificationsSettingsActivity.class));
    }

    private void openAutoSendSettings() {
        startActivity(new Intent(this, AutoSendMessageSettingsActivity.class));
    }

    /**
     * Both URIs use this app's own package name, so each points to the app's own store listing.
     */
    private void rateApp() {
        String packageName = getPackageName();

        // Fall back to the web store page when no market app is installed
        try{
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="+ packageName)));
        }catch (ActivityNotFoundException e){
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
