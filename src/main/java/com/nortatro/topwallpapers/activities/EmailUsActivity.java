/*
 * Lets the user write a subject and message and send them through an email app picked from a
 * system chooser. The inputs are read only when the submit button is tapped. The values from the
 * last tap are kept in subjectText and messageText and stored across recreation by
 * onSaveInstanceState. onCreate restores them into those fields, not into the input boxes.
 */
package com.nortatro.topwallpapers.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nortatro.topwallpapers.R;

public class EmailUsActivity extends AppCompatActivity {

    private EditText subjectInput;
    private EditText messageInput;
    /**
     * Values from the last tap, or null before any tap; messageText already includes the appended
     * suffix.
     */
    private String subjectText;
    private String messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_us);

        if(savedInstanceState!=null) {
            subjectText = savedInstanceState.getString("subjectText");
            messageText = savedInstanceState.getString("messageText");
        }

        subjectInput = findViewById(R.id.subjectInput);
        messageInput = findViewById(R.id.messageInput);

        Button button = findViewById(R.id.submitButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subjectText = subjectInput.getText().toString();
                // The body gets a fixed suffix, so "Hi" is sent as "Hi (Insta Wallpapers)".
                messageText = messageInput.getText().toString()+" (Insta Wallpapers)";
                Intent i = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type asks for apps that handle email, and EXTRA_EMAIL takes
                // an array of recipient addresses.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, subjectText);
                i.putExtra(Intent.EXTRA_TEXT, messageText);
                // When no app can handle the chooser intent, ActivityNotFoundException is caught
                // and a short toast is shown instead.
                try {
                    startActivity(Intent.createChooser(i, getResources().getString(R.string.send_mail)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(EmailUsActivity.this, getResources().getString(R.string.no_mail_client), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }




    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values are null until the first tap, and putString then stores null.
        super.onSaveInstanceState(outState);
        outState.putString("subjectText", subjectText);
        outState.putString("messageText", messageText);
    }

}
