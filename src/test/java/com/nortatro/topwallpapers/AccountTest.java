/*
 * Drives the account screens under Robolectric against the stub server that TestServer.start runs,
 * and asserts on toasts, started intents and what UserRepository reports afterwards. Helpers fill
 * and submit forms, read the next started activity and reach private fields such as the drawer by
 * reflection. TestServer.waitFor holds each step until the asynchronous work it triggered becomes
 * visible. The flows chain screens by hand: one activity's started intent is consumed and used to
 * build the next activity. The validation tests submit one wrong field per row, and a final test
 * decrypts an encrypted password with the private key.
 */
package com.nortatro.topwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mikepenz.materialdrawer.Drawer;
import com.nortatro.topwallpapers.activities.MainActivity;
import com.nortatro.topwallpapers.activities.ProfileActivity;
import com.nortatro.topwallpapers.activities.ProfileDataChangeActivity;
import com.nortatro.topwallpapers.activities.RegisterActivity;
import com.nortatro.topwallpapers.activities.RegistrationActivationInfo;
import com.nortatro.topwallpapers.authors.UserRepository;
import com.nortatro.topwallpapers.utils.RsaEncryptor;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Register, profile and profile change, logout and the login check. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The repository singleton, used for direct register, login and sign-out calls and for state
     * checks alongside the screens.
     */
    static final UserRepository USERS = UserRepository.getInstance();

    /**
     * RSA-encrypts a password with the public.der key from the app's assets. The result is what
     * UserRepository.register and login are given here, and encryptedPasswordDecryptsWithServerKey
     * checks that it decrypts back.
     */
    static String encrypt(Activity activity, String password) throws Exception {
        return RsaEncryptor.getInstance().encrypt(password, activity.getAssets().open("public.der"));
    }

    /** Signs in through UserRepository.login as the app does after a profile change. */
    static void signIn(FragmentActivity activity, String login, String password) throws Exception {
        // The callback ignores all its arguments, so completion is detected only by polling
        // isLoggedIn on the next line.
        USERS.login(activity, login, encrypt(activity, password), (a, b, c, d, e, f, g, h, i) -> { });
        TestServer.waitFor(() -> USERS.isLoggedIn(activity));
    }

    /** Clicks a drawer item as a tap on it would. */
    static void clickDrawer(MainActivity main, int id) {
        // drawer is a private field of MainActivity, read by reflection. Passing true to
        // setSelection runs the item's click listener, so the activity reacts to the selection.
        Drawer drawer = ReflectionHelpers.getField(main, "drawer");
        drawer.setSelection(id, true);
    }

    static String startedClass(Activity activity) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so a second call
        // sees the launch after it; null means nothing was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Each call overwrites all four fields and the terms box, then presses register, so one screen
     * can be reused for every validation row.
     */
    static void fillRegister(Activity a, String email, String username, String password, String name, boolean terms) {
        setText(a, R.id.register_email_edit, email);
        setText(a, R.id.user_name_edit, username);
        setText(a, R.id.profile_update_password_edit, password);
        setText(a, R.id.register_firstname_edit, name);
        ((CheckBox) a.findViewById(R.id.register_terms_checkbox)).setChecked(terms);
        a.findViewById(R.id.register_register_button).performClick();
    }

    @Test
    public void registerThenProfile() {
        TestServer.start();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fillRegister(register, "nina@mail.test", "ninaknoll", "ninapass1", "Nina", true);
        // peekNextStartedActivity leaves the intent queued, so the next line still receives it.
        TestServer.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(RegistrationActivationInfo.class.getName(), next.getComponent().getClassName());
        assertEquals(register.getString(R.string.user_registration_successful), ShadowToast.getTextOfLatestToast());

        // Building the screen from the received intent passes its extras along; the text view must
        // then show the registered username.
        RegistrationActivationInfo info = Robolectric.buildActivity(RegistrationActivationInfo.class, next).setup().get();
        assertEquals("ninaknoll", ((TextView) info.findViewById(R.id.activation_info_textview)).getText().toString());
        info.findViewById(R.id.activation_cancel_button).performClick();
        assertEquals(MainActivity.class.getName(), startedClass(info));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops whatever MainActivity launched during setup, so the intent read after the drawer
        // click is the one that the click started.
        shadowOf(main).clearNextStartedActivities();
        clickDrawer(main, 8);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), open.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        TextView points = profile.findViewById(R.id.profile_points_textview);
        assertEquals("nina@mail.test", ((TextView) profile.findViewById(R.id.profile_email_textview)).getText().toString());
        // The e-mail is shown at once, but the points text arrives only after loading, so the test
        // waits for it; a newly registered account shows 0/50.
        TestServer.waitFor(() -> points.getText().toString().equals("0/50"));
        assertEquals("ninaknoll", ((TextView) profile.findViewById(R.id.login_textview)).getText().toString());
        profile.findViewById(R.id.profile_update_data_button).performClick();
        assertEquals(ProfileDataChangeActivity.class.getName(), startedClass(profile));

        // the change-user-id dialog stores a new id
        String oldId = USERS.getUserId(profile);
        // Opening and confirming the dialog must close it and store a user id different from
        // oldId, which was read before the dialog opened.
        profile.findViewById(R.id.dialog_open_button).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(oldId.equals(USERS.getUserId(profile)));
        assertEquals(profile.getString(R.string.userid_changed), ShadowToast.getTextOfLatestToast());

        // a taken username or e-mail is refused with the screen's message
        USERS.signOut(main);
        // A fresh register screen meets two refusals: a username that differs from the taken one
        // only in letter case, then an upper-cased e-mail the server already holds. Both checks
        // therefore ignore case.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fillRegister(again, "other@mail.test", "NinaKnoll", "ninapass1", "Nina", true);
        TestServer.waitFor(() -> again.getString(R.string.username_or_email_exist).equals(ShadowToast.getTextOfLatestToast()));
        // Clears the first refusal's toast, so the next wait cannot pass on that identical
        // message.
        ShadowToast.reset();
        fillRegister(again, "ANNA@mail.test", "someoneelse", "ninapass1", "Nina", true);
        TestServer.waitFor(() -> again.getString(R.string.username_or_email_exist).equals(ShadowToast.getTextOfLatestToast()));
        // A refused registration must leave the user signed out.
        assertFalse(USERS.isLoggedIn(again));
    }

    @Test
    public void profileChangeThenLoginWithNewPassword() throws Exception {
        TestServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the anonymous callback set a flag the test can poll, since
        // captured locals must be effectively final.
        boolean[] done = new boolean[1];
        USERS.register(main, "olafhorn", encrypt(main, "olafpass1"), "olaf@mail.test", "Olaf", new UserRepository.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                done[0] = true;
            }

            @Override
            public void onError(String errorMessage) {
                // Any refusal from the server fails the test.
                throw new AssertionError(errorMessage);
            }
        });
        TestServer.waitFor(() -> done[0]);

        ProfileDataChangeActivity change = Robolectric.buildActivity(ProfileDataChangeActivity.class).setup().get();
        EditText name = change.findViewById(R.id.user_name_edit);
        // The change screen loads the current profile itself. Waiting until the username field
        // shows the registered login ensures that load has finished before the fields are
        // overwritten.
        TestServer.waitFor(() -> name.getText().toString().equals("olafhorn"));
        setText(change, R.id.user_name_edit, "olafneu");
        setText(change, R.id.profile_update_password_edit, "olafnew99");
        setText(change, R.id.profile_update_password_confirm_edit, "olafnew99");
        change.findViewById(R.id.profile_update_final_button).performClick();
        // The screen finishes only after the update succeeds, and the saved login then follows the
        // new username.
        TestServer.waitFor(change::isFinishing);
        assertEquals(change.getString(R.string.user_profile_successfully_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("olafneu", USERS.getSavedLogin(change));

        USERS.signOut(main);
        // The old password must now be refused with this message, compared as literal text rather
        // than as a string resource, and no session may start.
        USERS.login(main, "olafneu", encrypt(main, "olafpass1"), (a, b, c, d, e, f, g, h, i) -> { });
        TestServer.waitFor(() -> "Wrong login or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(USERS.isLoggedIn(main));
        // The new password works, and the e-mail given at registration is unchanged by the profile
        // change.
        signIn(main, "olafneu", "olafnew99");
        assertEquals("olaf@mail.test", USERS.getSavedEmail(main));
    }

    @Test
    public void logoutClearsUserAndDrawerItem() throws Exception {
        TestServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logs in with an e-mail address in place of a username, which must succeed for signIn to
        // return.
        signIn(main, "ben@mail.test", "benpass12");
        Drawer drawer = ReflectionHelpers.getField(main, "drawer");
        // onCategoriesLoaded rebuilds the drawer items; item 9 is present while signed in and
        // absent after it has been clicked.
        main.onCategoriesLoaded(null);
        assertTrue(drawer.getDrawerItems().stream().anyMatch(i -> i.getIdentifier() == 9));

        clickDrawer(main, 9);
        assertFalse(USERS.isLoggedIn(main));
        // Logging out also clears the stored user id.
        assertEquals("", USERS.getUserId(main));
        main.onCategoriesLoaded(null);
        assertFalse(drawer.getDrawerItems().stream().anyMatch(i -> i.getIdentifier() == 9));
    }

    /**
     * Compares the latest toast with a string resource; each row relies on its own submit showing
     * a new toast.
     */
    private static void expectToast(Activity a, int message) {
        assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerValidationMessages() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A 51-character string of x, made by replacing the 51 NUL chars of a new array; it is the
        // too-long value for every field.
        String l51 = new String(new char[51]).replace('\0', 'x');
        // Each row holds e-mail, username, password, first name, terms and the expected message,
        // with exactly one field wrong. Short values mark the lower limits: the 3-letter usr and
        // 7-letter passwor are refused, while user1 and password1 pass.
        Object[][] cases = {
                {"", "user1", "password1", "Al", true, R.string.email_field_invalid},
                {"nomail.test", "user1", "password1", "Al", true, R.string.email_field_invalid},
                {"a@b", "user1", "password1", "Al", true, R.string.email_field_invalid},
                {"x@mail.test", "", "password1", "Al", true, R.string.not_provided_username_entity},
                {"x@mail.test", "usr", "password1", "Al", true, R.string.username_too_short},
                {"x@mail.test", l51, "password1", "Al", true, R.string.username_too_long},
                {"x@mail.test", "user1", "", "Al", true, R.string.password_not_provided},
                {"x@mail.test", "user1", "passwor", "Al", true, R.string.password_too_short},
                {"x@mail.test", "user1", l51, "Al", true, R.string.password_too_long},
                {"x@mail.test", "user1", "password1", "", true, R.string.register_firstname_field_not_provided},
                {"x@mail.test", "user1", "password1", "A", true, R.string.register_firstname_too_short},
                {"x@mail.test", "user1", "password1", l51, true, R.string.register_firstname_too_long},
                {"x@mail.test", "user1", "password1", "Al", false, R.string.text_you_should_agree_with_conditions},
        };
        for (Object[] c : cases) {
            fillRegister(a, (String) c[0], (String) c[1], (String) c[2], (String) c[3], (Boolean) c[4]);
            expectToast(a, (Integer) c[5]);
            // The loader staying GONE shows that a rejected form never starts a request.
            assertEquals(android.view.View.GONE, a.findViewById(R.id.register_loader_layout).getVisibility());
        }
    }

    @Test
    public void profileChangeValidationMessages() {
        ProfileDataChangeActivity a = Robolectric.buildActivity(ProfileDataChangeActivity.class).setup().get();
        String l51 = new String(new char[51]).replace('\0', 'x');
        // Rows hold username, password, confirmation and message. The confirmation reuses the
        // password's length messages, and the mismatch row has two valid but differing values.
        Object[][] cases = {
                {"", "password1", "password1", R.string.not_provided_username_entity},
                {"usr", "password1", "password1", R.string.username_too_short},
                {l51, "password1", "password1", R.string.username_too_long},
                {"user1", "", "password1", R.string.password_not_provided},
                {"user1", "passwor", "password1", R.string.password_too_short},
                {"user1", l51, "password1", R.string.password_too_long},
                {"user1", "password1", "", R.string.repeat_password_not_provided},
                {"user1", "password1", "passwor", R.string.password_too_short},
                {"user1", "password1", l51, R.string.password_too_long},
                {"user1", "password1", "password2", R.string.password_repeat_mismatch},
        };
        for (Object[] c : cases) {
            setText(a, R.id.user_name_edit, (String) c[0]);
            setText(a, R.id.profile_update_password_edit, (String) c[1]);
            setText(a, R.id.profile_update_password_confirm_edit, (String) c[2]);
            a.findViewById(R.id.profile_update_final_button).performClick();
            expectToast(a, (Integer) c[3]);
            // The button stays enabled after each refusal, so the next row can press it again.
            assertTrue(a.findViewById(R.id.profile_update_final_button).isEnabled());
        }
    }

    @Test
    public void encryptedPasswordDecryptsWithServerKey() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        String sent = encrypt(a, "pass word+1/=");
        // OAEP with SHA-1 and MGF1; the app's encryption must use the same padding for decryption
        // to succeed.
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        // private.der under stubs/data is a PKCS#8 private key, the pair of the app's public.der.
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get("stubs/data/private.der")))));
        // The sent value is Base64 wrapped in URL encoding, so it is URL-decoded first and then
        // decoded with the MIME decoder, which skips line breaks. The password contains a space, a
        // plus, a slash and an equals sign, which both encodings treat specially, so decoding in
        // the wrong order would break the comparison.
        byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(URLDecoder.decode(sent, "UTF-8")));
        assertEquals("pass word+1/=", new String(plain, StandardCharsets.UTF_8));
    }
}
