/*
 * Dialog that collects a new email address and passes it to a delegate. Save first checks that the
 * field is not empty, marking it with an error if it is, and only then hides the keyboard,
 * disables the button and calls the delegate. Unlike cancel, a successful save does not dismiss
 * the dialog; nothing in this class re-enables the button or closes the dialog afterwards.
 */
package com.syvavia.Settings;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.syvavia.eko.R;
import com.syvavia.eko.Utils.Utilities;

public class ChangeEmailDialogFragment extends DialogFragment {

	private static final String TAG        = "EMAIL_FRAGMENT";
	private ChangeEmailClickedListener changeDelegate;
	private EditText email;
	/**
	 * Kept as a field so changeEmail can disable it and change its label while the save runs.
	 */
	private Button   saveButton;

	public interface ChangeEmailClickedListener {
		public void changeEmail(String email);
	}

	public void setDelegate(ChangeEmailClickedListener delegate) {
		changeDelegate = delegate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// A window feature must be requested before the dialog's content is added, so this comes
		// before inflation.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_email_dialog, container, false);

		email = (EditText) v.findViewById(R.id.email);
		saveButton   = (Button)   v.findViewById(R.id.saveButton);
		Button cancelButton = (Button)   v.findViewById(R.id.cancelButton);

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeEmail();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		return v;
	}

	/*
	 * Shows the soft keyboard once the view has been created.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Validation runs before the delegate check, so an empty field is marked even when no delegate
	 * is set; disabling the button stops repeat taps from sending the address twice.
	 */
	private void changeEmail() {
		if (validateInputAndUpdateView() && changeDelegate != null) {
			Utilities.hideKeyboard(email);
			saveButton.setEnabled(false);
			saveButton.setText("Saving...");
			changeDelegate.changeEmail(email.getText().toString());
		}
	}

	/**
	 * The only check is that the text is not empty; any non-empty string passes, and
	 * setError(null) removes an earlier error once text is entered.
	 */
	private boolean validateInputAndUpdateView() {
		boolean valid = true;
		String emailEntry = email.getText().toString();
		if (emailEntry.length() == 0) {
			valid = false;
			email.setError("Cannot be empty");
		} else {
			email.setError(null);
		}
		return valid;
	}

}
