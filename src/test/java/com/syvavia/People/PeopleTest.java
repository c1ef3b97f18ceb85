package com.syvavia.People;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvavia.App.RealmLogger;
import com.syvavia.Collections.UserSearchResults;
import com.syvavia.Models.Account;
import com.syvavia.Models.User;
import com.syvavia.Models.UserDB;
import com.syvavia.TestServer;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    // J11, J12: people search joins stored and server users; a found user is made a favourite and back
    @Test
    public void searchThenFavourite() {
        TestServer.start();
        Realm realm = RealmLogger.getRealmInstance();
        String prefix = "Q" + System.nanoTime();
        TestServer.signUp(prefix + "b");
        final String zedId = Account.getAccount(realm).db.getUser().get_id();
        TestServer.signUp(prefix + "a");
        // the first user is known to the server only; the signed-in one is stored here too
        realm.executeTransaction(r -> User.findById(r, zedId).removeFromRealm());

        final List<List<UserDB>> answers = new ArrayList<>();
        new UserSearchResults(realm).search(prefix.toLowerCase(), new UserSearchResults.UserSearchResultCallback() {
            @Override
            public void onResult(String error, List<UserDB> users) {
                answers.add(new ArrayList<>(users));
            }
        });
        TestServer.waitFor(() -> answers.size() == 2);
        assertEquals(1, answers.get(0).size());
        assertEquals(2, answers.get(1).size());
        assertEquals(prefix + "a", answers.get(1).get(0).getFirstname());
        UserDB found = answers.get(1).get(1);
        assertEquals(zedId, found.get_id());

        TestServer.Result added = new TestServer.Result();
        ContactsManager.toggleContact(found.get_id(), added);
        assertTrue(added.await().success);
        assertTrue(new User(realm, found).isContact());
        assertEquals(1, Account.getAccount(realm).db.getContacts().size());

        TestServer.Result removed = new TestServer.Result();
        ContactsManager.toggleContact(found.get_id(), removed);
        assertTrue(removed.await().success);
        assertFalse(new User(realm, found).isContact());
        RealmLogger.closeRealm(realm);
    }
}
