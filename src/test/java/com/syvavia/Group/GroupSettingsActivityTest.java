/*
 * Checks that renaming a group on its settings screen reaches the server and the local Realm
 * store. The test signs up a user on the test server and creates a group, waiting for the
 * asynchronous callback to hand back its id. It then builds the settings activity for that id,
 * types a new name and taps save. It waits for the success toast before reading the group back
 * from Realm.
 */
package com.syvavia.Group;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.syvavia.App.RealmLogger;
import com.syvavia.Models.Group;
import com.syvavia.Models.UserDB;
import com.syvavia.TestServer;
import com.syvavia.eko.R;

import io.realm.Realm;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupSettingsActivityTest {

    // J27: a group renamed on its settings screen is renamed on the server, then here
    @Test
    public void renameGroup() {
        TestServer.start();
        TestServer.signUp("Gil");
        Realm realm = RealmLogger.getRealmInstance();
        // A one-element array lets the anonymous callback write the group id into a local the test
        // can then poll.
        final String[] gid = new String[1];
        GroupViewController.createGroup(realm, "Old name", new ArrayList<UserDB>(), null, false,
                new GroupViewController.CallbackWithErrorAndGroupId() {
                    @Override
                    public void run(boolean success, String error, String groupId) {
                        gid[0] = groupId;
                    }
                });
        // createGroup reports through its callback, so the test polls until the id arrives; the
        // activity cannot be opened without it.
        TestServer.waitFor(() -> gid[0] != null);

        GroupSettingsActivity activity = Robolectric.buildActivity(GroupSettingsActivity.class,
                new Intent().putExtra("com.syvavia.eko.GROUP_ID", gid[0])).setup().get();
        EditText name = (EditText) activity.findViewById(R.id.teamName);
        assertEquals("Old name", name.getText().toString());
        name.setText("New name");
        activity.findViewById(R.id.saveButton).performClick();
        // The success toast marks the end of the save; reading Realm before it appears would race
        // the server round trip.
        TestServer.waitFor(() -> activity.getString(R.string.success_change_group_name).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("New name", Group.findById(realm, gid[0]).getName());
        RealmLogger.closeRealm(realm);
    }
}
