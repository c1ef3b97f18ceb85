/*
 * Lets the user write a commendation for the user named by the USER_ID extra: pick one sticker
 * from the grid, type a message, then send. Send is enabled only while a sticker is chosen and the
 * trimmed message is non-empty. The text watcher and the grid click listener both update the
 * enableSend flag and the button together. Sending calls Commendation.createInThread when a
 * THREAD_ID extra is present and Commendation.create otherwise, and hides the button behind a
 * spinner until the callback reports. On success it sends an analytics event and closes the
 * screen; on failure it shows an error dialog and brings the button back.
 */
package com.syvavia.Commendation;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvavia.App.Analytics;
import com.syvavia.App.RealmLogger;
import com.syvavia.Models.Commendation;
import com.syvavia.Models.User;
import com.syvavia.eko.Activities.BaseActivity;
import com.syvavia.eko.Fragments.ErrorDialogFragment;
import com.syvavia.eko.R;

import io.realm.Realm;

public class CommendationActivity extends BaseActivity {
    private static final String TAG = CommendationActivity.class.getSimpleName();

    Realm realm;
    GridView gridView;
    EditText editText;
    TextView send;
    ProgressBar progressBar;

    CommendStickerGridViewAdapter adapter;
    CommendSticker commendSticker;

    /**
     * Mirrors the send button's enabled state, so the text watcher calls enableSend only when that
     * state flips.
     */
    private boolean enableSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commendation);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        send = (TextView) findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create();
            }
        });

        realm = RealmLogger.getRealmInstance();

        final TextView name = (TextView) findViewById(R.id.name);
        // The receiver is looked up once, only to display their full name.
        User receiver = new User(realm, User.findById(realm, getIntent().getStringExtra("com.syvavia.eko.USER_ID")));
        name.setText(receiver.fullName());

        gridView = (GridView) findViewById(R.id.gridView);

        editText = (EditText) findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = s.toString().trim();
                boolean emptyInput = input.length() == 0;

                // Emptying the field disables send; text made only of spaces counts as empty after
                // the trim.
                if (enableSend && emptyInput) {
                    enableSend = false;
                    enableSend(enableSend);
                }
                // Typing into an empty field enables send only if a sticker is already picked. For
                // example, with no sticker chosen, typing "hi" leaves send disabled and this check
                // repeats on every keystroke.
                if (!enableSend && !emptyInput) {
                    enableSend = commendSticker != null;
                    enableSend(enableSend);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        adapter = new CommendStickerGridViewAdapter(this);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Once a sticker is picked the sticker condition holds, so only the message
                // decides. Here the flag is set directly on every pick, not only when it flips.
                commendSticker = (CommendSticker) parent.getItemAtPosition(position);
                enableSend = editText.getText().toString().trim().length() != 0;
                enableSend(enableSend);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sizes cells once the grid has been laid out
        gridView.post(new Runnable() {
            @Override
            public void run() {
                // Each cell gets half the grid's height; an 800 px grid, for example, gives 400 px
                // cells, so two rows fill it. notifyDataSetChanged then rebuilds the cells with
                // the new height.
                adapter.setCellHeight(gridView.getHeight() / 2);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RealmLogger.closeRealm(realm);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                returnValue = true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * Sets gray text and disables the button, or sets the primary color and enables it. The
     * enableSend flag is left untouched, so callers must keep the two in step.
     */
    public void enableSend(boolean enable) {
        send.setTextColor(getResources().getColor(enable ? R.color.AppPrimaryColor : R.color.gray_medium_time_stamp));
        send.setEnabled(enable);
    }

    private void create() {
        // The button is disabled and hidden before the request, so a second tap can't send again
        // while the first is waiting.
        send.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        send.setVisibility(View.GONE);

        String threadId = getIntent().getStringExtra("com.syvavia.eko.THREAD_ID");
        if (threadId != null) {
            // The message is sent exactly as typed, without the trim, which is used only to gate
            // the button.
            Commendation.createInThread(threadId, commendSticker.stickerPath, commendSticker.type, editText.getText().toString(), getIntent().getStringExtra("com.syvavia.eko.USER_ID"), new Commendation.CallbackWithErrorAndCommendationId() {
                @Override
                public void run(boolean success, String errorMessage, String commendationId) {
                    progressBar.setVisibility(View.GONE);
                    // On failure, the dialog and the restored button appear only while stopped is
                    // false; otherwise only the spinner is hidden and the button stays gone.
                    if (!success && !stopped) {
                        ErrorDialogFragment.newInstance(errorMessage).show(getFragmentManager(), "com.syvavia.eko.ERROR_DIALOG");

                        send.setVisibility(View.VISIBLE);
                        send.setEnabled(true);
                    }
                    if (success) {
                        Analytics.getInstance().sendEvent(getString(R.string.commendation_sent));
                        finish();
                    }

                }
            });
        } else {
            // Follows the same flow as the thread branch, but the commendation is created without
            // a thread id.
            Commendation.create(commendSticker.stickerPath, commendSticker.type, editText.getText().toString(), getIntent().getStringExtra("com.syvavia.eko.USER_ID"), new Commendation.CallbackWithErrorAndCommendationId() {
                @Override
                public void run(boolean success, String errorMessage, String commendationId) {
                    progressBar.setVisibility(View.GONE);
                    if (!success && !stopped) {
                        ErrorDialogFragment.newInstance(errorMessage).show(getFragmentManager(), "com.syvavia.eko.ERROR_DIALOG");

                        send.setVisibility(View.VISIBLE);
                        send.setEnabled(true);
                    }
                    if (success) {
                        Analytics.getInstance().sendEvent(getString(R.string.commendation_sent));
                        finish();
                    }
                }
            });
        }

    }

}
