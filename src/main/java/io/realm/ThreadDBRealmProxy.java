/*
 * Maps ThreadDB objects onto rows of the class_ThreadDB table: each getter and setter reads or
 * writes one column of this proxy's row through a static column index. initTable creates the
 * ten-column table when it is absent, and validateTable checks an existing table's columns, types
 * and _id search index before filling those static indices, so it has to run before any accessor
 * is used. The static helpers build managed objects from a JSONObject, from a streaming
 * JsonReader, or by copying another ThreadDB field by field, and each begins with
 * realm.createObject. Equality and hashing rest on the realm path, table name and row index, not
 * on the stored values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.syvavia.Models.ThreadDB;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreadDBRealmProxy extends ThreadDB
    implements RealmObjectProxy {

    /**
     * Column names in the order initTable adds them. validateTable walks this list to find each
     * column, and the list is wrapped as unmodifiable so callers of getFieldNames cannot change
     * it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("_id");
        fieldNames.add("uid");
        fieldNames.add("gid");
        fieldNames.add("name");
        fieldNames.add("type");
        fieldNames.add("unreadCount");
        fieldNames.add("openCount");
        fieldNames.add("readByCount");
        fieldNames.add("lastActivity");
        fieldNames.add("syncState");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Map from field name to column index. It stays null until validateTable runs, and
     * getColumnIndices hands out this same map.
     */
    private static Map<String, Long> columnIndices;
    /**
     * Column positions for each field, shared by every proxy instance and written only by
     * validateTable. Until then each one holds 0, which would send every accessor to the first
     * column.
     */
    private static long INDEX__ID;
    private static long INDEX_UID;
    private static long INDEX_GID;
    private static long INDEX_NAME;
    private static long INDEX_TYPE;
    private static long INDEX_UNREADCOUNT;
    private static long INDEX_OPENCOUNT;
    private static long INDEX_READBYCOUNT;
    private static long INDEX_LASTACTIVITY;
    private static long INDEX_SYNCSTATE;

    /**
     * Each accessor first checks that the owning realm is still usable, then reads or writes this
     * proxy's row at the column position that validateTable found.
     */
    public String get_id() {
        this.realm.checkIfValid();
        return this.row.getString(INDEX__ID);
    }

    public void set_id(String value) {
        this.realm.checkIfValid();
        this.row.setString(INDEX__ID, value);
    }

    public String getUid() {
        this.realm.checkIfValid();
        return this.row.getString(INDEX_UID);
    }

    public void setUid(String value) {
        this.realm.checkIfValid();
        this.row.setString(INDEX_UID, value);
    }

    public String getGid() {
        this.realm.checkIfValid();
        return this.row.getString(INDEX_GID);
    }

    public void setGid(String value) {
        this.realm.checkIfValid();
        this.row.setString(INDEX_GID, value);
    }

    public String getName() {
        this.realm.checkIfValid();
        return this.row.getString(INDEX_NAME);
    }

    public void setName(String value) {
        this.realm.checkIfValid();
        this.row.setString(INDEX_NAME, value);
    }

    public String getType() {
        this.realm.checkIfValid();
        return this.row.getString(INDEX_TYPE);
    }

    public void setType(String value) {
        this.realm.checkIfValid();
        this.row.setString(INDEX_TYPE, value);
    }

    /**
     * The column holds a 64-bit integer that is narrowed to int on read, so a stored number
     * outside the int range comes back with its upper 32 bits dropped.
     */
    public int getUnreadCount() {
        this.realm.checkIfValid();
        return (int) this.row.getLong(INDEX_UNREADCOUNT);
    }

    /**
     * The int widens to long for storage, so any int value round-trips unchanged through
     * getUnreadCount.
     */
    public void setUnreadCount(int value) {
        this.realm.checkIfValid();
        this.row.setLong(INDEX_UNREADCOUNT, value);
    }

    public int getOpenCount() {
        this.realm.checkIfValid();
        return (int) this.row.getLong(INDEX_OPENCOUNT);
    }

    public void setOpenCount(int value) {
        this.realm.checkIfValid();
        this.row.setLong(INDEX_OPENCOUNT, value);
    }

    public int getReadByCount() {
        this.realm.checkIfValid();
        return (int) this.row.getLong(INDEX_READBYCOUNT);
    }

    public void setReadByCount(int value) {
        this.realm.checkIfValid();
        this.row.setLong(INDEX_READBYCOUNT, value);
    }

    /**
     * Unlike the other integer fields, lastActivity is read and written as a full long with no
     * narrowing.
     */
    public long getLastActivity() {
        this.realm.checkIfValid();
        return this.row.getLong(INDEX_LASTACTIVITY);
    }

    public void setLastActivity(long value) {
        this.realm.checkIfValid();
        this.row.setLong(INDEX_LASTACTIVITY, value);
    }

    /**
     * Narrowed from the stored long in the same way as the count fields.
     */
    public int getSyncState() {
        this.realm.checkIfValid();
        return (int) this.row.getLong(INDEX_SYNCSTATE);
    }

    public void setSyncState(int value) {
        this.realm.checkIfValid();
        this.row.setLong(INDEX_SYNCSTATE, value);
    }


    /**
     * Returns an existing table untouched. Only a fresh table gets columns, and they are added in
     * FIELD_NAMES order so column i matches entry i of that list.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ThreadDB")) {
            Table table = transaction.getTable("class_ThreadDB");
            table.addColumn(ColumnType.STRING, "_id");
            table.addColumn(ColumnType.STRING, "uid");
            table.addColumn(ColumnType.STRING, "gid");
            table.addColumn(ColumnType.STRING, "name");
            table.addColumn(ColumnType.STRING, "type");
            table.addColumn(ColumnType.INTEGER, "unreadCount");
            table.addColumn(ColumnType.INTEGER, "openCount");
            table.addColumn(ColumnType.INTEGER, "readByCount");
            table.addColumn(ColumnType.INTEGER, "lastActivity");
            table.addColumn(ColumnType.INTEGER, "syncState");
            // _id gets a search index here, and validateTable later rejects any table whose _id
            // column lacks one.
            table.addSearchIndex(table.getColumnIndex("_id"));
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_ThreadDB");
    }

    /**
     * Throws RealmMigrationNeededException at the first mismatch and reports the realm path. On
     * success, columnIndices and every INDEX_ field hold this table's positions.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ThreadDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The ThreadDB class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_ThreadDB");
        // Exactly ten columns are required, so an extra column fails just as a missing one does.
        if (table.getColumnCount() != 10) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 10 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Builds a name-to-type map over positions 0 to 9, which the count check above guarantees
        // exist.
        for (long i = 0; i < 10; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            // getColumnIndex returns -1 for an absent name. The first such field aborts the method
            // before any INDEX_ value is reassigned.
            long index = table.getColumnIndex(fieldName);
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type ThreadDB");
            }
            columnIndices.put(fieldName, index);
        }

        // The indices are stored before the type checks below, so a later type failure still
        // leaves these fields pointing at the current table.
        INDEX__ID = table.getColumnIndex("_id");
        INDEX_UID = table.getColumnIndex("uid");
        INDEX_GID = table.getColumnIndex("gid");
        INDEX_NAME = table.getColumnIndex("name");
        INDEX_TYPE = table.getColumnIndex("type");
        INDEX_UNREADCOUNT = table.getColumnIndex("unreadCount");
        INDEX_OPENCOUNT = table.getColumnIndex("openCount");
        INDEX_READBYCOUNT = table.getColumnIndex("readByCount");
        INDEX_LASTACTIVITY = table.getColumnIndex("lastActivity");
        INDEX_SYNCSTATE = table.getColumnIndex("syncState");

        // Every field needs its column present with a matching type: string for _id, uid, gid,
        // name and type, and integer for the other five.
        if (!columnTypes.containsKey("_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field '_id'");
        } else if (columnTypes.get("_id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field '_id'");
        }
        // The index check looks up _id's position, so it runs only after _id is confirmed to exist
        // as a string column.
        if (!table.hasSearchIndex(table.getColumnIndex("_id"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field '_id'");
        }
        if (!columnTypes.containsKey("uid")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'uid'");
        } else if (columnTypes.get("uid") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'uid'");
        }
        if (!columnTypes.containsKey("gid")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'gid'");
        } else if (columnTypes.get("gid") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'gid'");
        }
        if (!columnTypes.containsKey("name")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'name'");
        } else if (columnTypes.get("name") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name'");
        }
        if (!columnTypes.containsKey("type")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'type'");
        } else if (columnTypes.get("type") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'type'");
        }
        if (!columnTypes.containsKey("unreadCount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'unreadCount'");
        } else if (columnTypes.get("unreadCount") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'unreadCount'");
        }
        if (!columnTypes.containsKey("openCount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'openCount'");
        } else if (columnTypes.get("openCount") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'openCount'");
        }
        if (!columnTypes.containsKey("readByCount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'readByCount'");
        } else if (columnTypes.get("readByCount") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'readByCount'");
        }
        if (!columnTypes.containsKey("lastActivity")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lastActivity'");
        } else if (columnTypes.get("lastActivity") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'lastActivity'");
        }
        if (!columnTypes.containsKey("syncState")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'syncState'");
        } else if (columnTypes.get("syncState") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'syncState'");
        }
    }

    /**
     * Same name that initTable and validateTable use for the table.
     */
    public static String getTableName() {
        return "class_ThreadDB";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns null if validateTable has not run yet.
     */
    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Always inserts a new row first, then copies only the keys that carry a value. getInt and
     * getLong also accept numeric strings and throw JSONException for anything else. When that
     * happens, the row created at the start is already in the realm with only the earlier keys
     * filled.
     */
    public static ThreadDB createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        ThreadDB obj = realm.createObject(ThreadDB.class);
        // Keys that are missing or null leave the field untouched
        if (!json.isNull("_id")) {
            obj.set_id((String) json.getString("_id"));
        }
        if (!json.isNull("uid")) {
            obj.setUid((String) json.getString("uid"));
        }
        if (!json.isNull("gid")) {
            obj.setGid((String) json.getString("gid"));
        }
        if (!json.isNull("name")) {
            obj.setName((String) json.getString("name"));
        }
        if (!json.isNull("type")) {
            obj.setType((String) json.getString("type"));
        }
        if (!json.isNull("unreadCount")) {
            obj.setUnreadCount((int) json.getInt("unreadCount"));
        }
        if (!json.isNull("openCount")) {
            obj.setOpenCount((int) json.getInt("openCount"));
        }
        if (!json.isNull("readByCount")) {
            obj.setReadByCount((int) json.getInt("readByCount"));
        }
        if (!json.isNull("lastActivity")) {
            obj.setLastActivity((long) json.getLong("lastActivity"));
        }
        if (!json.isNull("syncState")) {
            obj.setSyncState((int) json.getInt("syncState"));
        }
        return obj;
    }

    /**
     * Reads one JSON object from the stream into a new row. The reader has to be positioned at the
     * start of an object, and it is left just past that object's closing brace.
     */
    public static ThreadDB createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        ThreadDB obj = realm.createObject(ThreadDB.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Unknown names and null values are skipped
            if (name.equals("_id") && reader.peek() != JsonToken.NULL) {
                obj.set_id((String) reader.nextString());
            } else if (name.equals("uid") && reader.peek() != JsonToken.NULL) {
                obj.setUid((String) reader.nextString());
            } else if (name.equals("gid") && reader.peek() != JsonToken.NULL) {
                obj.setGid((String) reader.nextString());
            } else if (name.equals("name") && reader.peek() != JsonToken.NULL) {
                obj.setName((String) reader.nextString());
            } else if (name.equals("type") && reader.peek() != JsonToken.NULL) {
                obj.setType((String) reader.nextString());
            } else if (name.equals("unreadCount") && reader.peek() != JsonToken.NULL) {
                obj.setUnreadCount((int) reader.nextInt());
            } else if (name.equals("openCount") && reader.peek() != JsonToken.NULL) {
                obj.setOpenCount((int) reader.nextInt());
            } else if (name.equals("readByCount") && reader.peek() != JsonToken.NULL) {
                obj.setReadByCount((int) reader.nextInt());
            } else if (name.equals("lastActivity") && reader.peek() != JsonToken.NULL) {
                obj.setLastActivity((long) reader.nextLong());
            } else if (name.equals("syncState") && reader.peek() != JsonToken.NULL) {
                obj.setSyncState((int) reader.nextInt());
            } else {
                // skipValue consumes the pending value, whether it is a null or an unknown key's
                // value of any shape, so the next nextName call lands on a name. For
                // {"name":null,"x":[1]} both values are skipped and name keeps whatever the new
                // row started with.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Returns the object unchanged when it is already backed by a realm at the same path. Anything
     * else, including an object whose realm field is null, is copied into a new row.
     */
    public static ThreadDB copyOrUpdate(Realm realm, ThreadDB object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Registers the source-to-copy pair in the cache before any field is set, then copies each
     * value. Null strings are written as empty strings, so a source whose name is null yields a
     * row whose getName returns an empty string.
     */
    public static ThreadDB copy(Realm realm, ThreadDB newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        ThreadDB realmObject = realm.createObject(ThreadDB.class);
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.set_id(newObject.get_id() != null ? newObject.get_id() : "");
        realmObject.setUid(newObject.getUid() != null ? newObject.getUid() : "");
        realmObject.setGid(newObject.getGid() != null ? newObject.getGid() : "");
        realmObject.setName(newObject.getName() != null ? newObject.getName() : "");
        realmObject.setType(newObject.getType() != null ? newObject.getType() : "");
        realmObject.setUnreadCount(newObject.getUnreadCount());
        realmObject.setOpenCount(newObject.getOpenCount());
        realmObject.setReadByCount(newObject.getReadByCount());
        realmObject.setLastActivity(newObject.getLastActivity());
        realmObject.setSyncState(newObject.getSyncState());
        return realmObject;
    }

    /**
     * Overwrites every field of an existing row with the source's values, using the same
     * null-to-empty rule for strings as copy.
     */
    static ThreadDB update(Realm realm, ThreadDB realmObject, ThreadDB newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.set_id(newObject.get_id() != null ? newObject.get_id() : "");
        realmObject.setUid(newObject.getUid() != null ? newObject.getUid() : "");
        realmObject.setGid(newObject.getGid() != null ? newObject.getGid() : "");
        realmObject.setName(newObject.getName() != null ? newObject.getName() : "");
        realmObject.setType(newObject.getType() != null ? newObject.getType() : "");
        realmObject.setUnreadCount(newObject.getUnreadCount());
        realmObject.setOpenCount(newObject.getOpenCount());
        realmObject.setReadByCount(newObject.getReadByCount());
        realmObject.setLastActivity(newObject.getLastActivity());
        realmObject.setSyncState(newObject.getSyncState());
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid proxy returns fixed text instead of touching its row, since every getter
        // would first check validity.
        if (!isValid()) return "Invalid object";
        // Produces text such as ThreadDB = [{_id:a1},{uid:u2},...,{syncState:0}], where a null
        // string prints as null through StringBuilder.
        StringBuilder stringBuilder = new StringBuilder("ThreadDB = [");
        stringBuilder.append("{_id:");
        stringBuilder.append(get_id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{uid:");
        stringBuilder.append(getUid());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{gid:");
        stringBuilder.append(getGid());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(getName());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{type:");
        stringBuilder.append(getType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{unreadCount:");
        stringBuilder.append(getUnreadCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{openCount:");
        stringBuilder.append(getOpenCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{readByCount:");
        stringBuilder.append(getReadByCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastActivity:");
        stringBuilder.append(getLastActivity());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{syncState:");
        stringBuilder.append(getSyncState());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Hashes the row's location, not its values, so changing a field leaves the hash unchanged
        // while the row stays at the same index.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XORing its two halves. With a null path, a
        // null table name and row index 5, the result is 31*(31*(31*17+0)+0)+5 = 506452.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only proxies of exactly this class can be equal, so a plain ThreadDB instance never
        // equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        ThreadDBRealmProxy aThreadDB = (ThreadDBRealmProxy)o;

        // Two proxies are equal when the path, table name and row index all match. These are the
        // same three values hashCode mixes, which keeps equal objects on equal hashes.
        String path = realm.getPath();
        String otherPath = aThreadDB.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aThreadDB.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row indices are compared directly as longs, so proxies on different rows of the same
        // table are never equal.
        if (row.getIndex() != aThreadDB.row.getIndex()) return false;

        return true;
    }

}
