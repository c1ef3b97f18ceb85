/*
 * Finds users whose first name, last name or email begins with each word of a term, reporting
 * Realm matches at once and then the list extended by the server's "search.users" reply. The reply
 * is upserted into Realm, and dropped when a newer search or cancelSearch has come in since.
 */
package com.syvavia.Collections;

import android.util.Log;

import com.syvavia.App.AppManager;
import com.syvavia.Models.User;
import com.syvavia.Models.UserDB;
import com.syvavia.Stream.JSONStream;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UserSearchResults {

    private static final String TAG = "USER_SEARCH_RESULT";
    private volatile String lastFrameSearchTerm;
    /**
     * Reused across searches and handed to the callback itself, so the next search clears the list
     * a caller holds.
     */
    private ArrayList<UserDB> users = new ArrayList<>();
    private boolean cancelSearch = false;
    Realm realm;

    public UserSearchResults(Realm inRealm) {
        realm = inRealm;
    }

    public void cancelSearch() {
        cancelSearch = true;
    }

    public void search(final String passedSearchTerm, final UserSearchResultCallback cb) {

        cancelSearch = false;

        lastFrameSearchTerm = passedSearchTerm;

        String sanitized = passedSearchTerm.replace("'", "'");
        String[] terms = sanitized.split(" ");

        RealmQuery<UserDB> query = realm.where(UserDB.class);

        // One group per space-separated word, and the groups combine with AND, case-insensitively:
        // "ann smi" matches Ann Smith but not Ann Jones.
        for (String term : terms) {
            query.beginGroup().beginsWith("firstname", term, false).
                    or().beginsWith("lastname", term, false).
                    or().beginsWith("email", term, false).endGroup();
        }

        RealmResults<UserDB> localResults = query.findAllSorted("firstname", false);

        users.clear();
        users.addAll(localResults);

        if (lastFrameSearchTerm.equals(passedSearchTerm)) {
            cb.onResult("", users);
        }

        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("search.users", new Object[]{lastFrameSearchTerm}, new JSONStream.StandardRpcCallback() {

            @Override
            public void error(String errorMessage) {
                // An error reaches the callback with a null list, even when the search is stale or
                // cancelled.
                cb.onResult(errorMessage, null);
            }

            @Override
            public void result(Object result) {
                if (!(result instanceof JSONArray)) {
                    Log.e(TAG, "Error with type of Results: " + result.getClass().toString());
                    return;
                }

                // A newer search has replaced lastFrameSearchTerm or cancelSearch was called, so
                // the reply is neither stored nor delivered.
                if (!lastFrameSearchTerm.equals(passedSearchTerm) || cancelSearch) {
                    return;
                }

                final JSONArray resultArray = (JSONArray) result;

                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (int i = 0; i < resultArray.length(); i++) {
                            UserDB db = User.createOrUpdate(realm, resultArray.optJSONObject(i)).db;

                            // Server users not yet listed are appended after the local ones, which
                            // are sorted by first name descending, so the final list is not sorted
                            // as a whole.
                            if (!users.contains(db)) {
                                users.add(db);
                            }
                        }
                    }
                });

                cb.onResult("", users);
            }

        });
    }

    public static abstract class UserSearchResultCallback {
        public abstract void onResult(String error, List<UserDB> users);
    }

}
