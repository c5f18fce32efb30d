/*
 * Shows the cloud applet catalog as a horizontal category strip above a vertical applet list,
 * topped by a subscription banner with a trial button. onCreate binds the layout, restores the
 * last selected category name, sets the banner, then builds both adapters around that one
 * category. A category chosen in the strip comes back through scrollToCategory, which scrolls the
 * outer nested scroll view to that category's row. A tapped applet goes through openApplet, which
 * either launches an applet screen with a set of resource ids as extras or, for a user who is not
 * subscribed, shows a pairing dialog or the subscription screen. Returning applet screens rebuild
 * both lists, and a successful subscription result refreshes the banner.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.cloudapps.adapters.CategoryAdapter;
import com.calmemex.toymail.cloudapps.adapters.CloudCategoryAdapter;
import com.calmemex.toymail.databinding.ActivityCloudappsBinding;
import com.calmemex.toymail.model.CloudApplet;
import com.calmemex.toymail.model.CloudCategory;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.Toy;
import com.calmemex.toymail.model.User;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.ToymailAppBar;

/**
 * Implements CategorySelectionListener so the strip adapter, which gets this activity as its
 * listener, can call scrollToCategory here.
 */
public class CloudAppsActivity extends AppCompatActivity implements CloudCategoryAdapter.CategorySelectionListener {
    /**
     * Set once in onCreate by setContentView; every view access goes through it, so no other
     * method may run before onCreate has assigned it.
     */
    private ActivityCloudappsBinding binding;
    /**
     * Replaced on each setupCategoryList call; onSaveInstanceState and onActivityResult both read
     * its current selection, so whichever instance is attached at that moment decides the saved or
     * rebuilt category.
     */
    private CloudCategoryAdapter categoryAdapter;
    /**
     * Also replaced on each rebuild; scrollToCategory uses it to turn a category into a row index
     * of the full list.
     */
    private CategoryAdapter appletAdapter;
    /**
     * Null unless restored from saved state or taken from the strip when an applet screen returns.
     * It is the only category handed to the adapters on every rebuild.
     */
    private CloudCategory category = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps keep their order: the binding must exist before the banner and lists are set,
        // and the category must be restored before the adapters are built with it.
        super.onCreate(savedInstanceState);

        // Enables AppCompat's loading of vector drawables from resources, done before the layout
        // is inflated so views created from it can use them.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // DataBindingUtil.setContentView both inflates the layout as the content view and returns
        // the generated binding for it.
        binding = (ActivityCloudappsBinding) DataBindingUtil.setContentView(this, R.layout.activity_cloudapps);
        binding.activeText.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        binding.appBar.setTitleIcon(R.drawable.ic_toolbar_cloud);
        // Both app bar buttons call onBackPressed, so the left and the right button close this
        // screen the same way.
        binding.appBar.setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                onBackPressed();
            }

            @Override
            public void onRightClicked() {
                onBackPressed();
            }
        });

        // On a first launch the bundle is null and category stays null, so both adapters are built
        // with null. After a restore it holds a new CloudCategory made from the name string stored
        // under "category" by onSaveInstanceState.
        if (savedInstanceState != null) {
            category = new CloudCategory(savedInstanceState.getString("category"));
        }

        // The banner is set before the lists; neither list setup depends on it.
        updateSubscriptionState();
        setupCategoryList(category);
        setupAppletList(category);
    }

    /**
     * Called from onCreate and again only after the subscription screen returns RESULT_OK, so the
     * banner can change from the trial offer to the active text while the screen stays open.
     */
    private void updateSubscriptionState() {
        // Treated as unsubscribed when there is no user, the user is invalid, or the cloud flag is
        // off. A subscribed user gets the active text and no trial button.
        if(Toymail.currentUser == null || !Toymail.currentUser.isValid() || !Toymail.currentUser.getCloudSubscribed()) {
            binding.activeText.setText(R.string.cloud_applet_not_activated);
            binding.startTrialButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
            binding.startTrialButton.setVisibility(View.VISIBLE);
            // The listener is set again on every call that lands here; the button is only visible
            // and clickable on this path.
            binding.startTrialButton.setOnClickListener(CloudAppsClickListener.create(this));
        } else {
            binding.activeText.setText(R.string.cloud_applet_activated);
            binding.startTrialButton.setVisibility(View.GONE);
        }
    }

    /**
     * The trial button's click: opens the subscription screen.
     */
    void onAppLetClicked(View view) {
        // The request code 103 makes onActivityResult refresh the banner when this screen finishes
        // with RESULT_OK.
        startActivityForResult(new Intent(this, SubscriptionActivity.class), SUBSCRIPTION_REQUEST_CODE);
    }

    private void setupCategoryList(final CloudCategory category) {
        // The activity is passed twice, once as the context and once as the
        // CategorySelectionListener; the category marks the initial selection, null on a first
        // launch.
        this.categoryAdapter = new CloudCategoryAdapter(this, this, category);

        binding.getRoot().requestFocus();
        // With nested scrolling off the strip lets the outer nested scroll view handle vertical
        // scrolling of the whole page.
        binding.recommendedRecyclerView.setNestedScrollingEnabled(false);
        binding.recommendedRecyclerView.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.recommendedRecyclerView.setAdapter(this.categoryAdapter);
    }

    private void setupAppletList(CloudCategory category) {

        // Gets the same category as the strip so both lists start from one selection; the change
        // listener is made by a factory bound to this activity.
        this.appletAdapter = new CategoryAdapter(this, category, CloudAppletChangeListener.create(this));

        // The full list also has nested scrolling off, so it scrolls with the page inside
        // nestedScrollView rather than on its own; scrollToCategory depends on this by scrolling
        // the outer view.
        binding.fullListRecyclerView.setNestedScrollingEnabled(false);
        binding.fullListRecyclerView.setLayoutManager(
                new LinearLayoutManager(CloudAppsActivity.this, LinearLayoutManager.VERTICAL, false));
        binding.fullListRecyclerView.setAdapter(this.appletAdapter);
    }

    @Override
    public void scrollToCategory(CloudCategory category) {
        // A negative position means the full list has no row for this category, and then nothing
        // scrolls.
        int pos = this.appletAdapter.getCategoryPosition(category);
        if(pos >= 0) {
            // The position is used as a child index of the full list, and that child's getY, its
            // top within the list, becomes the vertical scroll offset of the outer view; the
            // horizontal offset stays 0.
            View view = binding.fullListRecyclerView.getChildAt(pos);
            float top = view.getY();
            binding.nestedScrollView.scrollTo(0, (int) top);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the category name string is saved, under the same "category" key onCreate reads;
        // the category object itself is rebuilt from that name on restore.
        outState.putString("category", this.categoryAdapter.getSelectedCategory().getCategory());
        super.onSaveInstanceState(outState);
    }

    /**
     * Request codes that onActivityResult tells apart: 102 for every applet screen, 103 for the
     * subscription screen, so the two values must stay distinct.
     */
    private final static int ACTIVATE_APPLET_REQUEST_CODE = 102;
    private final static int SUBSCRIPTION_REQUEST_CODE = 103;

    /**
     * A tapped applet card, with its isToManaged flag as enableOnSubscription.
     */
    void onCloudAppletChanged(CloudApplet applet, boolean enableOnSubscription) {
        // Forwards straight to openApplet with the flag unchanged.
        openApplet(applet, enableOnSubscription);
    }

    private void openApplet(CloudApplet cloudApplet, boolean enableOnSubscription) {
        User user = Toymail.currentUser;

        // && binds tighter than ||, so this reads as (valid subscribed user) or
        // enableOnSubscription. Example: with no user at all but enableOnSubscription true, the
        // switch still runs and the applet opens.
        if (user != null && user.isValid() && user.getCloudSubscribed() || enableOnSubscription) {
            // The applet id string picks the resource ids and target screen; -1 stands for a
            // toolbar icon, title, divider or second message the applet has none of.
            switch (cloudApplet.applet) {
                // spin, shake, laydown, voicechanger and sillyfy all open
                // AppletDownloadToKidTalkieActivity with a second message; only spin also passes a
                // toolbar icon.
                case "cloud-app-spin":
                    startAppletActivity(cloudApplet.applet,
                            R.string.spin_applet_toolbar_title, R.drawable.ic_toolbar_spin,
                            R.string.spin_applet_first_divider,
                            R.string.spin_applet_message, R.string.spin_applet_title_action,
                            R.string.spin_applet_second_divider, R.string.spin_applet_message_second,
                            AppletDownloadToKidTalkieActivity.class);
                    break;

                case "cloud-app-shake":
                    startAppletActivity(cloudApplet.applet,
                            R.string.shake_applet_toolbar_title, -1,
                            R.string.shake_applet_first_divider,
                            R.string.shake_applet_message, R.string.shake_applet_title_action,
                            R.string.shake_applet_second_divider, R.string.shake_applet_message_second,
                            AppletDownloadToKidTalkieActivity.class);
                    break;

                case "cloud-app-laydown":
                    startAppletActivity(cloudApplet.applet,
                            R.string.lay_down_applet_toolbar_title, -1,
                            R.string.lay_down_applet_first_divider,
                            R.string.lay_down_applet_message, R.string.lay_down_applet_title_action,
                            R.string.lay_down_applet_second_divider, R.string.lay_down_applet_message_second,
                            AppletDownloadToKidTalkieActivity.class);
                    break;

                case "cloud-app-voicechanger":
                    startAppletActivity(cloudApplet.applet,
                            R.string.voice_magic_applet_toolbar_title, -1,
                            R.string.voice_magic_applet_first_divider,
                            R.string.voice_magic_applet_message, R.string.voice_magic_applet_title_action,
                            R.string.voice_magic_applet_second_divider, R.string.voice_magic_applet_message_second,
                            AppletDownloadToKidTalkieActivity.class);
                    break;

                case "cloud-app-sillyfy":
                    startAppletActivity(cloudApplet.applet,
                            R.string.sill_fy_applet_toolbar_title, -1,
                            R.string.sill_fy_applet_first_divider,
                            R.string.sill_fy_applet_message, R.string.sill_fy_applet_title_action,
                            R.string.sill_fy_applet_second_divider, R.string.sill_fy_applet_message_second,
                            AppletDownloadToKidTalkieActivity.class);
                    break;

                // From rewards down to kidtokid every case opens
                // AppletBasicUserEnableDisableActivity. Only rewards and mornin pass a second
                // message, and santa, words and numbers pass -1 for the title.
                case "cloud-app-rewards":
                    startAppletActivity(cloudApplet.applet,
                            R.string.rewards_applet_toolbar_title, R.drawable.ic_toolbar_rewards,
                            R.string.rewards_applet_first_divider,
                            R.string.rewards_applet_message, R.string.rewards_applet_title_action,
                            R.string.rewards_applet_second_divider, R.string.rewards_applet_message_second,
                            AppletBasicUserEnableDisableActivity.class);
                    break;

                // Uses the overload without a second message. Example: for "cloud-app-jokes" the
                // eight-argument call forwards with -1, so the intent carries
                // applet_second_message = -1.
                case "cloud-app-jokes":
                    startAppletActivity(cloudApplet.applet,
                            R.string.jokes_applet_toolbar_title, R.drawable.ic_toolbar_jokes,
                            R.string.jokes_applet_first_divider,
                            R.string.jokes_applet_message, R.string.jokes_applet_title_action,
                            R.string.jokes_applet_second_divider,
                            AppletBasicUserEnableDisableActivity.class);
                    break;

                case "cloud-app-hideandseek":
                    startAppletActivity(cloudApplet.applet,
                            R.string.hide_seek_applet_toolbar_title, -1,
                            R.string.hide_seek_applet_first_divider,
                            R.string.hide_seek_applet_message, R.string.hide_seek_applet_title_action,
                            R.string.hide_seek_applet_second_divider,
                            AppletBasicUserEnableDisableActivity.class);
                    break;

                case "cloud-app-santa":
                    startAppletActivity(cloudApplet.applet,
                            R.string.santa_applet_toolbar_title, R.drawable.ic_toolbar_santa,
                            R.string.santa_applet_first_divider,
                            R.string.santa_applet_message, -1,
                            R.string.santa_applet_second_divider,
                            AppletBasicUserEnableDisableActivity.class);
                    break;

                case "kidatplay":
                    startAppletActivity(cloudApplet.applet,
                            R.string.kid_at_play_applet_toolbar_title, -1,
                            R.string.kid_at_play_applet_first_divider,
                            R.string.kid_at_play_applet_message, R.string.kid_at_play_applet_title_action,
                            R.string.kid_at_play_applet_second_divider,
                            AppletBasicUserEnableDisableActivity.class);
                    break;

                case "cloud-app-songs":
                    startAppletActivity(cloudApplet.applet,
                            R.string.lullaby_applet_toolbar_title, R.drawable.ic_toolbar_songs,
                            R.string.lullaby_applet_first_divider,
                            R.string.lullaby_applet_message, R.string.lullaby_applet_title_action,
                            R.string.lullaby_applet_second_divider,
                            AppletBasicUserEnableDisableActivity.class);
                    break;

                case "cloud-app-words":
                    startAppletActivity(cloudApplet.applet,
                            R.string.words_applet_toolbar_title, R.drawable.ic_toolbar_words,
                            R.string.words_applet_first_divider,
                            R.string.words_applet_message, -1,
                            R.string.words_applet_second_divider,
                            AppletBasicUserEnableDisableActivity.class);
                    break;

                case "cloud-app-numbers":
                    startAppletActivity(cloudApplet.applet,
                            R.string.numbers_applet_toolbar_title, R.drawable.ic_toolbar_numbers,
                            R.string.numbers_applet_first_divider,
                            R.string.numbers_applet_message, -1,
                            R.string.numbers_applet_second_divider,
                            AppletBasicUserEnableDisableActivity.class);
                    break;

                case "cloud-app-mornin":
                    startAppletActivity(cloudApplet.applet,
                            R.string.mornin_applet_toolbar_title, R.drawable.ic_toolbar_mornin,
                            R.string.mornin_applet_first_divider,
                            R.string.mornin_applet_message, R.string.mornin_applet_title_action,
                            R.string.mornin_applet_second_divider, R.string.mornin_applet_message_second,
                            AppletBasicUserEnableDisableActivity.class);
                    break;

                case "cloud-app-nightyall":
                    startAppletActivity(cloudApplet.applet,
                            R.string.nite_y_all_applet_toolbar_title, R.drawable.ic_toolbar_nite_y_all,
                            R.string.nite_y_all_applet_first_divider,
                            R.string.nite_y_all_applet_message, R.string.nite_y_all_applet_title_action,
                            R.string.nite_y_all_applet_second_divider,
                            AppletBasicUserEnableDisableActivity.class);
                    break;

                case "cloud-app-findmytalkie":
                    startAppletActivity(cloudApplet.applet,
                            R.string.find_my_talkie_applet_toolbar_title, R.drawable.ic_toolbar_find_my_talkie,
                            R.string.find_my_talkie_applet_first_divider,
                            R.string.find_my_talkie_applet_message, R.string.find_my_talkie_applet_title_action,
                            R.string.find_my_talkie_applet_second_divider,
                            AppletBasicUserEnableDisableActivity.class);
                    break;

                case "kidtokid":
                    startAppletActivity(cloudApplet.applet,
                            R.string.kid_2_kid_applet_toolbar_title, R.drawable.ic_toolbar_kid_2_kid,
                            R.string.kid_2_kid_applet_first_divider,
                            R.string.kid_2_kid_applet_message, R.string.kid_2_kid_applet_title_action,
                            R.string.kid_2_kid_applet_second_divider,
                            AppletBasicUserEnableDisableActivity.class);
                    break;

                // volume and suggester each open their own screen class and have no toolbar icon.
                case "volume":
                    startAppletActivity(cloudApplet.applet,
                            R.string.volume_applet_toolbar_title, -1,
                            R.string.volume_applet_first_divider,
                            R.string.volume_applet_message, R.string.volume_applet_title_action,
                            R.string.volume_applet_second_divider,
                            AppletUserPickerValueActivity.class);
                    break;

                case "suggester":
                    startAppletActivity(cloudApplet.applet,
                            R.string.suggester_applet_toolbar_title, -1,
                            R.string.suggester_applet_first_divider,
                            R.string.suggester_applet_message, R.string.suggester_applet_title_action,
                            R.string.suggester_applet_second_divider,
                            AppletSuggesterEnableActivity.class);
                    break;

                // birthday, waketime and bedtime pass a second message, while bedbuddy, which
                // shares AppletProfileScheduleActivity with birthday, does not.
                case "cloud-app-birthday":
                    startAppletActivity(cloudApplet.applet,
                            R.string.birthday_applet_toolbar_title, R.drawable.ic_toolbar_birthday,
                            R.string.birthday_applet_first_divider,
                            R.string.birthday_applet_message, R.string.birthday_applet_title_action,
                            R.string.birthday_applet_second_divider,
                            R.string.birthday_applet_message_second,
                            AppletProfileScheduleActivity.class);
                    break;

                case "cloud-remind-waketime":
                    startAppletActivity(cloudApplet.applet,
                            R.string.waketime_applet_toolbar_title, R.drawable.ic_toolbar_waketime,
                            R.string.waketime_applet_first_divider,
                            R.string.waketime_applet_message, R.string.waketime_applet_title_action,
                            R.string.waketime_applet_second_divider,
                            R.string.waketime_applet_message_second,
                            AppletRemindersActivity.class);
                    break;

                case "cloud-remind-bedtime":
                    startAppletActivity(cloudApplet.applet,
                            R.string.bedtime_applet_toolbar_title, R.drawable.ic_toolbar_bedtime,
                            R.string.bedtime_applet_first_divider,
                            R.string.bedtime_applet_message, R.string.bedtime_applet_title_action,
                            R.string.bedtime_applet_second_divider,
                            R.string.bedtime_applet_message_second,
                            AppletRemindersActivity.class);
                    break;

                case "cloud-app-bedbuddy":
                    startAppletActivity(cloudApplet.applet,
                            R.string.bed_buddy_applet_toolbar_title, R.drawable.ic_toolbar_bed_buddy,
                            R.string.bed_buddy_applet_first_divider,
                            R.string.bed_buddy_applet_message, R.string.bed_buddy_applet_title_action,
                            R.string.bed_buddy_applet_second_divider,
                            AppletProfileScheduleActivity.class);
                    break;

                // goodnightroom and kidcal pass -1 for the title, second divider and second
                // message alike, keeping only the toolbar title, icon, first divider and message.
                case "cloud-remind-goodnightroom":
                    startAppletActivity(cloudApplet.applet,
                            R.string.goodnight_room_applet_toolbar_title, R.drawable.ic_toolbar_goodnight_room,
                            R.string.goodnight_room_applet_first_divider,
                            R.string.goodnight_room_applet_message, -1,
                            -1,
                            -1,
                            AppletGoodnightRoomRemindersActivity.class);
                    break;

                case "cloud-remind-kidcal":
                    startAppletActivity(cloudApplet.applet,
                            R.string.kidcal_applet_toolbar_title, R.drawable.ic_toolbar_kidcal,
                            R.string.kidcal_applet_first_divider,
                            R.string.kidcal_applet_message, -1,
                            -1,
                            -1,
                            AppletSoundRemindersActivity.class);
                    break;

                default:
                    // Any applet id not listed above only shows this toast and starts no screen.
                    Toast.makeText(this, "Not yet implemented.", Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            // Reached only when the user is not fully subscribed and the tapped applet did not set
            // enableOnSubscription. Instead of opening the applet, this decides between a pairing
            // prompt and the subscription screen.
            // With no user yet there are no kids to scan.
            io.realm.RealmResults kids = user == null ? null : Toymail.realm.where(Kid.class).equalTo("parent", user.getId()).findAll();

            // Only offer the subscription when one of the user's kids has a "Gory" toy paired
            boolean hasGoryToy = false;
            // A null kids result, as with no user, skips the loop, so hasGoryToy stays false and
            // the pairing dialog is shown.
            for(int j = 0 ; kids != null && j < kids.size(); j++) {
                // Each kid from the list is looked up again by its id with findFirst before its
                // toys are read.
                Kid kid = Toymail.realm.where(Kid.class)
                        .equalTo("id", ((Kid) kids.get(j)).getId()).findFirst();
                io.realm.RealmResults<Toy> toys = kid.getToys();
                // A kid with no toys list is skipped rather than scanned.
                if(toys == null)
                    continue;
                for(Toy toy : toys) {
                    // A toy with no model is skipped so equals is never called on null.
                    if(toy.getModel() == null)
                        continue;
                    // The match is exact and case sensitive; the loop does not stop at the first
                    // match, but further toys cannot change the result once it is true.
                    if(toy.getModel().equals("Gory")) {
                        hasGoryToy = true;
                    }
                }
            }

            // No kids, no toys, or no toy with that model all end here, in the pairing dialog
            // instead of the subscription screen.
            if(hasGoryToy == false) {
                UiHelper.showTitledMessageDialog(this,
                        R.string.dialog_empty_title,
                        R.string.please_pair_your_talkie);
            } else {
                Intent intent = new Intent(this, SubscriptionActivity.class);
                // Uses request code 103, the same as the trial button, so a successful purchase
                // refreshes the banner in onActivityResult.
                startActivityForResult(intent, SUBSCRIPTION_REQUEST_CODE);
            }
        }
    }

    private void startAppletActivity(String applet, int toolbarTitle, int toolbarTitleIcon,
                                     int firstDivider, int message, int title, int secondDivider,
                                     Class<? extends Activity> cls) {
        // Forwards to the full overload with -1 as the second message, for applets that have none.
        startAppletActivity(applet, toolbarTitle, toolbarTitleIcon, firstDivider,
                message, title, secondDivider, -1, cls);
    }

    private void startAppletActivity(String applet, int toolbarTitle, int toolbarTitleIcon,
                                     int firstDivider, int message, int title, int secondDivider,
                                     int secondMessage,
                                     Class<? extends Activity> cls) {
        // Each resource id goes into its own int extra, with -1 passed through as is; the applet
        // id travels as a string under "applet".
        Intent intent = new Intent(this, cls);
        intent.putExtra("toolbar_title", toolbarTitle);
        intent.putExtra("toolbar_title_icon", toolbarTitleIcon);
        intent.putExtra("first_divider", firstDivider);
        intent.putExtra("applet_message", message);
        intent.putExtra("title", title);
        intent.putExtra("second_divider", secondDivider);
        intent.putExtra("applet_second_message", secondMessage);
        intent.putExtra("applet", applet);
        // Started with request code 102, so coming back from any applet screen rebuilds both lists
        // in onActivityResult.
        startActivityForResult(intent, ACTIVATE_APPLET_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An applet result rebuilds both lists whatever the resultCode, so even a cancelled applet
        // screen refreshes them. The rebuild uses the category strip's current selection, kept in
        // the category field.
        if(requestCode == ACTIVATE_APPLET_REQUEST_CODE) {
            // The selection is read before setupCategoryList replaces the adapter; after that call
            // the old adapter and its selection are gone.
            category = this.categoryAdapter.getSelectedCategory();
            setupCategoryList(category);
            setupAppletList(category);
        } else if(resultCode == RESULT_OK && requestCode ==  SUBSCRIPTION_REQUEST_CODE) {
            updateSubscriptionState();
        }
        // super is called last, after this screen's own handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
