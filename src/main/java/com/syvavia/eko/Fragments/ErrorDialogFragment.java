/*
 * newInstance stores the message in the arguments bundle and returns the fragment without showing
 * it; onCreateDialog reads the message back, so it is kept when the fragment is recreated. OK has
 * no listener and only closes the dialog.
 */
package com.syvavia.eko.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Shows a message with an OK button.
 */
public class ErrorDialogFragment extends DialogFragment
{
    private static final String BUNDLE_EXTRA_MESSAGE = "com.syvavia.eko.error_message";

    public static ErrorDialogFragment newInstance(String message)
    {
        ErrorDialogFragment frag = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_EXTRA_MESSAGE, message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(getActivity())
            .setMessage(getArguments().getString(BUNDLE_EXTRA_MESSAGE))
            .setPositiveButton(android.R.string.ok, null)
            .create();
    }
}
