/*
 * Dialog for editing the interests text, starting from the value given in its arguments. Save
 * hands the text to the delegate set through setDelegate and closes; cancel just closes. Without a
 * delegate, Save does nothing and the dialog stays open.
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

public class ChangeInterestsDialogFragment extends DialogFragment {

	/**
	 * Arguments key for the starting text; the dialog must be created with an arguments bundle,
	 * since onCreateView reads it without a null check.
	 */
	public static final String BUNDLE_EXTRA_INTERESTS = "com.syvavia.eko.interests";
	private static final String TAG = "INTERESTS_FRAGMENT";

	public interface ChangeInterestsClickedListener {
		public void changeInterests(String interests);
	}

	private ChangeInterestsClickedListener changeDelegate;
	private EditText interests;

	public void setDelegate(ChangeInterestsClickedListener delegate) {
		changeDelegate = delegate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// A window feature must be requested before the dialog's content is added, so this comes
		// before inflation.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_interests_dialog, container, false);

		interests = (EditText) v.findViewById(R.id.interests);
		interests.setText(getArguments().getString(BUNDLE_EXTRA_INTERESTS));
		// Puts the caret after the existing text so typing continues it.
		interests.setSelection(interests.length());

		Button saveButton   = (Button)   v.findViewById(R.id.saveButton);
		Button cancelButton = (Button)   v.findViewById(R.id.cancelButton);

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeInterests();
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
	 * No validation here: an empty field is passed on as an empty string, so the delegate can
	 * clear interests; the keyboard is hidden before the dialog closes.
	 */
	private void changeInterests() {
		if (changeDelegate != null) {
			Utilities.hideKeyboard(interests);
			String entry = interests.getText().toString();
			changeDelegate.changeInterests((entry.length() > 0) ? entry : "");
			dismiss();
		}
	}


}
