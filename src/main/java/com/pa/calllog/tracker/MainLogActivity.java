/*
 * Main screen with a navigation drawer whose list picks the root fragment shown in frameContainer,
 * while showFragment, openCallerProfile and openFakeCall push deeper screens onto the back stack.
 * selectNavItem clears that back stack before swapping the root fragment. For non-pro users it
 * also counts navigation clicks to decide when to load or show an interstitial ad. onCreate must
 * set fragmentManager, navAdapter, drawerLayout and drawerToggle before any navigation or drawer
 * method runs. It also wires the banner ad, the ad controller and the rating prompt.
 */
package com.pa.calllog.tracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pa.calllog.tracker.ads.AdContracts.AdController;
import com.pa.calllog.tracker.ads.AdContracts.AdStateListener;
import com.pa.calllog.tracker.ads.AdControllerImpl;
import com.pa.calllog.tracker.callback.ContentNavigator;
import com.pa.calllog.tracker.callerprofile.AdvancedSearchFragment;
import com.pa.calllog.tracker.callerprofile.AutoDeleteFragment;
import com.pa.calllog.tracker.callerprofile.BackupFragment;
import com.pa.calllog.tracker.callerprofile.CallerProfileFragment;
import com.pa.calllog.tracker.callerprofile.FakeCallFragment;
import com.pa.calllog.tracker.callerprofile.LogsPagerFragment;
import com.pa.calllog.tracker.callerprofile.StatisticsFragment;
import com.pa.calllog.tracker.calllog.NavItemAdapter;
import com.pa.calllog.tracker.model.IconItem;
import com.pa.calllog.tracker.support.BaseFragment;
import com.pa.calllog.tracker.util.CallUtils;
import com.pa.calllog.tracker.util.Prefs;


import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;
import java.util.ArrayList;
import java.util.List;

public class MainLogActivity extends AppCompatActivity implements
        AdStateListener, ContentNavigator {


    CHMApp app;
    private DrawerLayout drawerLayout;
    private NavItemAdapter navAdapter;
    private List<IconItem> navItems;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Shared by every navigation method and overwritten by each new transaction, so it only ever
     * refers to the most recent one.
     */
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private LinearLayout drawerContent;
    protected CharSequence title;
    private InterstitialAd interstitialAd;
    /**
     * Counts drawer navigations by non-pro users, including the initial selectNavItem(0) from
     * onCreate, and sets the interstitial rhythm in selectNavItem.
     */
    private int clickCount = 0;
    /**
     * Set to true by the ad listener once an interstitial has loaded, and cleared after it is
     * shown, so one loaded ad is shown at most once.
     */
    private boolean interstitialLoaded = false;
    private AdController adController;
    private AdView adView;

    /**
     * Indexed by drawer position: initNavItems reads drawableIds[i] for each label, so
     * R.array.navigation_items may hold at most six entries, or the lookup goes out of bounds.
     */
    private static final int[] drawableIds = {R.drawable.ic_history_black_24px, R.drawable.ic_search_black_24px,
            R.drawable.ic_chart_black_24px, R.drawable.ic_fake_call_black_24px,
            R.drawable.ic_backup_black_24px, R.drawable.ic_hide_call_black_24px};

    /**
     * Positions 1 to 5 map to fixed fragments, and every other position, including 0, shows
     * LogsPagerFragment. Re-selecting the current position skips the swap, but still closes the
     * drawer and counts the click.
     */
    private void selectNavItem(int position) {
        if (position != navAdapter.getSelectedPosition()) {
            BaseFragment fragment;
            // Emptying the back stack first keeps pushed detail screens from staying above the new
            // root fragment.
            popFragmentBackStack();
            navAdapter.setSelectedPosition(position);
            fragmentTransaction = fragmentManager.beginTransaction();
            switch (position) {
                case 1:
                    fragment = AdvancedSearchFragment.newInstance("", "");
                    fragmentTransaction.replace(R.id.frameContainer, fragment);
                    break;
                case 2:
                    fragment = StatisticsFragment.newInstance(null);
                    fragmentTransaction.replace(R.id.frameContainer, fragment);
                    break;
                case 3:
                    fragment = FakeCallFragment.newInstance("", false, -1);
                    fragmentTransaction.replace(R.id.frameContainer, fragment);
                    break;
                case 4:
                    fragment = BackupFragment.newInstance();
                    fragmentTransaction.replace(R.id.frameContainer, fragment);
                    break;
                case 5:
                    fragment = new AutoDeleteFragment();
                    fragmentTransaction.replace(R.id.frameContainer, fragment);
                    break;
                default:
                    fragment = new LogsPagerFragment();
                    fragmentTransaction.replace(R.id.frameContainer, fragment);
                    break;
            }
            // Allowing state loss lets the swap commit even after the activity state has been
            // saved, such as during a long-press or late callback, at the risk that the change is
            // not restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
        drawerLayout.closeDrawer(drawerContent);

        // Non-pro users get an interstitial now and then while navigating
        if (!Prefs.isProCustomer()) {
            clickCount++;
            // clickCount % 8 runs 1..7, 0. Remainders 3 to 7 show a loaded ad, and remainder 7
            // loads one when none is ready. Trace: onCreate counts 1, and an ad loads at startup.
            // Clicks 2 does nothing, 3 shows the ad, 4 to 6 find nothing loaded, 7 loads, and 11
            // shows the next one.
            if (clickCount % 8 > 2 && interstitialLoaded) {
                // Any exception from showing is swallowed, so navigation still completes when the
                // ad cannot be displayed.
                try {
                    if (interstitialAd != null) {
                        interstitialAd.show();
                        interstitialLoaded = false;
                    }
                } catch (Exception ignored) {
                }
            } else if (clickCount % 8 == 7) {
                loadInterstitialAd(false);
            }
        }
    }

    /**
     * Replaces interstitialAd with a fresh instance on every call, and only the newest instance's
     * load sets interstitialLoaded. With showWhenLoaded true, the ad is shown as soon as it
     * arrives.
     */
    private void loadInterstitialAd(final boolean showWhenLoaded) {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialLoaded = true;
                if (showWhenLoaded) {
                    interstitialAd.show();
                }
            }
        });
    }


    /**
     * Builds one IconItem per label, pairing each label with the icon at the same index, and marks
     * the first one selected. An empty label array would make get(0) throw.
     */
    private void initNavItems() {
        navItems = new ArrayList<>();
        String[] labels = getResources().getStringArray(R.array.navigation_items);
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i];
            IconItem item = new IconItem();
            item.label = label;
            item.icon = VectorDrawableCompat.create(getResources(), drawableIds[i], null);
            navItems.add(item);
        }
        navItems.get(0).selected = true;
    }

    /**
     * Popping the oldest entry (index 0) inclusively removes it and every entry above it, so the
     * back stack ends up empty.
     */
    private void popFragmentBackStack() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(0);
            fragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Also counts as root before fragmentManager has been assigned.
     */
    private boolean isAtRootScreen() {
        return fragmentManager == null || fragmentManager.getBackStackEntryCount() <= 0;
    }

    /**
     * Does nothing if the ad controller has not been created yet.
     */
    private void launchRemoveAds() {
        if(adController != null) {
            adController.startPurchase(this);
        }
    }

    /**
     * With addToBackstack true, Back returns to the fragment being replaced. With false, the
     * replacement cannot be undone by Back.
     */
    public void showFragment(BaseFragment fragment, boolean addToBackstack) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameContainer, fragment);
        if (addToBackstack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void openCallerProfile(String callerNumber) {
        showFragment(CallerProfileFragment.newInstance(callerNumber), true);
    }

    /**
     * Pushes FakeCallFragment onto the back stack in the same way as showFragment with
     * addToBackstack true.
     */
    @Override
    public void openFakeCall(String number, boolean isSwap, long logId) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameContainer, FakeCallFragment.newInstance(number, isSwap, logId));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * false locks the drawer closed and swaps the drawer icon for an Up arrow, and true unlocks it
     * and restores the icon. syncState then redraws the indicator for the new mode.
     */
    public void setDrawerEnabled(boolean flag) {
        if (flag) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.setDrawerIndicatorEnabled(true);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.setDrawerIndicatorEnabled(false);
            // getSupportActionBar is non-null only after setSupportActionBar has run in onCreate.
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        drawerToggle.syncState();
    }

    @Override
    public void onAdBlocked(boolean blocked) {
        if (blocked) {
            onAdHidden();
        }
    }

    /**
     * The drawer is usable only at the root screen, meaning an empty back stack. Pushed screens
     * get the Up arrow instead.
     */
    public void updateDrawerLock() {
        setDrawerEnabled(fragmentManager.getBackStackEntryCount() <= 0);
    }

    @Override
    public void onAdHidden() {
        // View changes must happen on the UI thread, so posting them here lets callers on any
        // thread use this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
                // Rebuilding the menu makes onCreateOptionsMenu check Prefs.isProCustomer again,
                // which decides whether the remove-ads item is shown.
                invalidateOptionsMenu();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // At root on any drawer item other than the first, Back returns to item 0 instead of
        // leaving. Otherwise the default handling pops a pushed screen or finishes the activity.
        if (fragmentManager.getBackStackEntryCount() == 0 && navAdapter.getSelectedPosition() != 0) {
            selectNavItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_log);
        app = CHMApp.getInstance();
        adController = new AdControllerImpl(this);
        fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMain);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerContent = (LinearLayout) findViewById(R.id.linearDrawer);
        title = getTitle();
        initNavItems();
        ListView nav = (ListView) findViewById(R.id.listNavDrawer);
        navAdapter = new NavItemAdapter(navItems, LayoutInflater.from(getApplicationContext()));
        nav.setAdapter(navAdapter);
        nav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectNavItem(position);
            }
        });

        // The same string is used as the accessibility description for both opening and closing
        // the drawer.
        drawerToggle = new NavDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        // ActionBarDrawerToggle calls this listener only while the drawer indicator is disabled,
        // which means the Up arrow is showing. It then acts as Back, and at root it does nothing.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAtRootScreen()) {
                    onBackPressed();
                }
            }
        });

        setSupportActionBar(toolbar);
        // Shows the initial root fragment. This also counts as the first click toward the
        // interstitial rhythm.
        selectNavItem(0);
        findViewById(R.id.txtNavItemSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(drawerContent);
                startActivity(new Intent(MainLogActivity.this, SettingsActivity.class));
            }
        });
        findViewById(R.id.txtNavItemRateApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(drawerContent);
                CallUtils.rateApp(MainLogActivity.this);
            }
        });

        // A long press on the drawer image jumps directly to position 5, and consumes the event so
        // no normal click follows.
        findViewById(R.id.imgNavDrawerPhone).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectNavItem(5);
                return true;
            }
        });

        adView = (AdView) findViewById(R.id.adView);
        // Pro users get no banner, no controller ads and no interstitial, and the banner view is
        // hidden.
        if (!Prefs.isProCustomer()) {
            AdRequest.Builder builder = new AdRequest.Builder();
            // Registers a single test device, so that device receives test ads rather than live
            // ones.
            builder.addTestDevice("6F17627793271A90B7944C87F67709A4");
            adView.loadAd(builder.build());
            adController.loadAds(this);
            loadInterstitialAd(false);
        } else {
            adView.setVisibility(View.GONE);
        }
        // Monitors launches and offers the rating dialog once the app has been installed 2 days
        // and launched 10 times, reminding again 2 days after "later". The button listener ignores
        // the choice.
        AppRate.with(this)
                .setInstallDays(2)
                .setLaunchTimes(10)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener(){

                    @Override
                    public void onClickButton(int i) {

                    }
                })
                .monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu holding the remove-ads action is inflated only for non-pro users.
        if (!Prefs.isProCustomer()) {
            getMenuInflater().inflate(R.menu.menu_history, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Ad controller cleanup is skipped for debug builds and runs for every other build type.
        if (!BuildConfig.BUILD_TYPE.equalsIgnoreCase("debug")) {
            adController.destroy(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The remove-ads action is handled before the drawer toggle, so it is never passed on. The
        // toggle then consumes clicks on the home/drawer icon.
        if (item.getItemId() == R.id.action_remove_ads) {
            launchRemoveAds();
            return true;
        }
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restore brings the drawer icon in line with whether the restored drawer is
        // open.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Both overrides only delegate to the superclass, so the toggle behaves exactly as
     * ActionBarDrawerToggle does.
     */
    public class NavDrawerToggle extends ActionBarDrawerToggle {

        public NavDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContDesRes,
                               int closeDrawerContDesRes) {
            super(activity, drawerLayout, toolbar, openDrawerContDesRes, closeDrawerContDesRes);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
        }
    }
}
