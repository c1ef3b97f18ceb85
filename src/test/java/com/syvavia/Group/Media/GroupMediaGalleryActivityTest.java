/*
 * Checks that the group media gallery lists a group's pictures newest first and opens a tapped one
 * in the image viewer. The test creates a group and waits for its id from the callback. It then
 * syncs two picture messages straight to the test server in the group's general discussion thread.
 * Next it opens the gallery for that group and waits for the adapter to hold both pictures.
 * Finally it taps the first cell and inspects the intent that was started.
 */
package com.syvavia.Group.Media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.syvavia.App.RealmLogger;
import com.syvavia.Group.GroupViewController;
import com.syvavia.Models.Account;
import com.syvavia.Models.Group;
import com.syvavia.Models.ObjectId;
import com.syvavia.Models.UserDB;
import com.syvavia.TestServer;
import com.syvavia.eko.Activities.ImageViewerActivity;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GroupMediaGalleryActivityTest {

    // J25: a group's photos fill the grid, newest first; a tap opens one full screen
    @Test
    public void photosGridOpensOneFullScreen() throws Exception {
        TestServer.start();
        TestServer.signUp("Pia");
        Realm realm = RealmLogger.getRealmInstance();
        // Holds the id written by the creation callback, which the later waitFor polls for.
        final String[] gid = new String[1];
        GroupViewController.createGroup(realm, "Photos", new ArrayList<UserDB>(), null, false,
                new GroupViewController.CallbackWithErrorAndGroupId() {
                    @Override
                    public void run(boolean success, String error, String groupId) {
                        gid[0] = groupId;
                    }
                });
        TestServer.waitFor(() -> gid[0] != null);
        // The pictures are posted to the general discussion thread that the new group already has,
        // so no thread needs creating.
        String tid = Group.getGeneralDiscussionThread(realm, gid[0]).get_id();
        // URL a is synced before b, so with newest first the grid puts b at position 0, which is
        // the URL the viewer must receive.
        for (String url : new String[]{"http://localhost/files/a", "http://localhost/files/b"}) {
            // The messages go straight to the server as the signed-in user, so the gallery has to
            // fetch them rather than find them already stored locally.
            TestServer.call("message.sync", new JSONObject().put("_id", new ObjectId().toString()).put("tid", tid)
                    .put("gid", gid[0]).put("uid", Account.getAccount(realm).db.getUser().get_id())
                    .put("type", "picture").put("data", url).put("ratio", 1.5).put("deleted", false));
        }

        ActivityController<GroupMediaGalleryActivity> screen = Robolectric.buildActivity(GroupMediaGalleryActivity.class,
                new Intent().putExtra("com.syvavia.eko.GROUP_ID", gid[0])).setup();
        GroupMediaGalleryActivity activity = screen.get();
        // The gallery fills its adapter asynchronously, so the click waits until both pictures are
        // present.
        TestServer.waitFor(() -> activity.adapter.getCount() == 2);
        ((GridView) activity.findViewById(android.R.id.list)).performItemClick(null, 0, 0);

        // getNextStartedActivity removes the recorded intent from the queue, so each started
        // activity is inspected once.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://localhost/files/b", viewer.getStringExtra("com.syvavia.eko.IMAGE_VIEWER_URL"));
        // The activity is taken through pause, stop and destroy before the Realm instance it may
        // be using is closed.
        screen.pause().stop().destroy();
        RealmLogger.closeRealm(realm);
    }
}
