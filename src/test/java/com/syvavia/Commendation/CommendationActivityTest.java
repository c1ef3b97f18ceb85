/*
 * Drives the commendation screen from sticker choice to send. Kim signs up and her id is kept,
 * then Lou signs up and opens the screen for Kim, picks the sticker at position 1, types a message
 * and sends. Once the screen finishes, the locally stored commendation to Kim must carry that
 * message and the current account's id as sender.
 */
package com.syvavia.Commendation;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.syvavia.App.RealmLogger;
import com.syvavia.Models.Account;
import com.syvavia.Models.CommendationDB;
import com.syvavia.TestServer;
import com.syvavia.eko.R;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommendationActivityTest {

    // J37: a sticker and a message commend the user; the server's commendation is kept and the screen closes
    @Test
    public void commendAUser() {
        TestServer.start();
        TestServer.signUp("Kim");
        Realm realm = RealmLogger.getRealmInstance();
        // Read before Lou's sign-up, so this is Kim's id.
        String kim = Account.getAccount(realm).db.getUser().get_id();
        TestServer.signUp("Lou");

        CommendationActivity activity = Robolectric.buildActivity(CommendationActivity.class,
                new Intent().putExtra("com.syvavia.eko.USER_ID", kim)).setup().get();
        GridView stickers = (GridView) activity.findViewById(R.id.gridView);
        stickers.performItemClick(null, 1, 1);
        ((EditText) activity.findViewById(R.id.editText)).setText("Thanks for the help");
        activity.findViewById(R.id.send).performClick();
        // Sending goes through the server; finishing is the sign that its reply has come back.
        TestServer.waitFor(activity::isFinishing);

        CommendationDB sent = realm.where(CommendationDB.class).equalTo("toUserId", kim).findFirst();
        assertEquals("Thanks for the help", sent.getMessage());
        // The sender must be the account signed in at send time, Lou's.
        assertEquals(Account.getAccount(realm).db.getUser().get_id(), sent.getFromUserId());
        RealmLogger.closeRealm(realm);
    }
}
