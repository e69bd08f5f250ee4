/*
 * Tests the wallpaper upload flow against the stub server. The main test signs in through
 * AccountTest, opens the upload screen from drawer item 10, and checks the form's messages in
 * order: image, title, title length, then category. It then sends once to a local server that
 * always answers 500, to show the form stays open after a failed send. After restoring the stub
 * address it sends again and finds a pending row in the server's wallpapers table. Other tests
 * cover EXIF rotation of a picked file and the drawer's refusals for three different accounts.
 */
package com.nortatro.topwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.nortatro.helpers.ApiClient;
import com.nortatro.helpers.PrefKeys;
import com.nortatro.topwallpapers.activities.AddWallpaperActivity;
import com.nortatro.topwallpapers.activities.MainActivity;
import com.nortatro.topwallpapers.authors.UserRepository;
import com.nortatro.topwallpapers.utils.ApiConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ApiServer;

/** Upload: the form, the picked image, the multipart upload and the drawer's refusals. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Only the latest toast is compared, so each call must come right after the click that should
     * raise that message.
     */
    private static void expectToast(Activity a, int message) {
        assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadPickedImageAsPendingWallpaper() throws Exception {
        ApiServer server = TestServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountTest.signIn(main, "anna@mail.test", "annapass1");
        // Clears the intents started during sign-in, so the next read returns the one opened by
        // the drawer click.
        shadowOf(main).clearNextStartedActivities();
        AccountTest.clickDrawer(main, 10);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AddWallpaperActivity.class.getName(), open.getComponent().getClassName());

        AddWallpaperActivity a = Robolectric.buildActivity(AddWallpaperActivity.class, open).setup().get();
        Spinner spinner = a.findViewById(R.id.category);
        EditText title = a.findViewById(R.id.title);
        // Waits until the categories have loaded into the spinner, so that selecting position 2
        // later has items to choose from.
        TestServer.waitFor(() -> spinner.getAdapter() != null);
        a.findViewById(R.id.buttonUpload).performClick();
        // With no image picked, the upload stops at the first check.
        expectToast(a, R.string.wallpaper_not_selected_error);

        // A 40x30 PNG is served behind a registered content URI, so the screen reads real image
        // bytes when it handles the chooser result.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/77");
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        a.findViewById(R.id.wallpaper_image).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Hands the chooser's result back to the activity as if the user had picked the registered
        // URI.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));

        a.findViewById(R.id.buttonUpload).performClick();
        expectToast(a, R.string.wallpaper_title_not_set_error);
        // new char[101] with every '\0' replaced by 't' gives a 101-character title, one over the
        // 100-character limit named in the message.
        title.setText(new String(new char[101]).replace('\0', 't'));
        a.findViewById(R.id.buttonUpload).performClick();
        expectToast(a, R.string.error_field_require_title_max_100_chars);
        title.setText("Harbour at dusk");
        a.findViewById(R.id.buttonUpload).performClick();
        expectToast(a, R.string.add_wallpapere_pick_category);

        // Position 2 is expected to store as category [2] in the row checked at the end.
        spinner.setSelection(2);
        String base = ApiConfig.baseUrl;
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers status 500 with length -1, meaning no body.
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // ApiClient's static retrofit field is set to null both before the URL change and in
        // finally. The test relies on this so the next upload goes to the failing server and,
        // afterwards, back to the stub.
        ReflectionHelpers.setStaticField(ApiClient.class, "retrofit", null);
        ApiConfig.baseUrl = "http://127.0.0.1:" + failing.getAddress().getPort() + "/"; // the form stays with a message
        try {
            a.findViewById(R.id.buttonUpload).performClick();
            // The error arrives off the main thread, so waitFor keeps pumping the main looper
            // until the toast text matches.
            TestServer.waitFor(() -> a.getString(R.string.msg_network_problem).equals(ShadowToast.getTextOfLatestToast()));
            // A failed send must leave the form open so the user can try again.
            assertFalse(a.isFinishing());
        } finally {
            failing.stop(0);
            ApiConfig.baseUrl = base;
            ReflectionHelpers.setStaticField(ApiClient.class, "retrofit", null);
        }
        // Retries against the stub server; the activity finishing signals success.
        a.findViewById(R.id.buttonUpload).performClick();
        TestServer.waitFor(a::isFinishing);
        expectToast(a, R.string.wallpaper_added_success);
        JsonObject stored = null;
        // Finds the row by its title; if several rows match, the last one wins. If none matches,
        // stored stays null and the next assertion throws.
        for (com.google.gson.JsonElement w : server.table("wallpapers")) {
            if (w.getAsJsonObject().get("name").getAsString().equals("Harbour at dusk")) {
                stored = w.getAsJsonObject();
            }
        }
        // accepted 0 marks the wallpaper as pending. author_id 1 is expected for the account
        // signed in above, and the category is stored as a one-element JSON array.
        assertEquals(0, stored.get("accepted").getAsInt());
        assertEquals(1, stored.get("author_id").getAsInt());
        assertEquals("[2]", stored.get("category").toString());
        assertTrue(stored.get("size").getAsInt() > 0);
    }

    /**
     * A 40x30 JPEG tagged ROTATE_90 must come back 30 wide and 40 tall, showing that the picked
     * bitmap is turned according to its orientation tag.
     */
    @Test
    public void pickedFileIsTurnedByExifOrientation() throws Exception {
        TestServer.start();
        AddWallpaperActivity a = Robolectric.buildActivity(AddWallpaperActivity.class).setup().get();
        File jpeg = new File(a.getCacheDir(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        a.findViewById(R.id.wallpaper_image).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // The bitmap is read from the fragment held in fragment_container, not from the activity.
        Bitmap picked = ReflectionHelpers.getField(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container), "bitmap");
        assertEquals(30, picked.getWidth());
        assertEquals(40, picked.getHeight());
    }

    /**
     * Drawer item 10 gives three different refusals: davekern gets the banned message, carlamoss
     * is told to upgrade, and benlowe hits the upload limit.
     */
    @Test
    public void drawerRefusesBlockedUnverifiedAndFullUsers() throws Exception {
        TestServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountTest.signIn(main, "davekern", "davepass1");
        AccountTest.clickDrawer(main, 10);
        expectToast(main, R.string.status_banned);

        UserRepository.getInstance().signOut(main);
        AccountTest.signIn(main, "carlamoss", "carlapass");
        AccountTest.clickDrawer(main, 10);
        expectToast(main, R.string.upgrade_required);

        UserRepository.getInstance().signOut(main);
        AccountTest.signIn(main, "benlowe", "benpass12");
        // Setting the stored wall count to 50 puts benlowe at the upload limit; commit writes it
        // synchronously before the click.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt(PrefKeys.currentUserNumOfWallsKey, 50).commit();
        shadowOf(main).clearNextStartedActivities();
        AccountTest.clickDrawer(main, 10);
        expectToast(main, R.string.upload_limit);
        // The refusal must not also open the upload screen.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
