/*
 * Shows a dialog that collects the current password, a new password and its confirmation, checks
 * them locally and sends them to AccountManager's updatePassword. Save runs changePassword, which
 * validates every field, puts the save button into a busy state and restores it when the callback
 * returns. Success closes the dialog, and failure shows the returned error inline. The show/hide
 * link switches all three fields between masked and plain text through toggleShow, and the
 * keyboard opens on the current-password field when the dialog appears.
 */
package com.syvavia.Settings;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvavia.App.AccountManager;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.CallbackWithError;
import com.syvavia.eko.Utils.Utilities;

public class ChangePasswordDialogFragment extends DialogFragment {

    private static final String TAG = "PWD_FRAGMENT";

    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;
    private TextView errorText;
    private ProgressBar progressBar;
    private TextView showAll;
    private Button saveButton;

    /**
     * Tracks whether the link currently offers to hide (true) or show (false); it drives only the
     * label, while each field's masking is read from the field itself.
     */
    boolean showingAll = false;

    public interface ChangePwdClickedListener {
        public void changePwd(String oldPassword, String newPassword);
    }

    public ChangePasswordDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog gets its content, and onCreateView
        // runs before that point.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.fragment_pwd, container, false);
        oldPassword = (EditText) v.findViewById(R.id.oldPass);
        newPassword = (EditText) v.findViewById(R.id.newPass);
        confirmPassword = (EditText) v.findViewById(R.id.confirmPass);
        errorText = (TextView) v.findViewById(R.id.error);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        showAll = (TextView) v.findViewById(R.id.showAll);

        saveButton = (Button) v.findViewById(R.id.saveButton);
        Button cancelButton = (Button) v.findViewById(R.id.cancelButton);

        showAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleShow(oldPassword, newPassword, confirmPassword);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Together with SOFT_INPUT_STATE_VISIBLE set in onViewCreated, this opens the keyboard on
        // the first field as soon as the dialog shows.
        oldPassword.requestFocus();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void toggleShow(EditText ... views) {
        showingAll = !showingAll;

        showAll.setText(showingAll ? R.string.hide_all : R.string.show_all);
        for (EditText view : views) {
            // The caret position is read before the transformation is swapped and put back
            // afterwards, so toggling leaves the cursor where the user had it.
            int index = view.getSelectionEnd();
            // Each field flips based on its own current transformation: a masked field becomes
            // single-line plain text, and anything else becomes masked.
            if (view.getTransformationMethod() instanceof PasswordTransformationMethod) {
                view.setTransformationMethod(new SingleLineTransformationMethod());
            } else {
                view.setTransformationMethod(new PasswordTransformationMethod());
            }
            view.setSelection(index);
        }
    }

    private void changePassword() {
        // An error from a previous attempt is hidden first, so it does not stay on screen while a
        // new request runs.
        errorText.setVisibility(View.GONE);
        if (validateInputAndUpdateView()) {
            // Blanking the text, disabling the button and showing the spinner stop the button from
            // being pressed again until the callback restores it.
            saveButton.setText("");
            saveButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            saveButton.setAlpha(0.8f);

            // The new password is passed first and the current password second.
            AccountManager.getInstance().updatePassword(newPassword.getText().toString(), oldPassword.getText().toString(), new CallbackWithError() {
                @Override
                public void run(final boolean success, final String error) {
                    // The callback is moved to the UI thread before it touches any views, and both
                    // outcomes restore the button's label, enabled state and full opacity.
                    Utilities.runOnUIThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            saveButton.setText(R.string.save);
                            saveButton.setEnabled(true);
                            progressBar.setVisibility(View.GONE);
                            saveButton.setAlpha(1f);

                            if (!success) {
                                errorText.setText("Error changing password: " + error);
                                errorText.setVisibility(View.VISIBLE);
                            } else {
                                Utilities.hideKeyboard(oldPassword);
                                Toast.makeText(getActivity(),R.string.password_change_success,Toast.LENGTH_SHORT).show();
                                dismiss();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Checks all three fields without stopping at the first failure, so in one pass every field
     * either gets its own error or has an earlier one cleared; it returns true only if no field
     * failed.
     */
    private boolean validateInputAndUpdateView() {
        boolean validInput = true;
        if (oldPassword.getText().length() == 0) {
            oldPassword.setError("Enter current password");
            validInput = false;
        } else {
            oldPassword.setError(null);
        }

        if (newPassword.getText().length() == 0) {
            newPassword.setError("Enter a new password");
            validInput = false;
        } else if (newPassword.getText().length() < 6) {
            newPassword.setError("Must be at least 6 chars");
            validInput = false;
        } else {
            newPassword.setError(null);
        }

        if (confirmPassword.getText().length() == 0) {
            confirmPassword.setError("Retype new password");
            validInput = false;
        } else if (!confirmPassword.getText().toString().equals(newPassword.getText().toString())) {
            confirmPassword.setError("Passwords don't match");
            validInput = false;
        } else {
            confirmPassword.setError(null);
        }

        return validInput;
    }
}
