/*
 * Wraps a stored MessageDB, upserts messages from server JSON and pushes local messages back with
 * a message.sync RPC. createOrUpdate writes the message plus its embedded user and commendation.
 * getType turns the stored type string into a MESSAGE_TYPE code, which getCommendation and sync
 * then branch on. Every lookup and transaction in an instance uses the Realm passed at
 * construction, so the wrapper works only while that Realm is open.
 */
package com.syvavia.Models;

import com.syvavia.App.AppManager;
import com.syvavia.EventBus.AuthState;
import com.syvavia.Sticker.StickerManager;
import com.syvavia.Stream.JSONStream;
import com.syvavia.eko.Utils.CallbackWithError;

import io.realm.Realm;

import java.util.HashMap;

import org.json.JSONObject;

public class Message {

    private static String TAG = "USER_MODEL";
    public MessageDB db;
    private Realm realm;

    public static final int MESSAGE_TYPE_TEXT = 0;
    public static final int MESSAGE_TYPE_IMAGE = 1;
    public static final int MESSAGE_TYPE_ACK = 2;
    public static final int MESSAGE_TYPE_STICKER = 3;
    public static final int MESSAGE_TYPE_COMMENDATION = 4;

    public static final int MESSAGE_ORIGIN_MINE = 0;
    public static final int MESSAGE_ORIGIN_SOMEONE_ELSE = 1;

    private static final String TEXT = "text";
    private static final String PICTURE = "picture";
    private static final String ACK = "ack";
    private static final String STICKER = "sticker";
    private static final String COMMENDATION = "commendation";
    private static final String CREATED = "created";


    public static MessageDB findById(Realm realm, String _id){
        return realm.where(MessageDB.class).equalTo("_id", _id).findFirst();
    }


    public Message(Realm realm, MessageDB db) {
        this.db = db;
        this.realm = realm;
    }

    /**
     * Needs an open write transaction. A message not yet stored is created from the JSON, and a
     * stored one is refreshed through update. The nested user and commendation are upserted too,
     * and Commendation.createOrUpdate may in turn upsert a nested threadMessage.
     */
    public static Message createOrUpdate(Realm realm, JSONObject messageJson) {
        MessageDB db = realm.where(MessageDB.class).equalTo("_id", messageJson.optString("_id")).findFirst();
        MessageDB result;
        if(db == null) {
            result = realm.createObjectFromJson(MessageDB.class, messageJson);
        } else {
            update(db, messageJson);
            result = db;
        }

        JSONObject user = messageJson.optJSONObject("user");
        if(user != null)
            User.createOrUpdate(realm, user);

        JSONObject commendationJSON = messageJson.optJSONObject("commendation");
        if(commendationJSON != null)
            Commendation.createOrUpdate(realm, commendationJSON);

        return new Message(realm, result);
    }

    /**
     * Overwrites a fixed set of fields. Missing keys reset strings to empty, numbers to 0, ratio
     * to NaN and deleted to false. The type field is not in this set, so a stored message keeps
     * its type.
     */
    private static void update(MessageDB db, JSONObject json) {
        db.setData    (json.optString ("data"));
        db.setUid     (json.optString ("uid"));
        db.setGid     (json.optString ("gid"));
        db.setTid     (json.optString ("tid"));
        db.setLastEdited (json.optLong("lastEdited"));
        db.setCreated (json.optLong("created"));
        db.setThreadSegment (json.optLong("threadSegment"));
        db.setRatio (json.optDouble("ratio"));
        db.setDeleted (json.optBoolean("deleted"));
    }

    /**
     * Both sticker getters treat data as the sticker path and read StickerManager's entry for that
     * path.
     */
    public double getStickerSize() {
        return StickerManager.getInstance().getStickerDataForPath(db.getData()).size;
    }

    public double getStickerRatio() {
        return StickerManager.getInstance().getStickerDataForPath(db.getData()).ratio;
    }

    /**
     * A null type, or any string not listed here, falls back to MESSAGE_TYPE_TEXT. For example,
     * "ack" gives 2 and "video" gives 0.
     */
    public int getType(){
        int type = MESSAGE_TYPE_TEXT;

        if(db.getType() == null || db.getType().equals(TEXT)){
            type = MESSAGE_TYPE_TEXT;
        } else if (db.getType() != null && db.getType().equals(PICTURE)) {
            type = MESSAGE_TYPE_IMAGE;
        } else if (db.getType() != null && db.getType().equals(ACK)) {
            type = MESSAGE_TYPE_ACK;
        } else if (db.getType() != null && db.getType().equals(COMMENDATION)) {
            type = MESSAGE_TYPE_COMMENDATION;
        } else if (db.getType() != null && db.getType().equals(STICKER)) {
            type = MESSAGE_TYPE_STICKER;
        }

        return type;
    }


    /**
     * When no stored user matches uid, the returned User wraps a null record; isMine calls isSelf
     * on this result.
     */
    public User getUser() {
        UserDB userDB = realm.where(UserDB.class).equalTo("_id", db.getUid()).findFirst();
        return new User(realm, userDB);
    }


    public Thread getThread() {
        ThreadDB threadDb = realm.where(ThreadDB.class).equalTo("_id", db.getTid()).findFirst();
        return new Thread(realm, threadDb);
    }

    /**
     * Per-instance flag that stops getCommendation from starting a second commendation.get while
     * one is pending. It is cleared only on failure, so a failed fetch is retried on the next
     * call.
     */
    private boolean commendationQueried;
    /**
     * For commendation messages, data holds the commendation id. If that record is not stored, the
     * first call starts a fetch and returns null. Later calls return null until the reply is
     * stored, and then return a wrapper. Any other message type gives null.
     */
    public Commendation getCommendation(){

        if(getType() == MESSAGE_TYPE_COMMENDATION) {
            CommendationDB commendationDB = Commendation.findById(realm, db.getData());
            if (commendationDB == null && !commendationQueried) {
                commendationQueried = true;
                Commendation.queryForCommendation(db.getData(), new Commendation.CallbackWithErrorAndCommendationId() {
                    @Override
                    public void run(boolean success, String errorMesssage, String commendationId) {
                        if (!success) {
                            commendationQueried = false;
                        }
                    }
                });
            } else if (commendationDB != null) {
                return new Commendation(realm, Commendation.findById(realm, db.getData()));
            }
        }

        return null;
    }

    public boolean isMine() {
        return getUser().isSelf();
    }

    /**
     * Needs an open write transaction. For example, created 200 against a thread lastActivity of
     * 150 raises it to 200 and carries on upward through Thread.updateParentLastActivity. Created
     * 100 changes nothing, and a missing thread stops at once.
     */
    public void updateParentLastActivity() {
        ThreadDB tDB = Thread.findById(realm, db.getTid());
        if(tDB == null) return;
        if(db.getCreated() > tDB.getLastActivity()){
            tDB.setLastActivity(db.getCreated());
            Thread thread = new Thread(realm, tDB);
            thread.updateParentLastActivity();
        }
    }

    private double size = 1.0;


    /**
     * Sends the stored fields. On a JSONObject reply it upserts the server copy and sets syncState
     * to 0; on error it sets syncState to 3. In both paths a syncState of 1 is left as is. When
     * the auth state is AuthStateNone, replies are dropped and the callback is never run.
     */
    public void sync(final CallbackWithError callback){

        final JSONObject messageToSendHash = new JSONObject(new HashMap() {{
            put ("_id",     db.get_id());
            put ("tid",     db.getTid());
            put ("gid",     db.getGid());
            put ("uid",     db.getUid());
            put ("data",    db.getData());

            // getType always returns one of the five codes below, so exactly one type string is
            // sent. ratio is added only for pictures.
            if(getType() == Message.MESSAGE_TYPE_TEXT) {
                put("type", Message.TEXT);
            }
            if(getType() == Message.MESSAGE_TYPE_IMAGE) {
                put("type", Message.PICTURE);
                put("ratio", db.getRatio());
            }
            if(getType() == Message.MESSAGE_TYPE_STICKER) {
                put("type", Message.STICKER);
            }
            if(getType() == Message.MESSAGE_TYPE_ACK) {
                put("type", Message.ACK);
            }
            if(getType() == Message.MESSAGE_TYPE_COMMENDATION){
                put("type", Message.COMMENDATION);
            }
            put("deleted", db.isDeleted());
        }});

        AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("message.sync", messageToSendHash, new JSONStream.StandardRpcCallback() {
            @Override
            public void error(String errorMessage) {
                if(AppManager.getInstance().getAuthState() != AuthState.AuthStateNone) {
                    if(db.getSyncState() != 1) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                db.setSyncState(3);
                            }
                        });
                    }
                    if (callback != null)
                        callback.run(false, errorMessage);
                }
            }

            @Override
            public void result(Object result) {
                if(AppManager.getInstance().getAuthState() != AuthState.AuthStateNone) {
                    if(result instanceof JSONObject){
                        final JSONObject resultObject = (JSONObject)result;
                        // The callback runs only after this transaction has finished, and a reply
                        // that is not a JSONObject never reaches it.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                Message.createOrUpdate(realm, resultObject);
                                if(db.getSyncState() != 1)
                                    db.setSyncState(0);
                            }
                        });
                        if (callback != null)
                            callback.run(true, null);
                    }
                }
            }
        });
    }
}
