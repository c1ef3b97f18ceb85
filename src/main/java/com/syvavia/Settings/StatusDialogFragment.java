/*
 * Shows a dialog for editing a short status, typed directly or picked from a list made of the
 * resource defaults plus, when needed, the current status. The caller passes the current status in
 * the arguments under BUNDLE_EXTRA_CURRENT_STATUS and registers a listener with setDelegate. Save
 * validates the text, hands it to that listener and then dismisses the dialog. A text watcher
 * keeps a remaining-character counter and the clear icon in step with the field, and tapping a
 * list entry copies it into the field, which fires that watcher.
 */
package com.syvavia.Settings;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvavia.eko.R;

public class StatusDialogFragment extends DialogFragment  {

    public interface StatusChangedListener {
        void changeStatus(String status);
    }

    public static final String FRAG_TAG = "com.syvavia.eko.status_dialog_frag";
    public static final String BUNDLE_EXTRA_CURRENT_STATUS = "com.syvavia.eko.current_status";
    /**
     * The live counter and the validation both use this limit, so longer text can be typed but not
     * saved.
     */
    private static final int MAX_STATUS_CHAR_COUNT = 40;

    private StatusViewAdapter adapter;
    private ImageView clearStatus;
    private TextView charCount;
    private EditText currentStatus;
    private ListView listView;
    private StatusChangedListener delegate;

    public void setDelegate(StatusChangedListener delegate) {
        this.delegate = delegate;
    }

    public StatusDialogFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.fragment_status_dialog, container, false);
        currentStatus = (EditText) root.findViewById(R.id.currentStatus);
        charCount = (TextView)root.findViewById(R.id.charCount);
        listView = (ListView)root.findViewById(R.id.listView);

        // Falls back to the default_status string when the key is missing from the arguments.
        String current = getArguments().getString(BUNDLE_EXTRA_CURRENT_STATUS, getString(R.string.default_status));
        currentStatus.setText(current);
        currentStatus.setSelection(current.length());
        
        // Sets the starting counter value: a 12-character status leaves 28. The counter's color is
        // set only by the watcher, after the text first changes.
        int diff = MAX_STATUS_CHAR_COUNT - current.length();
        charCount.setText("" + diff);

        String[] defaults = this.getResources().getStringArray(R.array.StatusDefaults);
        String[] prependedAndDefaults = null;
        int selectedIdx = -1;

        for (int i = 0; i < defaults.length; i++) {
            if (defaults[i].equals(current)) {
                selectedIdx = i;
                break;
            }
        }

        // When the current status is not one of the defaults, it goes at index 0 ahead of them and
        // is selected. For example, "At the gym" with 5 defaults gives a 6-entry list with it
        // selected; otherwise the defaults are used as they are, with the matching index selected.
        if (selectedIdx == -1) {
            prependedAndDefaults = new String[defaults.length + 1];
            prependedAndDefaults[0] = current;
            for (int i = 0; i < defaults.length; i++) {
                prependedAndDefaults[i + 1] = defaults[i];
            }
            selectedIdx = 0;
        }

        adapter = new StatusViewAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, prependedAndDefaults == null ? defaults : prependedAndDefaults);
        adapter.setSelectedPosition(selectedIdx);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Setting the text fires the text watcher, which updates the counter for the
                // picked entry.
                String status = (String)listView.getItemAtPosition(pos);
                currentStatus.setText(status);
                adapter.setSelectedPosition(pos);
                adapter.notifyDataSetChanged();
            }
        });
        
        clearStatus = (ImageView)root.findViewById(R.id.clearStatus);
        clearStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentStatus.getText().clear();
            }
        });

        Button saveButton = (Button)root.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no delegate set, Save neither saves nor dismisses.
                if (delegate != null && validateInputAndUpdateView()) {
                    delegate.changeStatus(currentStatus.getText().toString());
                    dismiss();
                }
            }
        });

        Button cancelButton = (Button)root.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        currentStatus.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // A negative value means the text is over the limit: 43 characters shows -3 in the
                // danger color.
                int diff = MAX_STATUS_CHAR_COUNT - charSequence.length();
                charCount.setText("" + diff);
                charCount.setTextColor(getResources().getColor(diff >= 0 ? R.color.LightGray : R.color.EkoDanger));
            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearStatus.setVisibility(editable.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Rejects an empty status and one longer than MAX_STATUS_CHAR_COUNT; the two cases cannot both
     * hold, so at most one error is set.
     */
    private boolean validateInputAndUpdateView() {
        boolean validInput = true;

        if (currentStatus.length() == 0) {
            validInput = false;
            currentStatus.setError(getString(R.string.empty_error));
        }
        if (currentStatus.length() > MAX_STATUS_CHAR_COUNT) {
            validInput = false;
            currentStatus.setError(getString(R.string.too_long));
        }

        return validInput;
    }
}
