/*
 * Builds an alert with one message and an OK button from values set through chained calls before
 * show. Whether back or an outside tap can dismiss it is controlled by the DialogFragment
 * cancelable flag.
 */
package com.lordefen.ringtoneunlimited.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class MessageDialog extends DialogFragment {
    private int messageId;
    private DialogInterface.OnClickListener okListener;

    public MessageDialog message(int messageId) {
        this.messageId = messageId;
        return this;
    }

    public MessageDialog okListener(DialogInterface.OnClickListener okListener) {
        this.okListener = okListener;
        return this;
    }

    public MessageDialog setCancelableState(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public void show(Activity activity) {
        // Every instance is shown under the same fixed tag, message.
        show(activity.getFragmentManager(), "message");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // OK still closes the dialog when no okListener was set, because the positive button
        // dismisses the alert by default.
        return new AlertDialog.Builder(getActivity())
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, okListener)
                .create();
    }
}
