/*
 * Builds an AlertDialog with a title, a message, buttons, and zero, one or two text fields, chosen
 * by inputType. configure sets the texts and the activity and resets inputType to 0.
 * onCreateDialog then reads these fields to build the view. Each button handler passes the field
 * text, or an empty string when there is no field, to the listener of the matching kind. A
 * listener left null is skipped, and the dialog still closes on either button.
 */
package com.nortatro.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

public class InputDialogFragment extends DialogFragment {
    String title;
    String message;
    String hint;
    String secondHint;
    String positiveText;
    String negativeText;

    SingleInputConfirmListener singleConfirmListener;
    DualInputConfirmListener dualConfirmListener;
    SingleInputCancelListener singleCancelListener;
    DualInputCancelListener dualCancelListener;
    Context context;
    Activity activity;
    /**
     * 0 means no field, 1 one field and 2 two fields; any other value builds a dialog with no
     * buttons.
     */
    int inputType;

    /**
     * Must be called before the dialog is shown, because the field-building branches of
     * onCreateDialog use the activity stored here for views and display metrics. It always leaves
     * inputType at 0.
     */
    public void configure(String title, String message, String positiveText, String negativeText, Activity activity) {
        this.title = title;
        this.message = message;
        this.activity = activity;
        this.inputType = 0;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    public interface SingleInputConfirmListener {
        void onConfirm(final String inputText);
    }

    public interface DualInputConfirmListener {
        void onConfirm(final String inputText, final String inputText2);
    }

    public interface SingleInputCancelListener {
        void onCancel(final String inputText);
    }

    public interface DualInputCancelListener {
        void onCancel(final String inputText, final String inputText2);
    }

    /**
     * The single-input confirm listener serves both type 0, where it gets an empty string, and
     * type 1.
     */
    public synchronized void setConfirmListener(SingleInputConfirmListener listener) {
        this.singleConfirmListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder uses the hosting activity from getActivity, while the fields below use the
        // activity given to configure.
        this.context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        if (inputType == 1) {

            final EditText input = new EditText(activity);
            input.setHint(hint);

            LinearLayout container = new LinearLayout(activity);
            // 16 dp converted to pixels for the current screen, for example 32 px on a display
            // with density 2.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());

            input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            container.setPadding(padding, padding, padding, padding);
            container.addView(input);

            builder.setView(container);
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The text is read at click time, so the listener gets whatever was typed
                    // last.
                    if (singleConfirmListener != null) {
                        singleConfirmListener.onConfirm(input.getText().toString());
                    }
                }
            });

            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (singleCancelListener != null) {
                        singleCancelListener.onCancel(input.getText().toString());
                    }
                }
            });
        }

        if (inputType == 2) {

            final EditText input = new EditText(activity);
            input.setHint(hint);

            // Vertical orientation stacks the second field below the first; the one-field
            // container keeps the default horizontal layout.
            LinearLayout v = new LinearLayout(activity);
            v.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());

            input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            v.setPadding(padding, padding, padding, padding);
            v.addView(input);

            final EditText input2 = new EditText(activity);
            input2.setHint(secondHint);
            input2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            v.addView(input2);

            builder.setView(v);
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (dualConfirmListener != null) {
                        // Both texts go out in field order: first the hint field, then the
                        // secondHint field.
                        dualConfirmListener.onConfirm(input.getText().toString(), input2.getText().toString());
                    }
                }
            });

            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (dualCancelListener != null) {
                        dualCancelListener.onCancel(input.getText().toString(), input2.getText().toString());
                    }
                }
            });
        }

        if (inputType == 0) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (singleConfirmListener != null) {
                        singleConfirmListener.onConfirm("");
                    }
                }
            });

            // A null negativeText leaves the dialog with only the positive button.
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (singleCancelListener != null) {
                            singleCancelListener.onCancel("");
                        }
                    }
                });
            }
        }
        return builder.create();
    }
}
