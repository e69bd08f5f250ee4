/*
 * Asks the user to confirm replacing their user id. Confirming has UserRepository generate and
 * store a new id, then shows a toast; cancelling only closes the dialog.
 */
package com.nortatro.topwallpapers.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.authors.UserRepository;
import com.nortatro.topwallpapers.callback.Marker;

public class UserIdConfirmDialog extends Dialog {

    /**
     * Kept for the repository calls and the toast, both of which need a Context.
     */
    private Context context;

    public UserIdConfirmDialog(Context context, Marker marker){
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ask_confirm_userid);

        // button_ok and button_cancel must exist in dialog_ask_confirm_userid, or setting their
        // listeners fails with a NullPointerException.
        Button okButton = (Button) findViewById(R.id.button_ok);
        Button cancelButton = (Button) findViewById(R.id.button_cancel);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id from generateUserId is saved through setUserId before the toast, so the
                // message appears only after the save call returns.
                int userID = UserRepository.getInstance().generateUserId(context);
                System.out.println("UserID: " + userID);
                UserRepository.getInstance().setUserId(context, userID);
                // The toast is tied to the context rather than the dialog, so it stays visible
                // after the dismiss below.
                Toast.makeText(context, context.getResources().getString(R.string.userid_changed), Toast.LENGTH_LONG).show();
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }
}
