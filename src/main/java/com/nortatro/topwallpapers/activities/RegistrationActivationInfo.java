/*
 * Shows the post-registration notice with the saved login. Both its button and the back press
 * start MainActivity with NEW_TASK and CLEAR_TASK. The task is thus rebuilt around the main
 * screen, and this notice cannot be returned to.
 */
package com.nortatro.topwallpapers.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.authors.UserRepository;

public class RegistrationActivationInfo extends AppCompatActivity {

    private FragmentActivity activity;

    // Back always leads to a fresh main screen instead of the previous one.
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default finish never happens; clearing the
        // task removes this activity instead.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_activation_info);
        this.activity = this;
        ImageView logo = (ImageView) findViewById(R.id.activation_logo);
        logo.setColorFilter(ContextCompat.getColor(activity, R.color.white), PorterDuff.Mode.MULTIPLY);

        TextView usernameTextView = (TextView) findViewById(R.id.activation_info_textview);
        // Shows the login saved by UserRepository, not a value from the intent; RegisterActivity
        // starts this screen with no extras.
        usernameTextView.setText(UserRepository.getInstance().getSavedLogin(activity));

        Button proceedButton = (Button) findViewById(R.id.activation_cancel_button);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same restart as the back press, so both exits end in the same state.
                Intent intent = new Intent(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
