/*
 * Hosts the friends screens as tabs in a ViewPager. An intent extra can open it on the second
 * page. Each time it resumes it calls syncContacts, and it calls it again for every local
 * broadcast with the action "GetContactsService" received while resumed. As the MyFriendsFragment
 * listener, it forwards status changes to the FindFriendsFragment on page 1.
 */
package com.calmemex.toymail.settings.myfriends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.calmemex.chat.R;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.ToymailAppBar;

public class FriendsActivity extends android.support.v7.app.AppCompatActivity implements MyFriendsFragment.MyFriendsListener {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);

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

        Typeface blackFont = FontsHolder.Fonts.getBlackTypeface();

        viewPager = (ViewPager) findViewById(R.id.friends_view_pager);
        // The pager adapter gets this activity, which serves as the MyFriendsFragment listener.
        viewPager.setAdapter(new FriendsPagerAdapter(getSupportFragmentManager(), this));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.friends_tabs);
        tabLayout.setupWithViewPager(viewPager);

        UiHelper.setTabTypeface(tabLayout, blackFont);

        // A true "paramShowAddFriends" extra opens the second page instead of the first.
        if (getIntent().getBooleanExtra("paramShowAddFriends", false)) {
            viewPager.setCurrentItem(1);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshData();

        // Registered here and unregistered in onPause, so broadcasts trigger a sync only while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("GetContactsService"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onItemStatusSelected(String userId, int status) {
        // Looks up the fragment on page 1 by tag. If it is not found, or is not a
        // FindFriendsFragment, the exception is caught and only logged, and the update is dropped.
        try {
            ((FindFriendsFragment) getFragment(1)).onStatusChanged(userId, status);
        } catch (Exception e) {
            Log.e("REFRESH_USER_DATA", "" + e.getMessage());
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };

    private void refreshData() {
        // Both callbacks are empty, so this screen does not react to the sync result or to a
        // failure.
        ToymailApi2.syncContacts(new ToymailApiCallback<Void>() {
            @Override
            public void onApiSuccess(Void response) {
            }

            @Override
            public void onApiFailure(ToymailApiException exception) {
            }
        });
    }
    private Fragment getFragment(int position) {
        // Builds the tag that FragmentPagerAdapter gives its pages, made of the pager's view id
        // and the page position, so it finds a page only if the pager adapter tags its fragments
        // that way.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.friends_view_pager + ":" + position);
    }
}
