/*
 * Builds the list of actions for a message from four arguments (whether it is mine, its type, its
 * sync state and its id) and shows them as a plain item list. newInstance works out the actions
 * before showing the dialog and skips showing it when the list is empty. onCreateDialog works out
 * the same list again from the saved arguments, so a dialog recreated by the system shows the same
 * items. A tap is mapped back to its action by the label's string id and passed to the host
 * activity.
 */
package com.syvavia.Thread;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.syvavia.Models.Message;
import com.syvavia.eko.R;

import java.util.ArrayList;

/**
 * Lists what can be done with a long-pressed message and calls the host activity: copy for a
 * text, edit (a text) and delete for my own, and only remove for my picture still waiting for its
 * upload (sync state 2).
 */
public class MessageActionDialogFragment extends DialogFragment {

    /**
     * A fixed tag, so the FragmentManager can find the shown dialog under this name.
     */
    private static final String FRAG_TAG = "com.syvavia.eko.MESSAGE_ACTION_DIALOG";
    private static final String BUNDLE_EXTRA_IS_SELF = "com.syvavia.eko.is_self";
    private static final String BUNDLE_EXTRA_TYPE = "com.syvavia.eko.message_type";
    private static final String BUNDLE_EXTRA_SYNC_STATE = "com.syvavia.eko.sync_state";
    /**
     * Read back only for the remove action, where it is passed to removePrepared.
     */
    private static final String BUNDLE_EXTRA_MESSAGE_ID = "com.syvavia.eko.MESSAGE_ID";

    public interface MessageActionListener {
        void copy();
        void edit();
        void delete();
        /**
         * Called with the message id from the arguments; it is the only action that takes a
         * parameter.
         */
        void removePrepared(String tag);
    }

    /**
     * Shows the dialog, unless nothing can be done with the message (someone else's sticker, for
     * example).
     */
    public static MessageActionDialogFragment newInstance(FragmentManager fm, boolean isSelf, int type, int syncState, String messageId) {
        MessageActionDialogFragment frag = new MessageActionDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_EXTRA_IS_SELF, isSelf);
        args.putInt(BUNDLE_EXTRA_TYPE, type);
        args.putInt(BUNDLE_EXTRA_SYNC_STATE, syncState);
        args.putString(BUNDLE_EXTRA_MESSAGE_ID, messageId);
        frag.setArguments(args);
        // actions() reads only the arguments set just above, so it works before the fragment is
        // attached.
        if (!frag.actions().isEmpty()) {
            frag.show(fm, FRAG_TAG);
        }
        // The fragment is returned even when it wasn't shown, so callers can't take a non-null
        // result to mean the dialog is open.
        return frag;
    }

    /** The labels' string ids, in the order shown. */
    private ArrayList<Integer> actions() {
        Bundle args = getArguments();
        boolean isSelf = args.getBoolean(BUNDLE_EXTRA_IS_SELF);
        int type = args.getInt(BUNDLE_EXTRA_TYPE);
        ArrayList<Integer> actions = new ArrayList<>();
        // Sync state 2 on my own message short-circuits the rest: for example, my unsent text gets
        // only [remove], not copy or edit.
        if (isSelf && args.getInt(BUNDLE_EXTRA_SYNC_STATE) == 2) {
            actions.add(R.string.remove);
            return actions;
        }
        // Worked cases: my synced text gives [copy, edit, delete]; someone else's text gives
        // [copy]; my own thumbs up gives an empty list, so nothing is shown.
        if (type == Message.MESSAGE_TYPE_TEXT) {
            actions.add(android.R.string.copy);
        }
        if (isSelf && type == Message.MESSAGE_TYPE_TEXT) {
            actions.add(R.string.edit);
        }
        // A thumbs up stays once given.
        if (isSelf && type != Message.MESSAGE_TYPE_COMMENDATION) {
            actions.add(R.string.delete);
        }
        return actions;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so the click handler can index the same list the labels were built from.
        final ArrayList<Integer> actions = actions();
        String[] labels = new String[actions.size()];
        for (int i = 0; i < labels.length; i++) {
            // The label at index i comes from actions.get(i), so the index of the tapped item maps
            // straight back to its action.
            labels[i] = getString(actions.get(i));
        }
        return new AlertDialog.Builder(getActivity())
            .setItems(labels, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The host activity must implement MessageActionListener, or this cast throws.
                    MessageActionListener listener = (MessageActionListener) getActivity();
                    int action = actions.get(which);
                    if (action == android.R.string.copy) {
                        listener.copy();
                    } else if (action == R.string.edit) {
                        listener.edit();
                    } else if (action == R.string.delete) {
                        listener.delete();
                    } else {
                        listener.removePrepared(getArguments().getString(BUNDLE_EXTRA_MESSAGE_ID));
                    }
                }
            })
            .create();
    }
}
