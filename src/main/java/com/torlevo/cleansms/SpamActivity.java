package com.torlevo.cleansms;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * The cleaner, opened from MainActivity once CleanSMS is the default SMS app: the Clean, Spammers
 * and Search fragments as three tabs.
 */
public class SpamActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spam);

        ViewPager mViewPager = (ViewPager) findViewById(R.id.container);
        // The fragments' onResume look their views up through the activity, so all three stay
        // attached.
        mViewPager.setOffscreenPageLimit(2);
        // getItem makes one fragment per tab and getCount caps positions at 0 to 2.
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Positions are fixed: 0 is Clean, 1 Spammers and 2 Search, and getItem must follow the order
     * of tabTitles.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        final String[] tabTitles = {"Clean", "Spammers", "Search"};

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return CleanActivity.newInstance();
                case 1:
                    return SpammerActivity.newInstance();
                // Every position past 1 gives the Search tab.
                default:
                    return SearchActivity.newInstance();
            }
        }

        @Override
        public int getCount() {
            // tabTitles sets both the number of tabs and their labels, so a new tab needs a title
            // here and a case in getItem.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
