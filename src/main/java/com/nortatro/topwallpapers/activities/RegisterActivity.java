/*
 * Runs new-account registration. onCreate binds the form, builds a consent sentence whose terms
 * and privacy phrases are tappable links into WebActivity, and wires the register button. The
 * button handler checks connectivity, validates each field in order, RSA-encrypts the password,
 * shows a blocking loader and calls UserRepository.register. On success the whole task is replaced
 * by the activation info screen. On failure the loader is hidden and either the server's message
 * or a default one is shown.
 */
package com.nortatro.topwallpapers.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.authors.UserRepository;
import com.nortatro.topwallpapers.utils.ApiConfig;
import com.nortatro.topwallpapers.utils.ConnectionChecker;
import com.nortatro.topwallpapers.utils.RsaEncryptor;

import java.io.IOException;

public class RegisterActivity extends AppCompatActivity {

    private String encryptedPassword = "";
    private CheckBox termsCheckBox;
    private RelativeLayout progressLayout;
    private EditText emailEdit;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText firstNameEdit;
    private FragmentActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        this.activity = this;
        ImageView logo = (ImageView) findViewById(R.id.login_logo);
        logo.setColorFilter(ContextCompat.getColor(activity, R.color.white), PorterDuff.Mode.MULTIPLY);
        this.progressLayout = (RelativeLayout) findViewById(R.id.register_loader_layout);
        this.progressLayout.setVisibility(View.GONE);
        // Giving the overlay a click listener makes it swallow taps, so the form behind it is
        // blocked while a request runs.
        this.progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.emailEdit = (EditText) findViewById(R.id.register_email_edit);
        this.usernameEdit = (EditText) findViewById(R.id.user_name_edit);
        this.passwordEdit = (EditText) findViewById(R.id.profile_update_password_edit);
        this.firstNameEdit = (EditText) findViewById(R.id.register_firstname_edit);
        this.termsCheckBox = (CheckBox) findViewById(R.id.register_terms_checkbox);
        Button submitButton = (Button) findViewById(R.id.register_register_button);

        // Both links open WebActivity with a "url" extra, built from ApiConfig.MAIN_URL plus a
        // fixed path, and a localized "title" extra.
        ClickableSpan termsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", ApiConfig.MAIN_URL + "terms");
                intent.putExtra("title", getString(R.string.title_terms_and_conditions));
                startActivity(intent);
            }
        };
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", ApiConfig.MAIN_URL + "privacypolicy");
                intent.putExtra("title", getString(R.string.title_privacy_policy));
                startActivity(intent);
            }
        };
        String term1 = getString(R.string.text_terms_and_conditions);
        String term2 = getString(R.string.text_privacy_policy);
        // The two phrases are formatted into the consent sentence. The span offsets below assume
        // the phrases sit at positions given by integer resources.
        String completePhrase = getString(R.string.registration_you_acepting_toc_and_pp, term1, term2);

        SpannableStringBuilder span = new SpannableStringBuilder(completePhrase);
        // The terms link covers [part1, part1 + term1.length). Its start comes from
        // terms_and_service_part1_bold, so that resource must match each translation of the
        // sentence; offsets past the end of the text make setSpan throw.
        span.setSpan(
            termsClickableSpan,
            getResources().getInteger(R.integer.terms_and_service_part1_bold),
            getResources().getInteger(R.integer.terms_and_service_part1_bold) + term1.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The privacy link starts after the terms phrase plus the gap
        // terms_and_service_part2_nonbold. For example, part1 = 10, a 20-character term1, a gap of
        // 5 and a 14-character term2 give terms [10, 30) and privacy [35, 49).
        span.setSpan(
            privacyClickableSpan,
            getResources().getInteger(R.integer.terms_and_service_part1_bold) +
                term1.length() +
                getResources().getInteger(R.integer.terms_and_service_part2_nonbold),
            getResources().getInteger(R.integer.terms_and_service_part1_bold) +
                term1.length() +
                getResources().getInteger(R.integer.terms_and_service_part2_nonbold) +
                term2.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView you_agree = (TextView) findViewById(R.id.registration_you_acepting_t_and_c);
        you_agree.setText(span);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        you_agree.setMovementMethod(LinkMovementMethod.getInstance());
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the checker reports offline, the click ends here and this class shows no
                // toast.
                if (!ConnectionChecker.getInstance().isOnline(activity)) {
                    return;
                }
                if (emailEdit.getText().toString().equals("") || ! emailEdit.getText().toString().contains("@")) {
                    Toast.makeText(activity, R.string.email_field_invalid, Toast.LENGTH_LONG).show();
                    return;
                }
                int identityEmailLength = emailEdit.getText().length();

                if (identityEmailLength < 5 || identityEmailLength > 254) {
                    Toast.makeText(activity, R.string.email_field_invalid, Toast.LENGTH_LONG).show();
                    return;
                }
                // The remaining rules each stop at the first failure: username 4 to 50 characters,
                // password 8 to 50, first name 2 to 50, and the terms box checked. Empty values
                // are caught first so they get their own message.
                if (usernameEdit.getText().toString().equals("")) {
                    Toast.makeText(activity, R.string.not_provided_username_entity, Toast.LENGTH_LONG).show();
                    return;
                }
                if (usernameEdit.getText().toString().length() < 4) {
                    Toast.makeText(activity, R.string.username_too_short, Toast.LENGTH_LONG).show();
                    return;
                }
                if (usernameEdit.getText().toString().length() > 50) {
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
                if (firstNameEdit.getText().toString().equals("")) {
                    Toast.makeText(activity, R.string.register_firstname_field_not_provided, Toast.LENGTH_LONG).show();
                    return;
                }
                if (firstNameEdit.getText().toString().length() < 2) {
                    Toast.makeText(activity, R.string.register_firstname_too_short, Toast.LENGTH_LONG).show();
                    return;
                }
                if (firstNameEdit.getText().toString().length() > 50) {
                    Toast.makeText(activity, R.string.register_firstname_too_long, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!termsCheckBox.isChecked()) {
                    Toast.makeText(activity, R.string.text_you_should_agree_with_conditions, Toast.LENGTH_LONG).show();
                    return;
                }
                // The public key is read from the public.der asset. An IOException is printed, and
                // the check below then decides whether to go on.
                try {
                    encryptedPassword = RsaEncryptor.getInstance().encrypt(passwordEdit.getText().toString(), getAssets().open("public.der"));
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // An empty encrypted password stops here with a toast, before the loader is shown
                // or any request is sent.
                if (encryptedPassword.equals("")) {
                    Toast.makeText(activity, R.string.encryption_failed, Toast.LENGTH_LONG).show();
                    return;
                }
                progressLayout.setVisibility(View.VISIBLE);
                // Only the password is encrypted; username, email and first name are sent as
                // typed.
                UserRepository.getInstance().register(activity, usernameEdit.getText().toString(), encryptedPassword, emailEdit.getText().toString(), firstNameEdit.getText().toString(),
                    new UserRepository.ResultCallback() {

                        @Override
                        public void onSuccess(String data) {
                            Intent intent = new Intent(activity, RegistrationActivationInfo.class);
                            // NEW_TASK with CLEAR_TASK removes this form and everything under it,
                            // so back cannot return to registration.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            Toast.makeText(activity, R.string.user_registration_successful, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onError(String errorMessage) {
                            // Only the loader is hidden. The form keeps its input so the user can
                            // correct it and resubmit.
                            progressLayout.setVisibility(View.GONE);
                            // An empty server message is shown as the username-or-email-exists
                            // text; any other message is shown as received.
                            if (errorMessage.equals("")) {
                                Toast.makeText(activity, R.string.username_or_email_exist, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
            }
        });
    }
}
