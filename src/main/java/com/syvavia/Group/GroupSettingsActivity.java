/*
 * Lets the user rename a group and change its cover photo. On creation the group is read from the
 * activity's Realm by the id in the launching intent, and its name and picture fill the form. Save
 * validates the name, disables the button and sends a name update; a picked image is handed to the
 * image service, whose resulting url is sent as a picture update. Each successful update writes
 * the new value into the local GroupDB row, and errors open an error dialog unless the activity is
 * stopped.
 */
package com.syvavia.Group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syvavia.App.RealmLogger;
import com.syvavia.Models.Group;
import com.syvavia.Models.GroupDB;
import com.syvavia.Stream.JSONStream;
import com.syvavia.eko.Activities.BaseActivity;
import com.syvavia.eko.Fragments.CameraGalleryDialogFragment;
import com.syvavia.eko.Fragments.ErrorDialogFragment;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.DisplayOptions;
import com.syvavia.eko.Utils.ImageService;
import com.syvavia.eko.Utils.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.realm.Realm;

import java.util.HashMap;

public class GroupSettingsActivity extends BaseActivity {
    //Tag for console logs.
    private static final String TAG = "TEAM_SETTING_ACTIVITY";

    private static final String SCREEN_LABEL = "TeamSetting";

    // Views
    private EditText name;
    private ImageView coverPhoto;
    private ProgressBar coverPhotoProgressBar;
    private Button saveButton;

    // Realm for persistent storage
    private Realm realm;

    /**
     * Id read from the intent extra; every update request and local write targets this row.
     */
    private String groupId;
    /**
     * Wrapper around the group row found at startup; it is only read in onCreate to fill the form.
     */
    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_setting);

        // The toolbar becomes the action bar with a back arrow, which onOptionsItemSelected turns
        // into back navigation.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.action_group_settings);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);

        name = (EditText) this.findViewById(R.id.teamName);
        coverPhoto = (ImageView) this.findViewById(R.id.teamCoverPhoto);
        coverPhotoProgressBar = (ProgressBar) this.findViewById(R.id.coverPhotoProgressBar);

        View coverPhotoContainer = this.findViewById(R.id.teamCoverPhotoContainer);

        coverPhotoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraGalleryDialogFragment dialogFragment = CameraGalleryDialogFragment.newInstance(null);
                dialogFragment.show(getFragmentManager(),
                        "com.syvavia.eko.CAMERA_GALLERY_DIALOG");
            }
        });

        saveButton = (Button) this.findViewById(R.id.saveButton);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveClicked();
            }
        });

        groupId = this.getIntent().getStringExtra("com.syvavia.eko.GROUP_ID");

        // This Realm instance belongs to the activity and is closed in onDestroy; the callbacks
        // below write through instances of their own.
        this.realm = RealmLogger.getRealmInstance();

        // The form is filled from the stored row, so it shows the local copy rather than a fresh
        // server read.
        group = new Group(this.realm, Group.findById(this.realm, this.groupId));

        name.setText(group.db.getName());

        setPicture(group.db.getPicture());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RealmLogger.closeRealm(realm);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent imageReturnedIntent)
    {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Cancelled or failed picks do nothing. A successful one shows the spinner and hands the
        // intent to ImageService with two callbacks: one that receives the final url, one that
        // receives a preview thumbnail.
        if (resultCode == RESULT_OK)
        {
            coverPhotoProgressBar.setVisibility(View.VISIBLE);

            ImageService.onImageResult(requestCode, resultCode, imageReturnedIntent,
                    new ImageService.FilePickerCallback() {
                        @Override
                        public void run() {
                            // A non-null url is sent as the group's new picture; a null url only
                            // shows the selection error dialog.
                            if (this.url != null) {
                                HashMap<String, String> params = new HashMap<String, String>() {{
                                    put("picture", url);
                                }};

                                GroupViewController.editGroup(groupId, params,
                                        new JSONStream.StandardRpcCallback() {
                                    @Override
                                    public void error(String error) {
                                        // Nothing is shown while the activity is stopped, since
                                        // committing a dialog fragment after its state has been
                                        // saved throws.
                                        if (!GroupSettingsActivity.this.stopped)
                                            ErrorDialogFragment.newInstance(error)
                                                    .show(GroupSettingsActivity.this.getFragmentManager(),
                                                    "com.syvavia.eko.ERROR_DIALOG");
                                    }

                                    @Override
                                    public void result(Object result) {
                                        Toast.makeText(GroupSettingsActivity.this,
                                                R.string.success_change_group_photo, Toast.LENGTH_SHORT).show();

                                        // The local row with the same _id gets the new picture url
                                        // so other screens reading GroupDB match the server. It is
                                        // written through a Realm of its own, as onDestroy may
                                        // already have closed the activity's.
                                        Realm realm = RealmLogger.getRealmInstance();
                                        realm.executeTransaction(
                                                new Realm.Transaction() {
                                                    @Override
                                                    public void execute(Realm realm) {
                                                        GroupDB groupDB = realm.where(
                                                                GroupDB.class).equalTo("_id", groupId).findFirst();
                                                        groupDB.setPicture(url);
                                                    }
                                                });
                                        RealmLogger.closeRealm(realm);

                                    }
                                });
                            }
                            else {
                                if (!GroupSettingsActivity.this.stopped)
                                    ErrorDialogFragment.newInstance("Error selecting image, please try again.")
                                        .show(GroupSettingsActivity.this.getFragmentManager(),
                                                "com.syvavia.eko.ERROR_DIALOG");
                            }

                            // The spinner is hidden as soon as the request is sent or the pick is
                            // refused, not when the server answers.
                            coverPhotoProgressBar.setVisibility(View.GONE);
                        }
                    },
                    new ImageService.ThumbnailCallback() {
                        @Override
                        public void run() {
                            // Puts the picked image's thumbnail in the cover view; nothing here
                            // depends on how the upload turns out.
                            coverPhoto.setImageBitmap(this.thumbnail);
                        }
                    },
                    this, null);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Hides the keyboard each time the screen returns to the front, using whichever view holds
        // focus.
        Utilities.hideKeyboard(getCurrentFocus());
    }


    /**
     * Sends only the name field to group.update. Both outcomes re-enable the save button through
     * runOnUiThread, which posts the work when called off the UI thread. An error also shows a
     * dialog; a success shows a toast and renames the local GroupDB row.
     */
    private void updateGroupName(final String name) {
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("name", name);
        }};

        GroupViewController.editGroup(groupId, params, new JSONStream.StandardRpcCallback() {
            @Override
            public void error(String error) {
                if (!GroupSettingsActivity.this.stopped)
                    ErrorDialogFragment.newInstance(error)
                        .show(GroupSettingsActivity.this.getFragmentManager(),
                                "com.syvavia.eko.ERROR_DIALOG");

                GroupSettingsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GroupSettingsActivity.this.enableSave();
                    }
                });
            }

            @Override
            public void result(Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GroupSettingsActivity.this.enableSave();
                    }
                });

                Toast.makeText(GroupSettingsActivity.this,
                        R.string.success_change_group_name, Toast.LENGTH_SHORT).show();

                // A Realm of its own, as onDestroy may already have closed the activity's.
                Realm realm = RealmLogger.getRealmInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        GroupDB groupDB = realm.where(GroupDB.class).equalTo("_id",
                                groupId).findFirst();
                        groupDB.setName(name);
                    }
                });
                RealmLogger.closeRealm(realm);
            }
        });
    }

    private void saveClicked() {
        //This validates the fields and puts error messages in them on fail.
        if (validateFieldsAndUpdateView()) {
            //Change button state and let it know we're saving.
            saveButton.setEnabled(false);
            // The button is styled as busy with white text, a Saving... label and 80% opacity;
            // enableSave restores the label and full opacity once either update callback runs.
            saveButton.setTextColor(getResources().getColor(R.color.White));
            saveButton.setText("Saving...");
            saveButton.setAlpha(0.8f);

            //Send the new name and wait for the callbacks.
            this.updateGroupName(name.getText().toString());

            //Unfocus the EditText.
            name.clearFocus();
        }
    }

    /**
     * Called from both name-update callbacks; it leaves the text color as saveClicked set it.
     */
    public void enableSave() {
        saveButton.setEnabled(true);
        saveButton.setAlpha(1.0f);
        saveButton.setText("Save");
    }

    private void setPicture(String url) {
        if (TextUtils.isEmpty(url)) {
            coverPhoto.setImageResource(R.drawable.default_team_cover);
        }
        else {
            // Starts from the shared cover options but forces a download and turns off memory and
            // disk caching, so the picture is fetched again rather than taken from a cache;
            // corners are rounded with a 10 pixel radius and no margin.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cloneFrom(DisplayOptions.coverPhotoOptions())
                    .forceDownload(true)
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .displayer(new RoundedBitmapDisplayer(10, 0))
                    .build();

            ImageLoader.getInstance().displayImage(url, this.coverPhoto, options);
        }
    }

    /**
     * Only an empty name fails; text made of spaces, such as two blanks, has length 2 and passes.
     * On failure the error message is set on the name field itself.
     */
    private boolean validateFieldsAndUpdateView() {
        boolean isValid = true;

        if (name.getText().length() == 0) {
            isValid = false;
            name.setError(this.getString(R.string.empty_error));
        }

        return isValid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The toolbar's home arrow behaves like the back button; other items go to the
                // base class.
                this.onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
