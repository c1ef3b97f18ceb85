/*
 * Loads a group's pictures from the server one page at a time, stores each record in Realm and
 * appends it to a list kept in load order. The list's length is the skip of the next request, so
 * the list must grow only through pages received here. loading allows one request at a time, and
 * noMoreOldMedia stops requests after a short page. After each page the delegate gets the query
 * state and the whole list. cleanUp drops the delegate and closes the Realm, and later replies
 * then send nothing to it.
 */
package com.syvavia.Group.Media;

import com.syvavia.App.AppManager;
import com.syvavia.App.RealmLogger;
import com.syvavia.EventBus.QueryState;
import com.syvavia.Models.Message;
import com.syvavia.Models.MessageDB;
import com.syvavia.Stream.JSONStream;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages a group's pictures from group.media, newest first. Each page is stored, and the delegate
 * gets every picture loaded so far.
 */
public class GroupMediaController {
    private static final int recordsPerPage = 30;

    public interface MediaResultDelegate {
        void reloadMediaData(List<MessageDB> data);
        void setQueryState(QueryState state);
    }

    private final String groupId;
    private final Realm realm = RealmLogger.getRealmInstance();
    private final List<MessageDB> media = new ArrayList<>();
    private MediaResultDelegate delegate;
    private boolean loading;
    private boolean noMoreOldMedia;

    public GroupMediaController(String groupId) {
        this.groupId = groupId;
    }

    public void setDelegate(MediaResultDelegate delegate) {
        this.delegate = delegate;
    }

    // Called again and again while the end of the grid shows: one page at a time, none after the last.
    public void loadMoreOldMedia() {
        if (loading || noMoreOldMedia) return;
        loading = true;
        setQueryState(QueryState.Querying);
        JSONObject options = new JSONObject();
        try {
            // The skip equals the records already held. With 60 loaded, the next request asks for
            // records 60 to 89.
            options.put("limit", recordsPerPage).put("skip", media.size());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("group.media", new Object[]{groupId, options}, new JSONStream.StandardRpcCallback() {
            @Override
            public void result(Object result) {
                loading = false;
                // loading is cleared first, so a reply dropped here (no delegate, or not an array)
                // still lets the next call request again, and noMoreOldMedia stays unchanged.
                if (delegate == null || !(result instanceof JSONArray)) return;
                final JSONArray page = (JSONArray) result;
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (int i = 0; i < page.length(); i++) {
                            media.add(Message.createOrUpdate(realm, page.optJSONObject(i)).db);
                        }
                    }
                });
                // A page shorter than 30, even an empty one, ends paging. For example, 12 records
                // stop further calls, while exactly 30 allow one more request that may come back
                // empty.
                noMoreOldMedia = page.length() < recordsPerPage;
                // NoItems takes precedence over NoMoreOldItems when nothing has been loaded at
                // all.
                setQueryState(media.isEmpty() ? QueryState.NoItems : noMoreOldMedia ? QueryState.NoMoreOldItems : QueryState.NotQuerying);
                delegate.reloadMediaData(media);
            }

            @Override
            public void error(String errorMessage) {
                loading = false;
                setQueryState(QueryState.Failed);
            }
        });
    }

    private void setQueryState(QueryState state) {
        if (delegate != null) delegate.setQueryState(state);
    }

    public void cleanUp() {
        delegate = null;
        RealmLogger.closeRealm(realm);
    }
}
