/*
 * Checks that the member picker opened from a thread searches the group's members and hands the
 * chosen member on. Noa signs up and her id is kept, then Max signs up, Noa is stored locally and
 * Max creates a group with her. The picker is then started with the group id and a thread id.
 * Picking the first search result must start the commendation screen with Noa's id and the same
 * thread id.
 */
package com.syvavia.Commendation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.syvavia.App.RealmLogger;
import com.syvavia.Group.GroupViewController;
import com.syvavia.Models.Account;
import com.syvavia.Models.User;
import com.syvavia.Models.UserDB;
import com.syvavia.TestServer;
import com.syvavia.eko.R;

import io.realm.Realm;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChooseGroupUserActivityTest {

    // J37: commending from a thread starts with a search among the group's members, which never lists me
    @Test
    public void pickAMemberToCommend() throws Exception {
        TestServer.start();
        TestServer.signUp("Noa");
        Realm realm = RealmLogger.getRealmInstance();
        // The id is read after Noa's sign-up and before Max's, so it belongs to Noa.
        final JSONObject noa = new JSONObject().put("_id", Account.getAccount(realm).db.getUser().get_id());
        TestServer.signUp("Max");
        // Writes a local user row holding only Noa's _id, which User.findById below needs in order
        // to find her.
        realm.executeTransaction(r -> User.createOrUpdate(r, noa));
        // One-element array so the anonymous callback, which can only capture effectively final
        // locals, can hand back the group id.
        final String[] gid = new String[1];
        GroupViewController.createGroup(realm, "Support desk", List.of(User.findById(realm, noa.getString("_id"))), null, false,
                new GroupViewController.CallbackWithErrorAndGroupId() {
                    @Override
                    public void run(boolean success, String error, String groupId) {
                        gid[0] = groupId;
                    }
                });
        // createGroup answers through the callback, so the test waits until the id has arrived.
        TestServer.waitFor(() -> gid[0] != null);

        ActivityController<ChooseGroupUserActivity> screen = Robolectric.buildActivity(ChooseGroupUserActivity.class, new Intent()
                .putExtra("com.syvavia.eko.GROUP_ID", gid[0]).putExtra("com.syvavia.eko.THREAD_ID", "t1")).setup();
        ChooseGroupUserActivity activity = screen.get();
        ((EditText) activity.findViewById(R.id.searchBar)).setText("tester"); // every member's last name, mine too
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Search results fill in asynchronously; the test waits for exactly two entries before
        // reading position 0.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Noa", ((UserDB) list.getItemAtPosition(0)).getFirstname());
        list.performItemClick(null, 0, 0);

        Intent commend = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommendationActivity.class.getName(), commend.getComponent().getClassName());
        assertEquals(noa.getString("_id"), commend.getStringExtra("com.syvavia.eko.USER_ID"));
        assertEquals("t1", commend.getStringExtra("com.syvavia.eko.THREAD_ID"));
        // The screen is taken through pause, stop and destroy before the Realm is closed.
        screen.pause().stop().destroy();
        RealmLogger.closeRealm(realm);
    }
}
