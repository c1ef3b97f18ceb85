/*
 * newInstance both builds and shows the dialog, and keeps the starting text in the arguments
 * bundle so a recreated fragment can still read it. onCreateView fills the field from that bundle
 * and wires both buttons, and onViewCreated then asks for the soft keyboard to open. Save hands
 * the text to the host activity, which must implement MessageEditDelegate or the cast throws
 * ClassCastException. Cancel just dismisses.
 */
package com.syvavia.Thread;

import android.app.DialogFragment;
import android.app.FragmentManager;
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
 * Edits the text of one of my messages and hands a non-empty result to the host activity on save.
 */
public class MessageEditDialogFragment extends DialogFragment {

	private static final String FRAG_TAG = "com.syvavia.eko.MESSAGE_EDIT_DIALOG";
	private static final String BUNDLE_EXTRA_TEXT = "com.syvavia.eko.message_text";

	public interface MessageEditDelegate {
		void messageEdit(String edited);
	}

	private EditText message;

	public static MessageEditDialogFragment newInstance(FragmentManager fm, String currentText) {
		MessageEditDialogFragment frag = new MessageEditDialogFragment();
		Bundle args = new Bundle();
		args.putString(BUNDLE_EXTRA_TEXT, currentText);
		frag.setArguments(args);
		frag.show(fm, FRAG_TAG);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// A window feature has to be requested before the dialog's content view is set, so this
		// runs first.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View v = inflater.inflate(R.layout.fragment_message_edit_dialog, container, false);

		message = (EditText) v.findViewById(R.id.message);
		message.setText(getArguments().getString(BUNDLE_EXTRA_TEXT));
		// Places the caret after the last character, for example offset 5 for "hello", so typing
		// appends.
		message.setSelection(message.length());

		v.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String edited = message.getText().toString();
				// Only the length is checked, so text made only of spaces still goes out, while an
				// empty field keeps the dialog open.
				if (edited.length() > 0) {
					Utilities.hideKeyboard(message);
					((MessageEditDelegate) getActivity()).messageEdit(edited);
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
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
}
