/*
 * Shows the signed-in user's profile. Name, email and login are filled at once from values
 * UserRepository has saved; then loadProfile fetches the profile, overwrites name and email and
 * fills in the points. Buttons open a user-id confirmation dialog and the profile edit screen, and
 * the toolbar arrow closes the activity.
 */
package com.nortatro.topwallpapers.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.authors.UserRepository;
import com.nortatro.topwallpapers.callback.Marker;
import com.nortatro.topwallpapers.dialog.UserIdConfirmDialog;

public class ProfileActivity extends AppCompatActivity {

    private Button changeDataButton;
    private TextView emailView;
    private TextView nameView;
    private TextView pointsView;
    private FragmentActivity activity;
    private Button dialogButton;

    /**
     * The result arrives through the listener, not a return value. The callback writes straight
     * into nameView, emailView and pointsView, so those fields must be bound before this is
     * called. Points are shown against a fixed 50: 12 points gives "12/50".
     */
    public void loadProfile() {
        UserRepository.getInstance().fetchProfile(activity, new UserRepository.ProfileLoadListener() {
            @Override
            public void onProfileLoaded(UserRepository user) {
                nameView.setText(user.getUsername());
                emailView.setText(user.getEmail());
                String userPoints = user.getPoints() + "/50";
                pointsView.setText(userPoints);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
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

        // Each tap builds and shows a new dialog, with its title taken from resources.
        this.dialogButton = (Button) findViewById(R.id.dialog_open_button);
        this.dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserIdConfirmDialog userIdDialog = new UserIdConfirmDialog(activity, new Marker() {
                });
                userIdDialog.setTitle(ProfileActivity.this.getResources().getString(R.string.set_uo_user_ad_account_id_alert_title));
                userIdDialog.show();
            }
        });

        this.changeDataButton = (Button) findViewById(R.id.profile_update_data_button);
        this.changeDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the edit screen with no extras; that screen fetches the profile itself.
                Intent intent = new Intent(activity, ProfileDataChangeActivity.class);
                startActivity(intent);
            }
        });
        // pointsView gets no cached value, so it keeps its layout text until the loadProfile
        // callback fills it.
        this.pointsView = (TextView) findViewById(R.id.profile_points_textview);
        this.nameView = (TextView) findViewById(R.id.login_textview);
        nameView.setText(UserRepository.getInstance().getSavedUsername(activity));

        this.emailView = (TextView) findViewById(R.id.profile_email_textview);
        emailView.setText(UserRepository.getInstance().getSavedEmail(activity));

        // Filled with the saved login.
        TextView categoryIdTextView = (TextView) findViewById(R.id.category_id_text_view);
        categoryIdTextView.setText(UserRepository.getInstance().getSavedLogin(activity));

        // Called last, so every view the callback touches is already bound.
        loadProfile();
    }
}
