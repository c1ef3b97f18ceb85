/*
 * Shows a dialog with the topic name from the arguments filled in, the cursor at the end and the
 * keyboard open. Save passes a non-empty name to the delegate, hides the keyboard and closes the
 * dialog. With an empty name or no delegate, Save does nothing. Cancel just closes the dialog.
 */
package com.syvavia.Thread;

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
 * Edits the topic name passed under BUNDLE_EXTRA_THREAD_NAME and hands a non-empty result to the
 * delegate on save.
 */
public class ChangeThreadNameDialogFragment extends DialogFragment {

	/**
	 * The argument key for the starting name; if it is absent, the field starts empty.
	 */
	public static final String BUNDLE_EXTRA_THREAD_NAME = "com.syvavia.eko.threadName";

	public interface ChangeThreadNameClickedListener {
		void changeName(String name);
	}

	/**
	 * Kept only in a field, so a dialog the system recreates has no delegate until setDelegate is
	 * called again.
	 */
	private ChangeThreadNameClickedListener changeDelegate;
	private EditText threadName;

	public void setDelegate(ChangeThreadNameClickedListener delegate) {
		changeDelegate = delegate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Must be called before the view is created, because the window accepts features only
		// before it has content.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View v = inflater.inflate(R.layout.fragment_thread_name_dialog, container, false);

		threadName = (EditText) v.findViewById(R.id.threadName);
		threadName.setText(getArguments().getString(BUNDLE_EXTRA_THREAD_NAME));
		// Moves the cursor to the end so the user can extend or erase the name right away.
		threadName.setSelection(threadName.length());

		v.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String name = threadName.getText().toString();
				// Only empty text is rejected; a name of just spaces, such as " " with length 1,
				// is passed on as it is.
				if (changeDelegate != null && name.length() > 0) {
					Utilities.hideKeyboard(threadName);
					// The delegate gets the name before the dialog is dismissed.
					changeDelegate.changeName(name);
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
		// Asks for the keyboard to be visible as soon as the dialog appears.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
}
