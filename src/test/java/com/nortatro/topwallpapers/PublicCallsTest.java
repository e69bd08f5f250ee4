/*
 * Calls helpers, dialogs and services straight from an EmailUsActivity host with the test server
 * running. The input dialog gets its mode and dual listener set by reflection, then is shown,
 * filled in and confirmed; the action dialog's two buttons are clicked. A fresh user is registered
 * and uploads a wallpaper through the Retrofit WallpaperService, and Wallpaper's fetch and delete
 * calls are checked against the server's "wallpapers" table. Last, the aspect-ratio image view and
 * the floating action button behaviour are measured outside any screen. The reported list collects
 * what each callback delivers, in arrival order.
 */
package com.nortatro.topwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.gson.JsonElement;
import com.nortatro.helpers.ApiClient;
import com.nortatro.helpers.AspectRatioImageView;
import com.nortatro.helpers.FloatingActionButtonBehavior;
import com.nortatro.helpers.InputDialogFragment;
import com.nortatro.helpers.WallpaperService;
import com.nortatro.topwallpapers.activities.EmailUsActivity;
import com.nortatro.topwallpapers.authors.UserRepository;
import com.nortatro.topwallpapers.authors.Wallpaper;
import com.nortatro.topwallpapers.callback.ConfirmListener;
import com.nortatro.topwallpapers.dialog.ActionDialog;
import com.nortatro.topwallpapers.utils.RsaEncryptor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

/** The public calls that no screen uses yet. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    /**
     * Kept so tests can read the server's tables directly.
     */
    private ApiServer server;
    /**
     * Any activity with a support fragment manager can host the dialogs and calls.
     */
    private EmailUsActivity host;
    /**
     * JUnit makes a new instance for each test, so this starts empty every time.
     */
    private final List<String> reported = new ArrayList<>();

    @Before
    public void setUp() {
        server = TestServer.start();
        host = Robolectric.buildActivity(EmailUsActivity.class).setup().get();
    }

    /**
     * Collects the text fields depth-first in child order, so the array follows the dialog's
     * order; an EditText is returned alone without looking inside it.
     */
    private static EditText[] inputs(View view) {
        if (view instanceof EditText) {
            return new EditText[]{(EditText) view};
        }
        List<EditText> found = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(Arrays.asList(inputs(((ViewGroup) view).getChildAt(i))));
        }
        return found.toArray(new EditText[0]);
    }

    /** Shows the dialog in the given mode (set as a caller in its package sets it), types, presses OK. */
    private void confirm(InputDialogFragment dialog, int mode, String... typed) throws Exception {
        // The mode is set before show(), so the dialog is shown with that mode's fields.
        Field inputType = InputDialogFragment.class.getDeclaredField("inputType");
        inputType.setAccessible(true);
        inputType.set(dialog, mode);
        dialog.show(host.getSupportFragmentManager(), "input" + mode);
        // Runs the pending fragment transaction so getDialog() returns the shown dialog.
        shadowOf(Looper.getMainLooper()).idle();
        EditText[] fields = inputs(dialog.getDialog().getWindow().getDecorView());
        // Mode 0 has no fields, mode 1 one, mode 2 two.
        assertEquals(typed.length, fields.length);
        for (int i = 0; i < typed.length; i++) {
            fields[i].setText(typed[i]);
        }
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirm callback run before the caller checks what was reported.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inputDialogReportsTheInputsOfEachMode() throws Exception {
        for (int mode = 0; mode < 2; mode++) {
            InputDialogFragment dialog = new InputDialogFragment();
            dialog.configure("Title", "Message", "OK", "Cancel", host);
            dialog.setConfirmListener(reported::add);
            // Mode 0 reports an empty string, mode 1 the typed text.
            confirm(dialog, mode, mode == 0 ? new String[0] : new String[]{"one"});
        }
        InputDialogFragment dual = new InputDialogFragment();
        dual.configure("Title", "Message", "OK", "Cancel", host);
        Field listener = InputDialogFragment.class.getDeclaredField("dualConfirmListener");
        listener.setAccessible(true);
        // Mode 2 reports through the dual listener, here joined as "one+two".
        listener.set(dual, (InputDialogFragment.DualInputConfirmListener) (a, b) -> reported.add(a + "+" + b));
        confirm(dual, 2, "one", "two");
        assertEquals(Arrays.asList("", "one", "one+two"), reported);
    }

    @Test
    public void actionDialogReportsOkAndCancel() {
        ConfirmListener listener = new ConfirmListener() {
            @Override
            public void onConfirm() {
                reported.add("ok");
            }

            @Override
            public void cancel() {
                reported.add("cancel");
            }
        };
        // A new dialog for each button; either click closes it and reports "ok", then "cancel".
        for (int button : new int[]{R.id.button_ok_action, R.id.button_cancel_action}) {
            ActionDialog dialog = new ActionDialog(host, listener);
            dialog.show();
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(Arrays.asList("ok", "cancel"), reported);
    }

    private void logIn(String login, String password) throws Exception {
        // The password is encrypted with the RSA public key in the "public.der" asset, as the
        // server expects it.
        String encrypted = RsaEncryptor.getInstance().encrypt(password, host.getAssets().open("public.der"));
        reported.clear();
        UserRepository.getInstance().login(host, login, encrypted,
                (a, b, c, d, e, f, g, h, i) -> reported.add(login));
        TestServer.waitFor(() -> reported.contains(login));
    }

    private boolean onServer(int id) {
        // Scans the server's table for the id, so the check does not go through the app.
        for (JsonElement w : server.table("wallpapers")) {
            if (w.getAsJsonObject().get("id").getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pendingWallpaperIsListedByFetchAllAndOnlyItsOwnerDeletesIt() throws Exception {
        // A new name on each run, so registration never hits an existing user.
        String name = "owner" + System.nanoTime();
        String password = RsaEncryptor.getInstance().encrypt("ownerpass1", host.getAssets().open("public.der"));
        UserRepository.getInstance().register(host, name, password, name + "@mail.test", "Owner",
                new UserRepository.ResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        reported.add(name);
                    }

                    @Override
                    public void onError(String errorMessage) {
                    }
                });
        TestServer.waitFor(() -> reported.contains(name));
        String ownerId = UserRepository.getInstance().getUserId(host);
        MediaType form = MultipartBody.FORM;
        // Uploads synchronously with execute(): owner id, date, name, an empty field, "1" and a
        // three-byte PNG part.
        ApiClient.getRetrofit(host).create(WallpaperService.class).uploadWallpaper(RequestBody.create(form, ownerId),
                RequestBody.create(form, "2024-01-01"), RequestBody.create(form, "Mine"), RequestBody.create(form, ""),
                RequestBody.create(form, "1"), MultipartBody.Part.createFormData("api/wallpaper", "mine.png",
                        RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3}))).execute();

        Map<String, String> params = new HashMap<>();
        params.put("author_id", ownerId);
        List<List<Wallpaper>> lists = new ArrayList<>();
        Wallpaper.WallpaperListCallback collect = new Wallpaper.WallpaperListCallback() {
            @Override
            public void onLoaded(List<Wallpaper> wallpapers, boolean fromCache) {
                lists.add(wallpapers);
            }

            @Override
            public void onFailed() {
            }
        };
        // The plain fetch for this author comes back empty, since the new wallpaper is not yet
        // accepted.
        new Wallpaper().fetchWallpapers(host, 0, 10, params, false, collect);
        TestServer.waitFor(() -> lists.size() == 1);
        // The full fetch lists it, with accepted 0.
        new Wallpaper().fetchAllWallpapers(host, 0, 10, params, false, collect);
        TestServer.waitFor(() -> lists.size() == 2);
        assertTrue(lists.get(0).isEmpty());
        Wallpaper mine = lists.get(1).get(0);
        assertEquals("Mine", mine.getName());
        assertEquals(0, mine.getAccepted());

        // Another seeded user tries first; after a fixed second the wallpaper must still be on the
        // server.
        logIn("benlowe", "benpass12");
        mine.deleteWallpaper(host);
        long end = System.currentTimeMillis() + 1000;
        TestServer.waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(onServer(mine.getId()));

        // Signed in as the owner, the same delete removes it.
        logIn(name, "ownerpass1");
        mine.deleteWallpaper(host);
        TestServer.waitFor(() -> !onServer(mine.getId()));
    }

    @Test
    public void aspectRatioImageAndFabBehaviourWorkFromLayouts() {
        View card = LayoutInflater.from(host).inflate(R.layout.item_category, null);
        AspectRatioImageView image = card.findViewById(R.id.image);
        // Measuring with no image, as while it loads, must not fail.
        image.setImageDrawable(null); // as while its image loads
        image.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        image.setImageBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        image.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // The height keeps the bitmap's ratio at the given width: 800 × 300 / 400 = 600.
        assertEquals(600, image.getMeasuredHeight());

        // The behaviour is named in the attribute set, so CoordinatorLayout attaches it as it
        // would from a layout file.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.layout_width, "wrap_content")
                .addAttribute(android.R.attr.layout_height, "wrap_content")
                .addAttribute(R.attr.layout_behavior, FloatingActionButtonBehavior.class.getName()).build();
        CoordinatorLayout parent = new CoordinatorLayout(host);
        NestedScrollView scroll = new NestedScrollView(host);
        View fab = new com.getbase.floatingactionbutton.FloatingActionButton(host);
        parent.addView(scroll);
        parent.addView(fab, parent.generateLayoutParams(attrs));
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        scroll.setTranslationY(120);
        // Tells the fab's behaviour that the scroll view moved; the fab follows its translation of
        // 120.
        parent.dispatchDependentViewsChanged(scroll);
        assertEquals(120f, fab.getTranslationY(), 0);
    }
}
