/*
 * Shows a dialog with the current job title filled in from the arguments and the cursor placed at
 * the end, and keeps the soft keyboard open. Save hides the keyboard, passes the text unchanged to
 * the delegate (it may be empty) and closes the dialog. Cancel closes the dialog without telling
 * the delegate.
 */
package com.syvavia.Settings;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.syvavia.eko.R;
import com.syvavia.eko.Utils.Utilities;

/**
 * Edits the text passed under BUNDLE_EXTRA_JOB_TITLE and hands the result to the delegate on save.
 */
public class ChangeJobTitleDialogFragment extends DialogFragment {

	/**
	 * The argument key for the starting text; if it is absent, getString gives null and the
	 * EditText shows nothing.
	 */
	public static final String BUNDLE_EXTRA_JOB_TITLE = "com.syvavia.eko.job_title";

	public interface ChangeJobTitleClickedListener {
		public void changeJobTitle(String title);
	}

	/**
	 * Held only in a field and not saved in the arguments, so a dialog the system recreates has no
	 * delegate until setDelegate is called again.
	 */
	private ChangeJobTitleClickedListener changeDelegate;
	private EditText jobTitle;

	public void setDelegate(ChangeJobTitleClickedListener delegate) {
		changeDelegate = delegate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// requestFeature only takes effect before the window has content, so it has to come before
		// the view is inflated and returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View v = inflater.inflate(R.layout.fragment_job_title_dialog, container, false);

		jobTitle = (EditText) v.findViewById(R.id.jobTitle);
		jobTitle.setText(getArguments().getString(BUNDLE_EXTRA_JOB_TITLE));
		// Puts the cursor at the end of the existing text so typing appends to it.
		jobTitle.setSelection(jobTitle.length());

		v.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no delegate, Save does nothing at all: the dialog stays open and the
				// keyboard stays up.
				if (changeDelegate != null) {
					Utilities.hideKeyboard(jobTitle);
					// The text is sent as typed; unlike the topic-name dialog, an empty title
					// passes.
					changeDelegate.changeJobTitle(jobTitle.getText().toString());
					dismiss();
				}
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
		// Requests the keyboard once the view exists, so the user can type straight away.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
}
