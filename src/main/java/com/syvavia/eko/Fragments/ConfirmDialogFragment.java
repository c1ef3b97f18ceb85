/*
 * The factories return the fragment without showing it, so the caller shows it. The callback is
 * held only in a field, and onCreateDialog gives both buttons one listener that turns the pressed
 * button into a boolean. Closing the dialog with back or an outside touch presses no button, so
 * the callback does not run then.
 */
package com.syvavia.eko.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks a yes/no question; the confirm button runs the callback with true, cancel with false.
 */
public class ConfirmDialogFragment extends DialogFragment
{
    private static final String BUNDLE_EXTRA_TITLE = "com.syvavia.eko.confirm_title";
    private static final String BUNDLE_EXTRA_CONFIRM_LABEL = "com.syvavia.eko.confirm_label";

    /**
     * Callers override either run(), reading doConfirm, or run(boolean).
     */
    public static abstract class ConfirmDialogCallback
    {
        public boolean doConfirm;

        public void run() {}

        /**
         * Stores the answer before calling run(), so a subclass that overrides only run() reads it
         * from doConfirm; a subclass overriding this method skips run() unless it calls super.
         */
        public void run(boolean doConfirm)
        {
            this.doConfirm = doConfirm;
            run();
        }
    }

    /**
     * Set only by the factories, so a fragment the system recreates has none.
     */
    private ConfirmDialogCallback callback;

    public static ConfirmDialogFragment newInstance(ConfirmDialogCallback callback, String title)
    {
        // A null label makes onCreateDialog fall back to the platform's OK string.
        return newInstance(callback, title, null);
    }

    public static ConfirmDialogFragment newInstance(ConfirmDialogCallback callback, String title, String confirmLabel)
    {
        ConfirmDialogFragment frag = new ConfirmDialogFragment();
        frag.callback = callback;
        Bundle args = new Bundle();
        args.putString(BUNDLE_EXTRA_TITLE, title);
        args.putString(BUNDLE_EXTRA_CONFIRM_LABEL, confirmLabel);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        String confirmLabel = getArguments().getString(BUNDLE_EXTRA_CONFIRM_LABEL);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if ( callback != null )
                {
                    // Positive gives true; the only other button wired to this listener is the
                    // negative one, which gives false. When the callback is null a click does
                    // nothing.
                    callback.run(which == DialogInterface.BUTTON_POSITIVE);
                }
            }
        };
        return new AlertDialog.Builder(getActivity())
            .setTitle(getArguments().getString(BUNDLE_EXTRA_TITLE))
            .setPositiveButton(confirmLabel != null ? confirmLabel : getString(android.R.string.ok), listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .create();
    }
}
