/*
 * Shows a single-choice dialog of notification levels, hands the tapped row index to a delegate,
 * then closes itself. The caller sets the delegate and the current row before the dialog is shown,
 * because the row is read only when the dialog is built.
 */
package com.syvavia.Group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.syvavia.eko.R;

/**
 * Lets the user pick the group's notification level. The rows of R.array.NotificationLevels
 * follow GroupViewController.NotificationLevel, so the picked row is the level's ordinal.
 */
public class GroupNotificationDialogFragment extends DialogFragment {

    public interface NotifSettingSelected {
        void setNotifOpt(int opt);
    }

    private NotifSettingSelected delegate;
    /**
     * -1 leaves no row checked when the dialog opens, which is how AlertDialog treats a negative
     * checked index.
     */
    private int notifSelected = -1;

    public void setDelegate(NotifSettingSelected delegate) {
        this.delegate = delegate;
    }

    public void setNotifSelected(int notifSelected) {
        this.notifSelected = notifSelected;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.notifications)
                .setSingleChoiceItems(R.array.NotificationLevels, notifSelected, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a delegate the dialog still closes, and the choice is dropped.
                        if (delegate != null) delegate.setNotifOpt(which);
                        dismiss();
                    }
                })
                .create();
    }
}
