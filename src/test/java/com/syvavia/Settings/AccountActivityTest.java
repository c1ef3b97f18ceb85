/*
 * Tests the account settings screen against the test server. The setup starts the server, signs up
 * Dee while keeping the email, and opens AccountActivity. fillDialog taps a row, finds the dialog
 * fragment by its tag, types values into its fields and taps Save. It returns only once the
 * fragment is gone. The tests then check the screen, the server's copy of the user, or a fresh
 * sign-in.
 */
package com.syvavia.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvavia.App.AccountManager;
import com.syvavia.App.RealmLogger;
import com.syvavia.Models.Account;
import com.syvavia.TestServer;
import com.syvavia.eko.R;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
    private String email;
    private AccountActivity activity;

    @Before
    public void openMyAccount() {
        TestServer.start();
        email = TestServer.signUp("Dee");
        activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    /** Taps the row, fills the dialog's fields in order and taps Save; waits until it closes. */
    private void fillDialog(int row, String tag, int[] fields, String... values) {
        activity.findViewById(row).performClick();
        // Idling commits the fragment transaction. Without it findFragmentByTag could return null
        // and the cast would fail.
        ShadowLooper.idleMainLooper();
        View dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getView();
        // One value is read per field, so values must have at least as many entries as fields.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        dialog.findViewById(R.id.saveButton).performClick();
        // The dialog removes itself after saving, so waiting for its tag to vanish keeps the
        // assertions behind the save.
        TestServer.waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) == null);
    }

    // J17: the new name is kept by the server and shown on the screen
    @Test
    public void changeName() {
        TextView name = (TextView) activity.findViewById(R.id.name);
        // The Tester surname is the one signUp gives.
        assertEquals("Dee Tester", name.getText().toString());

        fillDialog(R.id.nameContainer, "changeName", new int[]{R.id.firstName, R.id.lastName}, "Dora", "Lane");
        assertEquals("Dora Lane", name.getText().toString());

        // The realm is opened only to read the signed-in user's id and is closed before the server
        // call.
        Realm realm = RealmLogger.getRealmInstance();
        String myId = Account.getAccount(realm).db.getUser().get_id();
        RealmLogger.closeRealm(realm);
        JSONObject onServer = (JSONObject) TestServer.call("user.get", myId);
        assertEquals("Dora", onServer.optString("firstname"));
        assertEquals("Lane", onServer.optString("lastname"));
    }

    // J18: the password dialog changes the password; the next sign-in needs the new one
    @Test
    public void changePassword() {
        // The old password is secret1, the one the other tests register with, and the new one is
        // typed twice to confirm.
        fillDialog(R.id.passwordContainer, "changePwd", new int[]{R.id.oldPass, R.id.newPass, R.id.confirmPass},
                "secret1", "newsecret", "newsecret");

        TestServer.Result login = new TestServer.Result();
        AccountManager.getInstance().login(email, "newsecret", login);
        // await blocks until the login callback arrives. Success shows the server now takes the
        // new password.
        assertTrue(login.await().success);
    }
}
