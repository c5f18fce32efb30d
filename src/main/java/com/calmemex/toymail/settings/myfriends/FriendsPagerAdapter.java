/*
 * Supplies a ViewPager with three pages, for my friends, find friends and manage friends, titled
 * from the my_friends_tabs string array. getItem builds a new fragment for a position, and the
 * FragmentPagerAdapter base calls it only when its fragment manager has no fragment for that page
 * yet.
 */
package com.calmemex.toymail.settings.myfriends;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calmemex.chat.R;
import com.calmemex.toymail.settings.myfriends.manage.ManageFriendsFragment;

public class FriendsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Fixed page count; the tab title array needs at least this many entries, since getPageTitle
     * indexes it directly.
     */
    private final int tabCount = 3;

    private String[] tabTitles;

    public FriendsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.tabTitles = context.getResources().getStringArray(R.array.my_friends_tabs);
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = MyFriendsFragment.newInstance();
                break;
            case 1:
                fragment = FindFriendsFragment.newInstance();
                break;
            case 2:
                fragment = ManageFriendsFragment.newInstance();
                break;
            // Not reached for positions below getCount, but keeps a fragment assigned for any
            // other index.
            default:
                fragment = MyFriendsFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
