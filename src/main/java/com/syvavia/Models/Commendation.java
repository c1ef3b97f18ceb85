/*
 * Wraps a stored CommendationDB record and keeps the local Realm store in step with the server.
 * create and createInThread send a commendation.create RPC, and queryForCommendation sends
 * commendation.get. Both feed a JSONObject reply through createOrUpdate inside a fresh Realm
 * transaction and hand the stored id to a CallbackWithErrorAndCommendationId. createOrUpdate also
 * upserts the nested users and thread message, and Message.createOrUpdate calls back into it for
 * embedded commendations. receiver and sender resolve users from the Realm the wrapper was built
 * with.
 */
package com.syvavia.Models;

import android.text.TextUtils;
import android.util.Log;

import com.syvavia.App.AppManager;
import com.syvavia.App.RealmLogger;
import com.syvavia.Stream.JSONStream;
import com.syvavia.eko.R;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;

import org.json.JSONObject;

public class Commendation {

    private static final String TAG = "Commendation";


    public CommendationDB db;
    private Realm realm;

    public Commendation(Realm realm, CommendationDB db) {
        this.db = db;
        this.realm = realm;
    }

    private final static String CARING      = "caring";
    private final static String CREATIVE    = "creative";
    private final static String COURAGEOUS  = "courageous";
    private final static String CREDIBLE    = "credible";

    /**
     * Same as createInThread with a null thread id, so no tid is sent.
     */
    public static void create(String sticker, String type, String message, String toUserId, final CallbackWithErrorAndCommendationId callback){
        createInThread(null, sticker, type, message, toUserId, callback);
    }

    public static void createInThread(
            final String threadId,
            final String sticker,
            final String type,
            final String message,
            final String toUserId,
            final CallbackWithErrorAndCommendationId callback) {

        // An empty sticker or type, or a null toUserId, only logs and returns, and the callback is
        // never run. message and threadId are optional.
        if(TextUtils.isEmpty(sticker) || TextUtils.isEmpty(type) || toUserId == null) {
            Log.e(TAG, "null params to create commendation");
            return;
        }

        String rpc = "commendation.create";

        // Optional fields are added only when present: message when it is non-empty, and tid when
        // threadId is non-null.
        JSONObject params = new JSONObject(new HashMap() {
            {
                put("toUserId", toUserId);
                put("sticker", sticker);
                put("type", type);

                if(!TextUtils.isEmpty(message)) put("message", message);
                if(threadId != null)            put("tid", threadId);
            }
        });

        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback(rpc, params, new JSONStream.StandardRpcCallback() {
            @Override
            public void error(String errorMessage) {
                if(callback != null){
                    callback.run(false, errorMessage, null);
                }
            }

            @Override
            public void result(Object result) {
                // A reply that is not a JSONObject is ignored and the callback is not run. The id
                // is read from the managed record before closeRealm, while that Realm instance is
                // still open.
                if (result instanceof JSONObject) {
                    JSONObject jsonResult = (JSONObject) result;
                    Realm realm = RealmLogger.getRealmInstance();
                    realm.beginTransaction();
                    Commendation commendation = createOrUpdate(realm, jsonResult);
                    realm.commitTransaction();
                    if(commendation != null && callback != null)
                        callback.run(true, null, commendation.db.get_id());
                    RealmLogger.closeRealm(realm);
                }
            }
        });
    }


    public static void queryForCommendation(String id, final CallbackWithErrorAndCommendationId callback){
        // An empty or null id sends nothing and never runs the callback. Otherwise the flow
        // matches createInThread, with the id as the single positional parameter.
        if(!TextUtils.isEmpty(id)) {

            String rpc = "commendation.get";
            AppManager.getInstance().stream.rpcWithParametersAndStandardCallback(rpc, new Object[]{id}, new JSONStream.StandardRpcCallback() {
                @Override
                public void error(String errorMessage) {
                    if (callback != null) {
                        callback.run(false, errorMessage, null);
                    }
                }

                @Override
                public void result(Object result) {
                    if (result instanceof JSONObject) {
                        JSONObject jsonResult = (JSONObject) result;
                        Realm realm = RealmLogger.getRealmInstance();
                        realm.beginTransaction();
                        Commendation commendation = createOrUpdate(realm, jsonResult);
                        realm.commitTransaction();
                        if(commendation != null && callback != null)
                            callback.run(true, null, commendation.db.get_id());
                        RealmLogger.closeRealm(realm);
                    }
                }
            });
        }
    }

    /**
     * Must run inside an open write transaction. A record already stored under the JSON _id is
     * kept as is and is not refreshed from the JSON; only a missing one is created from it. Nested
     * toUser, fromUser and threadMessage objects are upserted in the same transaction. The
     * returned wrapper is never null.
     */
    public static Commendation createOrUpdate(Realm realm, JSONObject cJSON) {
        CommendationDB db = realm.where(CommendationDB.class).equalTo("_id", cJSON.optString("_id")).findFirst();

        if(db == null){
            db = realm.createOrUpdateObjectFromJson(CommendationDB.class, cJSON);

        }

        JSONObject toUserJSON = cJSON.optJSONObject("toUser");
        if(toUserJSON != null)
            User.createOrUpdate(realm, toUserJSON);

        JSONObject fromUserJSON = cJSON.optJSONObject("fromUser");
        if(fromUserJSON != null)
            User.createOrUpdate(realm, fromUserJSON);

        JSONObject threadMsgJSON = cJSON.optJSONObject("threadMessage");
        if(threadMsgJSON != null)
            Message.createOrUpdate(realm, threadMsgJSON);

        return new Commendation(realm, db);
    }

    /**
     * Unrecognised types fall back to blue_caring: "credible" gives orange_credible, while "kind"
     * gives blue_caring. A null type throws, as any switch on a null String does.
     */
    public static int ColorForCommendationType(String type){
        switch (type) {
            case CREATIVE:   return R.color.teal_creative;
            case CREDIBLE:   return R.color.orange_credible;
            case COURAGEOUS: return R.color.purple_courageous;
            case CARING:     return R.color.blue_caring;
            default:         return R.color.blue_caring;
        }
    }


    public static CommendationDB findById(Realm realm, String id) {
        return realm.where(CommendationDB.class).equalTo("_id", id).findFirst();
    }

    /**
     * Returns null when the addressed user is not in the local store; sender behaves the same way
     * for the sending user.
     */
    public User receiver() {
        UserDB uDB = User.findById(realm, db.getToUserId());
        if(uDB == null) return null;
        return new User(realm, uDB);
    }

    public User sender() {
        UserDB uDB = User.findById(realm, db.getFromUserId());
        if(uDB == null) return null;
        return new User(realm, uDB);
    }

    /**
     * Returns the live query result of every record flagged unread, tied to the given Realm.
     */
    public static RealmResults<CommendationDB> unreads(Realm realm){
        return realm.where(CommendationDB.class).equalTo("unread", true).findAll();
    }

    /**
     * Receives a success flag, an error message on failure, and the stored commendation id on
     * success.
     */
    public abstract static class CallbackWithErrorAndCommendationId {
        public abstract void run(boolean success, String errorMesssage, String commendationId);
    }
}
