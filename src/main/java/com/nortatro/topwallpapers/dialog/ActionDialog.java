/*
 * Shows a confirm-or-cancel dialog from the dialog_action_box layout, passes the user's choice to
 * a ConfirmListener and then closes itself.
 */
package com.nortatro.topwallpapers.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.callback.ConfirmListener;

public class ActionDialog extends Dialog {


    /**
     * Must not be null, because both buttons call it without a check.
     */
    private ConfirmListener listener;

    public ActionDialog(Context context, ConfirmListener listener){
        super(context);
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_action_box);

        // Both ids must exist in the layout, or the setOnClickListener calls below fail with a
        // NullPointerException.
        Button okButton = (Button) findViewById(R.id.button_ok_action);
        Button cancelButton = (Button) findViewById(R.id.button_cancel_action);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                listener.onConfirm();
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.cancel();
                dismiss();
            }
        });

    }
}
