/*
 * Checks that the legal-notice labels on the registration and upload screens each carry exactly
 * two clickable spans. Each span must cover exactly the text of a given string resource. Both
 * tests start the stub server before building the activity.
 */
package com.nortatro.topwallpapers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.nortatro.topwallpapers.activities.AddWallpaperActivity;
import com.nortatro.topwallpapers.activities.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The clickable spans of the two terms phrases cover exactly the linked words. */
@RunWith(RobolectricTestRunner.class)
public class TermsSpanTest {

    /**
     * Spans are matched in the order getSpans returns them, so first must belong to spans[0]. A
     * span one character too wide or too narrow fails the string comparison.
     */
    private static void assertLinks(Activity activity, int label, int first, int second) {
        Spanned text = (Spanned) ((TextView) activity.findViewById(label)).getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // Requiring exactly two makes a duplicate or stray span fail, even when the linked words
        // are correct.
        assertEquals(2, spans.length);
        int[] words = {first, second};
        for (int i = 0; i < 2; i++) {
            assertEquals(activity.getString(words[i]),
                    text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
        }
    }

    @Test
    public void registerTermsAndPrivacyLinks() {
        TestServer.start();
        assertLinks(Robolectric.buildActivity(RegisterActivity.class).setup().get(),
                R.id.registration_you_acepting_t_and_c, R.string.text_terms_and_conditions, R.string.text_privacy_policy);
    }

    @Test
    public void uploadTermsAndRulesLinks() {
        TestServer.start();
        assertLinks(Robolectric.buildActivity(AddWallpaperActivity.class).setup().get(),
                R.id.create_account_label, R.string.terms_and_conditions, R.string.rules);
    }
}
