/*
 * Shows the preferences screen from R.xml.preferences and attaches handlers to three of its
 * entries. The push toggle subscribes to or unsubscribes from the Firebase Cloud Messaging topic
 * "news". The privacy and terms entries open WebActivity on pages under ApiConfig.baseUrl.
 */
package com.nortatro.topwallpapers.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.google.firebase.messaging.FirebaseMessaging;
import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.activities.WebActivity;
import com.nortatro.topwallpapers.utils.ApiConfig;

public class FragmentSettings extends PreferenceFragment {
    Context activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findPreference, since the keys below exist only once the XML is loaded.
        addPreferencesFromResource(R.xml.preferences);

        activity = getActivity();

        findPreference("pref_enable_push_notifications").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new value is cast straight to boolean, so the entry behind this key is
                // expected to store a boolean.
                if ((boolean) newValue) {
                    FirebaseMessaging.getInstance().subscribeToTopic("news");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("news");
                }

                // Returning true lets the preference save the new state after the topic change is
                // requested.
                return true;
            }
        });

        findPreference("pref_privacy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", ApiConfig.baseUrl + "privacypolicy");
                intent.putExtra("title", getString(R.string.privacy_policy));
                startActivity(intent);

                // Returning false leaves the click to the default preference handling once the
                // page is opened.
                return false;
            }
        });

        findPreference("pref_terms").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", ApiConfig.baseUrl + "terms");
                intent.putExtra("title", getString(R.string.terms));
                startActivity(intent);

                return false;
            }
        });
    }
}
