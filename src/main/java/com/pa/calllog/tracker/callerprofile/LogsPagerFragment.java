/*
 * Shows the call logs as four swipeable pages under a sliding tab strip, and offers a dialer
 * shortcut. Each page is a CallLogFragment built from its position, and its tab title comes from
 * TITLE_IDS. The tracker is injected in onViewCreated before the dialer button can log an event.
 */
package com.pa.calllog.tracker.callerprofile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.analytics.EventTracker;
import com.pa.calllog.tracker.support.BaseFragment;
import com.pa.calllog.tracker.util.Dialogs;
import com.pa.calllog.tracker.view.SlidingTabLayout;

public class LogsPagerFragment extends BaseFragment {

    EventTracker tracker;

    /**
     * Indexed by page position, so its length must match getCount.
     */
    private static final int[] TITLE_IDS = new int[]{
            R.string.title_section1, R.string.title_section2, R.string.title_section3, R.string.title_section4
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_log, container, false);
    }

    @Override
    public String getTitle() {
        return "Logs Pager Fragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((CHMApp) getActivity().getApplication()).getAppComponent().inject(this);

        //initialize logs views and pager
        ViewPager logPager = (ViewPager) view.findViewById(R.id.pagerCallLogs);
        // A limit of 3 with four pages keeps every page alive as the user swipes between them.
        logPager.setOffscreenPageLimit(3);
        // The child fragment manager is used because the pages are nested inside this fragment.
        logPager.setAdapter(new LogsPagerAdapter(getChildFragmentManager()));
        ((SlidingTabLayout) view.findViewById(R.id.tabStripPagerCallLogs)).setViewPager(logPager);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);

        view.findViewById(R.id.imgBtnDialer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PackageManager packageManager = getActivity().getPackageManager();

                // Checks that an app can take the dial intent before starting it, and shows an
                // alert if none can. The event is logged in both cases.
                if (packageManager.resolveActivity(intent,
                        PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                } else {
                    Dialogs.showTitledAlert(getActivity(),
                            R.string.app_name, R.string.operation_not_available);
                }

                tracker.logEvent("General", "Dialer Launched", "LogsPager");
            }
        });
    }

    /**
     * The page list is fixed. getItem creates a fragment for a position only when the pager has
     * none for it yet.
     */
    public class LogsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public LogsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position alone decides which log the page shows.
            return CallLogFragment.newInstance(position, "Selected");
        }

        @Override
        public int getCount() {
            // Must stay equal to TITLE_IDS.length, or getPageTitle would index past the end of the
            // array.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return LogsPagerFragment.this.getString(TITLE_IDS[position]);
        }
    }
}
