/*
 * Shows the signed-in user's first and last name for editing and saves them itself through
 * AccountManager. onCreateView opens a Realm only long enough to copy the stored names into the
 * fields. changeName requires a first name, disables Save while the update request runs, and
 * switches to the UI thread for the reply. On failure the error is shown on the first-name field
 * and the dialog stays open; on success the keyboard is hidden, the delegate is told, and the
 * dialog closes.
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

import com.syvavia.App.AccountManager;
import com.syvavia.App.RealmLogger;
import com.syvavia.Models.Account;
import com.syvavia.Models.UserDB;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.CallbackWithError;
import com.syvavia.eko.Utils.Utilities;

import java.util.HashMap;

import io.realm.Realm;

/**
 * Edits the signed-in user's first and last name and sends them to the server itself; the
 * delegate is told only once the server has taken them. A failure stays on screen for a retry.
 */
public class ChangeNameDialogFragment extends DialogFragment {

	public interface NameChangedListener {
		public void nameChanged();
	}

	/**
	 * Optional; a null delegate still lets the save go through, it just goes unreported.
	 */
	private NameChangedListener delegate;
	private EditText firstName;
	private EditText lastName;
	private Button saveButton;

	public void setDelegate(NameChangedListener delegate) {
		this.delegate = delegate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Must run before the content view is set, because the window takes feature requests only
		// until then.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View v = inflater.inflate(R.layout.fragment_name_dialog, container, false);
		firstName = (EditText) v.findViewById(R.id.firstName);
		lastName = (EditText) v.findViewById(R.id.lastName);

		// The Realm is opened just to read the names, and closed again at 603, after the text
		// fields already hold the copied strings.
		Realm realm = RealmLogger.getRealmInstance();
		Account account = Account.getAccount(realm);
		// With no account or no user, both fields start empty.
		UserDB me = account == null ? null : account.db.getUser();
		if (me != null) {
			firstName.setText(me.getFirstname());
			lastName.setText(me.getLastname());
		}
		RealmLogger.closeRealm(realm);
		// Only the first-name field gets its cursor moved to the end, because that field is the
		// one that takes focus.
		firstName.setSelection(firstName.length());

		saveButton = (Button) v.findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeName();
			}
		});

		v.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	private void changeName() {
		// Only the first name is required; an empty last name is sent as "".
		if (firstName.length() == 0) {
			firstName.setError(getString(R.string.empty_error));
			return;
		}
		HashMap<String, String> fields = new HashMap<String, String>();
		// The keys "firstname" and "lastname" are the ones updateUserWithJSON sends, so they must
		// match what the server expects.
		fields.put("firstname", firstName.getText().toString());
		fields.put("lastname", lastName.getText().toString());

		// Disabled while the request runs, so a second tap can't send a second update.
		saveButton.setEnabled(false);
		AccountManager.getInstance().updateUserWithJSON(fields, new CallbackWithError() {
			@Override
			public void run(final boolean success, final String error) {
				// The callback is not assumed to arrive on the main thread, so the view changes
				// are posted to the UI thread.
				Utilities.runOnUIThread(getActivity(), new Runnable() {
					@Override
					public void run() {
						// Save is re-enabled on both outcomes, so after a failure the user can
						// simply tap it again.
						saveButton.setEnabled(true);
						if (!success) {
							// The server's error text is shown on the first-name field even when
							// it concerns the last name.
							firstName.setError(error);
						} else {
							Utilities.hideKeyboard(firstName);
							// The delegate is told only after a success, before the dialog closes.
							if (delegate != null) {
								delegate.nameChanged();
							}
							dismiss();
						}
					}
				});
			}
		});
	}
}
