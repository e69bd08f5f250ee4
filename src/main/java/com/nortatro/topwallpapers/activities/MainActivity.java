/*
 * Hosts the home screen. It holds a tabbed pager of wallpaper lists and a category view, a
 * navigation drawer that opens the other screens, in-app billing, and ads that are skipped when
 * BillingManager.isSupported is true. onCreate builds the drawer with fixed items only and then
 * fetches the top-level categories. onCategoriesLoaded rebuilds the drawer with one item per
 * category and stores the list that the click handler indexes into. Activity results go to billing
 * and to every attached fragment, and permission results go to every fragment.
 */
package com.nortatro.topwallpapers.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.android.vending.billing.IabBroadcastReceiver;
import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nortatro.helpers.AdManager;
import com.nortatro.helpers.BillingManager;
import com.nortatro.helpers.NDViewPager;
import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.authors.Category;
import com.nortatro.topwallpapers.authors.UserRepository;
import com.nortatro.topwallpapers.fragments.CategoryFragment;
import com.nortatro.topwallpapers.fragments.WallpaperListFragment;
import com.nortatro.topwallpapers.utils.ApiConfig;
import com.nortatro.topwallpapers.utils.RemotePreferences;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity
        implements IabBroadcastReceiver.IabBroadcastListener {
    private Context context;
    private AppCompatActivity activity;
    private Toolbar toolbar;
    private NDViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private Drawer drawer;
    private AdView adView;
    private LinearLayout adContainer;
    private BillingManager billingHelper;
    private AdManager adHelper;
    /**
     * Counts navigations since the last interstitial attempt. maybeShowInterstitial increments it
     * and sets it back to 0 once it reaches the ad_navigate_count resource.
     */
    private int adCounter = 0;
    /**
     * Null until the category fetch succeeds. The click handler reads it only for ids 100 and up,
     * and those items exist only after this field has been set.
     */
    private List<Category> categories;

    /**
     * Maps each tab position to a fragment through ApiConfig.sortOrder. The value stored at a
     * position picks the fragment type, not the position itself.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Creates the tab adapter
         *
         * @param fm the fragment manager
         */
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The tab count comes from sortOrder's length, so categoryTitleIds needs at least as
            // many entries for getPageTitle to work.
            return ApiConfig.sortOrder.length;
        }

        @Override
        public Fragment getItem(int position) {

            // Example: if sortOrder[1] is 5, the second tab is a CategoryFragment. Types 0 and 1,
            // and any value without a case, get a WallpaperListFragment with no "sort" argument.
            // Types 2, 3 and 4 each pass their own "sort" value.
            int sortType = ApiConfig.sortOrder[position];
            Fragment fragment = null;
            Bundle bundle;

            switch (sortType) {
                case 0:
                    fragment = new WallpaperListFragment();
                    break;
                case 1:
                    fragment = new WallpaperListFragment();
                    break;
                case 2:
                    fragment = new WallpaperListFragment();
                    bundle = new Bundle();
                    bundle.putString("sort", "avgrating");
                    fragment.setArguments(bundle);
                    break;
                case 3:
                    fragment = new WallpaperListFragment();
                    bundle = new Bundle();
                    bundle.putString("sort", "viewed");
                    fragment.setArguments(bundle);
                    break;
                case 4:
                    fragment = new WallpaperListFragment();
                    bundle = new Bundle();
                    bundle.putString("sort", "used");
                    fragment.setArguments(bundle);
                    break;
                case 5:
                    fragment = new CategoryFragment();
                    break;
                default:
                    fragment = new WallpaperListFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same position as getItem, so the title array must line up entry for entry
            // with sortOrder.
            return getString(ApiConfig.categoryTitleIds[position]);
        }
    }

    /**
     * Builds the fixed items, one item per loaded category (id 100 + its index) and the
     * conditional logout item.
     */
    public IDrawerItem[] createDrawerItems(List<Category> categories) {
        // The order of additions is the drawer's order: six fixed items, the four from moreItems,
        // any categories, then logout if the user is logged in.
        List<IDrawerItem> drawerItems = new ArrayList<>();

        //Add fixed items
        PrimaryDrawerItem item = new PrimaryDrawerItem();
        // The click switch in onCreate goes by identifier, not position, so each id set here must
        // match a case there. The items can be reordered without breaking clicks.
        item.withIdentifier(1);
        item.withName(R.string.favorites);
        item.withIcon(FontAwesome.Icon.faw_star_o);
        drawerItems.add(item);

        item = new PrimaryDrawerItem();
        item.withIdentifier(10);
        item.withName(R.string.add_wallpaper);
        item.withIcon(FontAwesome.Icon.faw_upload);
        drawerItems.add(item);

        item = new PrimaryDrawerItem();
        item.withIdentifier(8);
        item.withName(R.string.profile);
        item.withIcon(FontAwesome.Icon.faw_user);
        drawerItems.add(item);

        item = new PrimaryDrawerItem();
        item.withIdentifier(12);
        item.withName(R.string.author);
        item.withIcon(FontAwesome.Icon.faw_camera);
        drawerItems.add(item);

        item = new PrimaryDrawerItem();
        item.withIdentifier(4);
        item.withName(R.string.info);
        item.withIcon(FontAwesome.Icon.faw_question);
        drawerItems.add(item);

        item = new PrimaryDrawerItem();
        item.withIdentifier(11);
        item.withName(R.string.contact);
        item.withIcon(FontAwesome.Icon.faw_envelope);
        drawerItems.add(item);

        // Each row pairs an identifier with a name resource. moreIcons is read with the same
        // index, so it must have at least as many entries as moreItems.
        int[][] moreItems = {{3, R.string.nav_categories}, {5, R.string.nav_go_premium},
                {6, R.string.nav_settings}, {7, R.string.nav_news}};
        FontAwesome.Icon[] moreIcons = {FontAwesome.Icon.faw_th, FontAwesome.Icon.faw_diamond,
                FontAwesome.Icon.faw_cog, FontAwesome.Icon.faw_newspaper_o};
        for (int i = 0; i < moreItems.length; i++) {
            drawerItems.add(new PrimaryDrawerItem().withIdentifier(moreItems[i][0])
                    .withName(moreItems[i][1]).withIcon(moreIcons[i]));
        }

        // One item per loaded category; the click handler maps id 100 + index back to it
        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                // Example: three categories get ids 100, 101 and 102, and the click handler
                // subtracts 100 to get back the list index. The fixed ids stay at 12 or below, so
                // they never collide with these.
                drawerItems.add(new PrimaryDrawerItem().withIdentifier(100 + i)
                        .withName(categories.get(i).name).withIcon(FontAwesome.Icon.faw_folder));
            }
        }

        // Only show logout if the user is logged in
        UserRepository userRepo = UserRepository.getInstance();
        // Login state is read only when the items are built, that is in onCreate and in
        // onCategoriesLoaded. The logout item shows the state as it was at the last rebuild.
        if (userRepo.isLoggedIn(this)) {
            item = new PrimaryDrawerItem();
            item.withIdentifier(9);
            item.withName(R.string.logout);
            item.withIcon(FontAwesome.Icon.faw_sign_out);
            drawerItems.add(item);
        }

        return drawerItems.toArray(new IDrawerItem[]{});
    }

    // Advance counter by one, and launch an interstitial once ad_navigate_count is reached
    public boolean maybeShowInterstitial() {
        // Show the interstitial if necessary
        if (!BillingManager.isSupported(context)) {
            // Only users without support are counted, so supporters never reach an interstitial
            // and their counter stays at 0.
            adCounter++;
            // Example: with ad_navigate_count at 3, the first two calls return false and the third
            // reaches 3, tries the ad and resets the counter.
            if (adCounter >= getResources().getInteger(R.integer.ad_navigate_count)) {
                // showInterstitial runs at once on the UI thread, so adShown is known on return.
                final boolean[] adShown = {true};
                adHelper.showInterstitial(new AdManager.AdCallback() {
                    @Override
                    public void onAdNotReady() {
                        adShown[0] = false;
                    }

                    @Override
                    public void onAdClosed() {}
                });

                // Reset counter
                adCounter = 0;
                // Returns false if the ad wasn't ready, but the counter is reset either way, so
                // the next attempt waits a full count again.
                return adShown[0];
            }
        }

        return false;
    }

    public void onCategoriesLoaded(List<Category> categories) {
        // The field is set before the new items are added, so every id from 100 on already refers
        // to this list. removeAllItems makes a repeat call replace the entries instead of
        // duplicating them.
        this.categories = categories;
        drawer.removeAllItems();
        drawer.addItems(createDrawerItems(categories));
    }

    // Purchases were updated outside the app
    @Override
    public void receivedBroadcast() {
        // Called by the IabBroadcastReceiver registered in onCreate for the PURCHASES_UPDATED
        // action, so billing state catches up with purchases made outside the app.
        billingHelper.queryInventory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing sees each result before any fragment does.
        super.onActivityResult(requestCode, resultCode, data);

        // Pass on the activity result to the helper for handling
        billingHelper.handleActivityResult(requestCode, resultCode, data);
        // It helps dispatch activity results to the necessary fragments
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            // Every non-null fragment receives every result, so each fragment has to ignore
            // request codes it didn't issue itself.
            for (Fragment fragment : fragments) {
                if (fragment != null)
                    fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        activity = this;
        context = this;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Initialize the SDK before executing any other operations,
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        // Subscribe or unsubscribe from push notifications based on saved option
        SharedPreferences options = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so a fresh install subscribes to the "news" topic until the user turns
        // the option off. The call is repeated on each launch, keeping the subscription in step
        // with the setting.
        boolean enablePush = options.getBoolean("pref_enable_push_notifications", true);
        if (enablePush) {
            FirebaseMessaging.getInstance().subscribeToTopic("news");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("news");
        }

        // Setup toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Handle tab changes
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Prepare view pager
        viewPager = (NDViewPager) findViewById(R.id.pager);
        // TabPagerAdapter creates the pages, and setupWithViewPager then adds one tab per page,
        // titled by getPageTitle.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.requestDisallowInterceptTouchEvent(true);
        tabLayout.setupWithViewPager(viewPager);

        // Instantiate the drawer, using the toolbar
        DrawerBuilder drawerBuilder = new DrawerBuilder();
        drawerBuilder.withActivity(this);
        drawerBuilder.withToolbar(toolbar);
        drawerBuilder.withRootView(R.id.frame_container);
        drawerBuilder.withActionBarDrawerToggle(true);
        drawerBuilder.withActionBarDrawerToggleAnimated(true);

        // Fixed items only; the drawer is rebuilt once the categories have loaded
        IDrawerItem[] drawerList = createDrawerItems(null);
        // Passing null skips the category loop, so no item with an id of 100 or more exists until
        // onCategoriesLoaded runs.
        drawerBuilder.addDrawerItems(drawerList);

        // Add drawer click listener.
        drawerBuilder.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                Intent intent = null;

                // Open up the correct activity based on which drawer item was clicked
                switch ((int) drawerItem.getIdentifier()) {
                    // Each case matches an identifier set in createDrawerItems. An id below 100
                    // with no case falls to default and opens nothing.
                    case 1:
                        intent = new Intent(context, FavoriteActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(context, CategoryActivity.class);
                        intent.putExtra("show_colors", true);
                        startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(context, InfoActivity.class);
                        startActivity(intent);
                        break;
                    case 5:
                        intent = new Intent(context, PremiumActivity.class);
                        startActivity(intent);
                        break;
                    case 6:
                        intent = new Intent(context, SettingsActivity.class);
                        startActivity(intent);
                        break;
                    case 7:
                        intent = new Intent(context, BlogActivity.class);
                        intent.putExtra(BlogActivity.MODE_KEY, BlogActivity.DEFAULT_MODE);
                        startActivity(intent);
                        break;
                    case 8:
                        // The profile opens only when ensureLoggedIn returns true; otherwise the
                        // click only closes the drawer.
                        if (UserRepository.getInstance().ensureLoggedIn(activity)) {
                            intent = new Intent(context, ProfileActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 9:
                        UserRepository.getInstance().signOut(context);
                        break;
                    case 10:
                        if (UserRepository.getInstance().ensureLoggedIn(activity)) {
                            // Refresh user data, then check status, account type and upload count
                            UserRepository.getInstance().refreshUserData(activity, UserRepository.getInstance().getUserId(activity));
                            // The checks run in order and only the first failing one shows its
                            // toast: status 1, then any account type other than 1, then 50 or more
                            // uploads. Example: account type 1 with 49 uploads opens the upload
                            // screen, while 50 uploads shows upload_limit.
                            if (UserRepository.getInstance().getStatus(activity) == 1) {
                                Toast.makeText(context, R.string.status_banned, Toast.LENGTH_LONG).show();
                            } else if (UserRepository.getInstance().getAccountType(activity) != 1) {
                                Toast.makeText(context, R.string.upgrade_required, Toast.LENGTH_LONG).show();
                            } else if (UserRepository.getInstance().getWallpaperCount(activity) >= 50) {
                                Toast.makeText(context, R.string.upload_limit, Toast.LENGTH_LONG).show();
                            } else {
                                // User can upload fewer than 50 wallpapers
                                intent = new Intent(context, AddWallpaperActivity.class);
                                startActivity(intent);
                            }
                        }
                        break;
                    case 11:
                        intent = new Intent(context, EmailUsActivity.class);
                        startActivity(intent);
                        break;
                    case 12:
                        intent = new Intent(context, PhotographersActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        // Drawer IDs from 100 on map to categories
                        if (drawerItem.getIdentifier() >= 100) {
                            // Example: id 102 gives index 2. Group categories open
                            // CategoryActivity and all others open SearchActivity, and both get
                            // the category's id under "Category_id".
                            int index = (int)(drawerItem.getIdentifier() - 100);
                            if (categories.get(index).isGroup) {
                                intent = new Intent(context, CategoryActivity.class);
                                intent.putExtra("Category_id", categories.get(index).id);
                                startActivity(intent);
                            } else {
                                intent = new Intent(context, SearchActivity.class);
                                intent.putExtra("Category_id", categories.get(index).id);
                                startActivity(intent);
                            }
                        }
                        break;
                }

                // Closes the drawer for every click, including ones that opened nothing or were
                // refused by a check, and returns true.
                drawer.closeDrawer();
                return true;
            }
        });
        // Must be assigned before onCategoriesLoaded can run, because that method uses drawer. The
        // category fetch starts further down, after this line.
        drawer = drawerBuilder.build();

        // Setup in-app payments
        billingHelper = new BillingManager(activity, new BillingManager.BillingListener() {
        }, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                System.out.println("Purchase successful " + result);
            }
        }, new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
            }
        }, "");
        // Stored on billingHelper so onDestroy can unregister it. Purchase-change broadcasts reach
        // receivedBroadcast on this activity.
        billingHelper.broadcastReceiver = new IabBroadcastReceiver(this);
        IntentFilter iff = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        registerReceiver(billingHelper.broadcastReceiver, iff);

        // Setup admob
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        adView = (AdView) findViewById(R.id.adView);

        // Don't load or show ads if the user has purchased support
        if (!BillingManager.isSupported(context)) {
            // Created only for users without support. This is why onPause, onResume and onDestroy
            // null-check it, and why maybeShowInterstitial uses it only under the same isSupported
            // test.
            adHelper = new AdManager(this, getResources().getString(R.string.ad_interstitial_id), null);
            adHelper.setupInterstitial(ApiConfig.testDeviceIds);

            // The fixed device id and each entry of ApiConfig.testDeviceIds are all registered as
            // test devices on this banner request.
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            for (int i = 0; i < ApiConfig.testDeviceIds.length; i++) {
                adRequestBuilder.addTestDevice(ApiConfig.testDeviceIds[i]);
            }

            AdRequest adRequest = adRequestBuilder.build();

            // A banner id of length 1 or less counts as unset. In that case the AdView is
            // destroyed and removed from its container instead of loading an ad.
            if (getResources().getString(R.string.ad_banner_id).length() > 1) adView.loadAd(adRequest);
                else {
                    if (this.adView != null) adView.destroy();
                    if (adContainer != null) adContainer.removeView(this.adView);
                }
        } else {
            // Supporters get no banner: the view is destroyed and removed from the layout.
            if (this.adView != null) adView.destroy();
            if (this.adContainer != null) adContainer.removeView(this.adView);
        }

        // Fetch the top-level categories
        Map<String, String> params = new HashMap<>();
        params.put("parent", "0");
        // A successful fetch goes to onCategoriesLoaded. onError is empty, so after a failure the
        // drawer keeps only its fixed items and categories stays null.
        Category.fetch(context, params, new Category.CategoryCallback() {
            @Override
            public void onLoaded(List<Category> categories) {
                onCategoriesLoaded(categories);
            }

            @Override
            public void onError() {

            }
        });

        RemotePreferences.fetchPreference(context, "showauthorname", new RemotePreferences.PreferenceCallback() {
            @Override
            public void onLoaded(String pref) {
            }
        });
        RemotePreferences.fetchPreference(context, "showfeatureimage", new RemotePreferences.PreferenceCallback() {
            @Override
            public void onLoaded(String pref) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // adHelper is null for supporters, hence the check before the banner is destroyed.
        if (adHelper != null) adHelper.destroyBanner();
        super.onDestroy();

        if (billingHelper.broadcastReceiver != null) {
            unregisterReceiver(billingHelper.broadcastReceiver);
        }

        // Do cleanup to avoid memory leaks
        if (billingHelper != null) billingHelper.dispose();
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume, so the two
        // calls mirror each other.
        if (adHelper != null) adHelper.pauseBanner();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // It helps dispatch permission results to the necessary fragments
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Forwards results the same way as onActivityResult but without billing. Each non-null
        // fragment sees every permission result and has to filter by request code.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null)
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (adHelper != null) adHelper.resumeBanner();
        // billingHelper.onResume runs each time the screen comes back to the front, not only on
        // first launch.
        if (billingHelper != null) billingHelper.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
