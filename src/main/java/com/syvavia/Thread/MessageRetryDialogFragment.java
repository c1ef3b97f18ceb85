/*
 * newInstance shows the dialog at once under FRAG_TAG and keeps the message id in the arguments
 * bundle, so the id survives recreation. The Send button passes that id to the host activity,
 * which must implement MessageRetryDelegate. Cancel has no listener, so it only closes the dialog.
 */
package com.syvavia.Thread;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.syvavia.eko.R;

/**
 * Asks whether a message that failed to send should be sent again; yes calls the host activity.
 */
public class MessageRetryDialogFragment extends DialogFragment {

    private static final String FRAG_TAG = "com.syvavia.eko.MESSAGE_RETRY_DIALOG";
    private static final String BUNDLE_EXTRA_MESSAGE_ID = "com.syvavia.eko.MESSAGE_ID";

    public interface MessageRetryDelegate {
        void messageRetry(String messageId);
    }

    public static MessageRetryDialogFragment newInstance(FragmentManager fm, String messageId) {
        MessageRetryDialogFragment frag = new MessageRetryDialogFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_EXTRA_MESSAGE_ID, messageId);
        frag.setArguments(args);
        frag.show(fm, FRAG_TAG);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.resend_message_dialog_title)
            .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                // The id is read from the arguments at click time rather than captured, so it is
                // the one the fragment was created with.
                public void onClick(DialogInterface dialog, int which) {
                    ((MessageRetryDelegate) getActivity()).messageRetry(getArguments().getString(BUNDLE_EXTRA_MESSAGE_ID));
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .create();
    }
}
