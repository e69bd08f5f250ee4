/*
 * Lets a signed-in user change their username and password. onCreate binds the form, hides the
 * email row and prefills the name from a profile fetch. The submit handler validates the fields in
 * order and stops at the first failure with a toast. It then RSA-encrypts both password fields,
 * shows a blocking loader and calls UserRepository.updateProfile with the saved email. A
 * successful update is followed by a login with the new encrypted password, and only that login's
 * success closes the screen; an update error restores the form.
 */
package com.nortatro.topwallpapers.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.authors.UserRepository;
import com.nortatro.topwallpapers.utils.HtmlFormatter;
import com.nortatro.topwallpapers.utils.RsaEncryptor;

import java.io.IOException;

public class ProfileDataChangeActivity extends AppCompatActivity {

    /**
     * These hold the RSA output of the latest submission; the success path reuses
     * encryptedPassword for the follow-up login.
     */
    private String encryptedConfirm = "";
    private String encryptedPassword = "";
    private RelativeLayout progressLayout;
    private Button submitButton;
    private EditText confirmEdit;
    private EditText passwordEdit;
    private EditText nameEdit;
    private EditText extraEdit;
    private FragmentActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_data_change);
        this.activity = this;

        final Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The email cannot be edited here; the update sends the saved email instead.
        findViewById(R.id.email_component_layout).setVisibility(View.GONE);
        findViewById(R.id.form_divider).setVisibility(View.GONE);

        this.progressLayout = (RelativeLayout) findViewById(R.id.profile_loader_layout);
        this.progressLayout.setVisibility(View.GONE);
        // A click listener makes the overlay consume taps, so while it is visible the form
        // underneath cannot be touched.
        this.progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.extraEdit = (EditText) findViewById(R.id.extra_data_edit);
        this.nameEdit = (EditText) findViewById(R.id.user_name_edit);
        this.passwordEdit = (EditText) findViewById(R.id.profile_update_password_edit);
        this.confirmEdit = (EditText) findViewById(R.id.profile_update_password_confirm_edit);

        // Only the name is prefilled. The password fields start empty, so the user must type a new
        // password on every submit.
        UserRepository.getInstance().fetchProfile(this.activity, new UserRepository.ProfileLoadListener() {
            @Override
            public void onProfileLoaded(UserRepository user) {
                nameEdit.setText(user.getUsername());
            }
        });
        this.submitButton = (Button) findViewById(R.id.profile_update_final_button);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run top to bottom and the first failure wins: name 4 to 50 characters,
                // password 8 to 50, confirmation 8 to 50, then equality. Empty fields are tested
                // first so they get their own message; an empty name shows the not-provided toast
                // rather than too-short.
                if (nameEdit.getText().toString().equals("")) {
                    Toast.makeText(activity, R.string.not_provided_username_entity, Toast.LENGTH_LONG).show();
                    return;
                }
                if (nameEdit.getText().toString().length() < 4) {
                    Toast.makeText(activity, R.string.username_too_short, Toast.LENGTH_LONG).show();
                    return;
                }
                if (nameEdit.getText().toString().length() > 50) {
                    Toast.makeText(activity, R.string.username_too_long, Toast.LENGTH_LONG).show();
                    return;
                }
                if (passwordEdit.getText().toString().equals("")) {
                    Toast.makeText(activity, R.string.password_not_provided, Toast.LENGTH_LONG).show();
                    return;
                }
                if (passwordEdit.getText().toString().length() < 8) {
                    Toast.makeText(activity, R.string.password_too_short, Toast.LENGTH_LONG).show();
                    return;
                }
                if (passwordEdit.getText().toString().length() > 50) {
                    Toast.makeText(activity, R.string.password_too_long, Toast.LENGTH_LONG).show();
                    return;
                }
                if (confirmEdit.getText().toString().equals("")) {
                    Toast.makeText(activity, R.string.repeat_password_not_provided, Toast.LENGTH_LONG).show();
                    return;
                }
                // The confirmation's length is checked before the equality test. A password
                // "abcdefgh" with confirmation "abc" therefore reports too short, not a mismatch.
                if (confirmEdit.getText().toString().length() < 8) {
                    Toast.makeText(activity, R.string.password_too_short, Toast.LENGTH_LONG).show();
                    return;
                }
                if (confirmEdit.getText().toString().length() > 50) {
                    Toast.makeText(activity, R.string.password_too_long, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!passwordEdit.getText().toString().equals(confirmEdit.getText().toString())) {
                    Toast.makeText(activity, R.string.password_repeat_mismatch, Toast.LENGTH_LONG).show();
                    return;
                }
                // The button is disabled and greyed before the network call, which keeps a second
                // tap from sending a duplicate update.
                submitButton.setEnabled(false);
                HtmlFormatter.tintDrawable(submitButton.getBackground(), ContextCompat.getColor(activity, R.color.light_grey_background));
                try {
                    // The key asset is opened again for each call, so each encryption reads from
                    // its own stream.
                    encryptedPassword = RsaEncryptor.getInstance().encrypt(passwordEdit.getText().toString(), getAssets().open("public.der"));
                    encryptedConfirm = RsaEncryptor.getInstance().encrypt(confirmEdit.getText().toString(), getAssets().open("public.der"));
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // If either encrypted value is empty, the submit stops here with a toast before
                // any request is made.
                if (encryptedPassword.equals("") || encryptedConfirm.equals("")) {
                    Toast.makeText(activity, R.string.encryption_failed, Toast.LENGTH_LONG).show();
                    return;
                }
                progressLayout.setVisibility(View.VISIBLE);
                // The update carries the new name, both encrypted passwords and the saved email;
                // the callback decides what happens next.
                UserRepository.getInstance().updateProfile(activity, nameEdit.getText().toString(), encryptedPassword, encryptedConfirm, UserRepository.getInstance().getSavedEmail(activity),
                    new UserRepository.ResultCallback() {

                        @Override
                        public void onSuccess(String data) {
                            // After a successful update the user is logged in again with the saved
                            // login and the new encrypted password. The success toast and leaving
                            // the screen both wait for that login.
                            UserRepository.getInstance().login(activity, UserRepository.getInstance().getSavedLogin(activity), encryptedPassword,
                                new UserRepository.UpdateCallback() {

                                    @Override
                                    public void onSuccess(
                                        String subscriptionType,
                                        int widgetsLimit,
                                        String expirationDate,
                                        String apiUrl,
                                        String apiKey,
                                        int upscale,
                                        int anonymousAccountMinCPC,
                                        String extData,
                                        String extUserId) {
                                        // The subscription and API values passed to this callback
                                        // are not used; onBackPressed leaves the edit screen.
                                        Toast.makeText(activity, R.string.user_profile_successfully_updated, Toast.LENGTH_LONG).show();
                                        onBackPressed();
                                    }
                                });
                        }

                        @Override
                        public void onError(String errorMessage) {
                            // Undoes what was done before the request: hides the loader,
                            // re-enables the button and restores its primary tint so the user can
                            // try again.
                            progressLayout.setVisibility(View.GONE);
                            submitButton.setEnabled(true);
                            HtmlFormatter.tintDrawable(submitButton.getBackground(), ContextCompat.getColor(activity, R.color.colorPrimary));
                            Toast.makeText(activity, R.string.user_activation_failed, Toast.LENGTH_LONG).show();
                        }
                    });
            }
        });
    }
}
