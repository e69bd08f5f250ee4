/*
 * Drives three app features under Robolectric and checks what each one visibly does: the settings
 * list's push switch and legal links, the premium screen's purchase flow, and the push service's
 * notification. The settings test starts the stub server before building its activity. It then
 * reads the topic subscription and the default shared preferences after each click. The premium
 * test uses reflection to put a wrapping listener into the BillingManager, so it can capture the
 * result while still passing it to the screen's own listener. The push helper feeds one message to
 * the service and reads back the notification posted under id 0.
 */
package com.nortatro.topwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.nortatro.helpers.BillingManager;
import com.nortatro.helpers.MyFirebaseMessagingService;
import com.nortatro.topwallpapers.activities.MainActivity;
import com.nortatro.topwallpapers.activities.PremiumActivity;
import com.nortatro.topwallpapers.activities.SettingsActivity;
import com.nortatro.topwallpapers.activities.WebActivity;
import com.nortatro.topwallpapers.utils.ApiConfig;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Settings, premium (billing always unpaid, ads on) and push. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void settingsPushSwitchAndLinks() {
        // Starting the server first sets ApiConfig.baseUrl to its address, and the link assertions
        // below compare against that value.
        TestServer.start();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // Position 0 is the push switch, and the first click turns it off. The getBoolean default
        // of true makes a missing key fail the check instead of passing it.
        list.performItemClick(null, 0, 0);
        assertFalse(FirebaseMessaging.getInstance().isSubscribed("news"));
        assertFalse(prefs.getBoolean("pref_enable_push_notifications", true));
        // The second click switches push back on. The default is flipped to false so that an unset
        // key cannot satisfy the assertion.
        list.performItemClick(null, 0, 0);
        assertTrue(FirebaseMessaging.getInstance().isSubscribed("news"));
        assertTrue(prefs.getBoolean("pref_enable_push_notifications", false));

        // Each click queues one started intent, so getNextStartedActivity returns them in click
        // order: privacy policy first, then terms.
        list.performItemClick(null, 1, 1);
        assertEquals(ApiConfig.baseUrl + "privacypolicy", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        list.performItemClick(null, 2, 2);
        android.content.Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(ApiConfig.baseUrl + "terms", terms.getStringExtra("url"));
    }

    @Test
    public void premiumBuyAnsweredUnpaidAndAdsStayOn() {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        assertTrue(shadowOf(((TextView) activity.findViewById(R.id.premium_description_textview)).getTypeface())
                .getFontDescription().getFamilyName().contains("Roboto-Light.ttf"));

        // listen in on the purchase listener the screen handed to BillingManager
        BillingManager manager = ReflectionHelpers.getField(activity, "purchaseManager");
        // Keeps the screen's own listener. The enclosing-class check shows it was declared inside
        // PremiumActivity rather than by BillingManager.
        IabHelper.OnIabPurchaseFinishedListener screen = ReflectionHelpers.getField(manager, "onPurchaseListener");
        assertSame(PremiumActivity.class, screen.getClass().getEnclosingClass());
        // A one-element array lets the lambda record the result, because captured locals must be
        // effectively final.
        IabResult[] heard = new IabResult[1];
        // The wrapper records the result and checks that no purchase object comes with it. It then
        // forwards the call, so the screen's own handling still runs.
        ReflectionHelpers.setField(manager, "onPurchaseListener", (IabHelper.OnIabPurchaseFinishedListener) (purchase, result) -> {
            heard[0] = result;
            assertNull(purchase);
            screen.onIabPurchaseFinished(purchase, result);
        });
        activity.findViewById(R.id.buy_button).performClick();
        // The assertion reads heard[0] straight after the click, so the listener must already have
        // been called by then; otherwise heard[0] is null and this line throws.
        assertTrue(heard[0].isFailure());
        assertFalse(BillingManager.isSupported(activity));
    }

    /**
     * Sends one message to the news topic with an empty data map and returns the notification
     * posted under id 0. A later post under the same id replaces it, so each call sees only its
     * own message.
     */
    private static Notification push(RemoteMessage.Notification payload) {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage("/topics/news", Collections.emptyMap(), payload));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void pushShowsNotificationOpeningMain() {
        Notification titled = push(new RemoteMessage.Notification("New wallpapers", "Ten new ones"));
        assertEquals("New wallpapers", titled.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ten new ones", titled.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent is a PendingIntent whose saved intent must target MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(titled.contentIntent).getSavedIntent().getComponent().getClassName());

        // With a null title, the notification's title falls back to the app_name string.
        Notification untitled = push(new RemoteMessage.Notification(null, "Body only"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), untitled.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
