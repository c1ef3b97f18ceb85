/*
 * Maps a message record onto rows of the Realm table class_MessageDB. Each property accessor first
 * asks the owning realm to check itself and then reads or writes one column of the backing row,
 * locating the column through static index fields. initTable creates the table with its twelve
 * columns when it is absent. validateTable checks an existing table and is the only place the
 * static column indices and the columnIndices map are filled, so it has to run before any accessor
 * is used. The JSON readers, copy and update move values into a managed row, while equals and
 * hashCode identify an object by realm path, table name and row index, not by field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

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

public class MessageDBRealmProxy extends com.syvavia.Models.MessageDB
    implements RealmObjectProxy {

    /**
     * Column positions shared by every proxy instance; they stay 0 until validateTable assigns
     * them, so before that every accessor would address column 0.
     */
    private static long INDEX__ID;
    private static long INDEX_TID;
    private static long INDEX_UID;
    private static long INDEX_GID;
    private static long INDEX_TYPE;
    private static long INDEX_DATA;
    private static long INDEX_THREADSEGMENT;
    private static long INDEX_CREATED;
    private static long INDEX_LASTEDITED;
    private static long INDEX_DELETED;
    private static long INDEX_RATIO;
    private static long INDEX_SYNCSTATE;

    @Override
    public String get_id() {
        // Lets the realm reject the call before the row is touched; every accessor below repeats
        // this check before its single column read or write.
        realm.checkIfValid();
        return row.getString(INDEX__ID);
    }

    @Override
    public void set_id(String value) {
        realm.checkIfValid();
        row.setString(INDEX__ID, value);
    }

    @Override
    public String getTid() {
        realm.checkIfValid();
        return row.getString(INDEX_TID);
    }

    @Override
    public void setTid(String value) {
        realm.checkIfValid();
        row.setString(INDEX_TID, value);
    }

    @Override
    public String getUid() {
        realm.checkIfValid();
        return row.getString(INDEX_UID);
    }

    @Override
    public void setUid(String value) {
        realm.checkIfValid();
        row.setString(INDEX_UID, value);
    }

    @Override
    public String getGid() {
        realm.checkIfValid();
        return row.getString(INDEX_GID);
    }

    @Override
    public void setGid(String value) {
        realm.checkIfValid();
        row.setString(INDEX_GID, value);
    }

    @Override
    public String getType() {
        realm.checkIfValid();
        return row.getString(INDEX_TYPE);
    }

    @Override
    public void setType(String value) {
        realm.checkIfValid();
        row.setString(INDEX_TYPE, value);
    }

    @Override
    public String getData() {
        realm.checkIfValid();
        return row.getString(INDEX_DATA);
    }

    @Override
    public void setData(String value) {
        realm.checkIfValid();
        row.setString(INDEX_DATA, value);
    }

    @Override
    public long getThreadSegment() {
        realm.checkIfValid();
        return row.getLong(INDEX_THREADSEGMENT);
    }

    @Override
    public void setThreadSegment(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_THREADSEGMENT, value);
    }

    @Override
    public long getCreated() {
        realm.checkIfValid();
        return row.getLong(INDEX_CREATED);
    }

    @Override
    public void setCreated(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_CREATED, value);
    }

    @Override
    public long getLastEdited() {
        realm.checkIfValid();
        return row.getLong(INDEX_LASTEDITED);
    }

    @Override
    public void setLastEdited(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_LASTEDITED, value);
    }

    @Override
    public boolean isDeleted() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_DELETED);
    }

    @Override
    public void setDeleted(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_DELETED, value);
    }

    @Override
    public double getRatio() {
        realm.checkIfValid();
        return row.getDouble(INDEX_RATIO);
    }

    @Override
    public void setRatio(double value) {
        realm.checkIfValid();
        row.setDouble(INDEX_RATIO, value);
    }

    @Override
    public int getSyncState() {
        realm.checkIfValid();
        // The column is a 64-bit INTEGER and the cast keeps only the low 32 bits, so a stored
        // 4294967297 reads back as 1.
        return (int) row.getLong(INDEX_SYNCSTATE);
    }

    @Override
    public void setSyncState(int value) {
        realm.checkIfValid();
        // The int widens to long without loss, so any int written here round-trips through the
        // getter above.
        row.setLong(INDEX_SYNCSTATE, value);
    }

    /**
     * Name-to-column map rebuilt by each validateTable call; it is null until the first call.
     */
    private static Map<String, Long> columnIndices;

    public static Table initTable(ImplicitTransaction transaction) {
        Table table = null;
        // In the absent branch, getTable yields a fresh table that the columns are then added to;
        // the add order makes _id column 0 and syncState column 11, the same order as FIELD_NAMES.
        if (!transaction.hasTable("class_MessageDB")) {
            table = transaction.getTable("class_MessageDB");
            table.addColumn(ColumnType.STRING, "_id");
            table.addColumn(ColumnType.STRING, "tid");
            table.addColumn(ColumnType.STRING, "uid");
            table.addColumn(ColumnType.STRING, "gid");
            table.addColumn(ColumnType.STRING, "type");
            table.addColumn(ColumnType.STRING, "data");
            table.addColumn(ColumnType.INTEGER, "threadSegment");
            table.addColumn(ColumnType.INTEGER, "created");
            table.addColumn(ColumnType.INTEGER, "lastEdited");
            table.addColumn(ColumnType.BOOLEAN, "deleted");
            table.addColumn(ColumnType.DOUBLE, "ratio");
            table.addColumn(ColumnType.INTEGER, "syncState");
            // validateTable later requires this search index on _id, so removing it here would
            // make a newly created table fail validation.
            table.addSearchIndex(table.getColumnIndex("_id"));
            table.setPrimaryKey("");
        } else {
            // An existing table is returned as is, with no column check; checking its layout is
            // left to validateTable.
            table = transaction.getTable("class_MessageDB");
        }
        return table;
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_MessageDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The MessageDB class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_MessageDB");
        // The count must be exactly 12, so an extra column is rejected as well, e.g. a table with
        // 13 columns fails here before any name is checked.
        if (table.getColumnCount() != 12) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 12 but was " + table.getColumnCount());
        }
        // Column positions 0 to 11 are all valid here because the count check above has already
        // passed.
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < 12; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // getColumnIndex returns -1 for a name the table lacks, which stops validation at the
        // first missing field in FIELD_NAMES order.
        columnIndices = new HashMap<String, Long>();
        for(String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type MessageDB");
            }
            columnIndices.put(fieldName, index);
        }

        // Indices are looked up by name, so accessors follow the names even if the columns sit in
        // another order in the file.
        INDEX__ID = table.getColumnIndex("_id");
        INDEX_TID = table.getColumnIndex("tid");
        INDEX_UID = table.getColumnIndex("uid");
        INDEX_GID = table.getColumnIndex("gid");
        INDEX_TYPE = table.getColumnIndex("type");
        INDEX_DATA = table.getColumnIndex("data");
        INDEX_THREADSEGMENT = table.getColumnIndex("threadSegment");
        INDEX_CREATED = table.getColumnIndex("created");
        INDEX_LASTEDITED = table.getColumnIndex("lastEdited");
        INDEX_DELETED = table.getColumnIndex("deleted");
        INDEX_RATIO = table.getColumnIndex("ratio");
        INDEX_SYNCSTATE = table.getColumnIndex("syncState");

        // Each field is checked for the column type its accessors use: getString needs STRING,
        // getLong needs INTEGER, getBoolean needs BOOLEAN, and getDouble needs DOUBLE.
        if (!columnTypes.containsKey("_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field '_id'");
        }
        if (columnTypes.get("_id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field '_id'");
        }
        // The table must also still carry the search index that initTable puts on _id.
        if (!table.hasSearchIndex(table.getColumnIndex("_id"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field '_id'");
        }
        if (!columnTypes.containsKey("tid")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'tid'");
        }
        if (columnTypes.get("tid") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'tid'");
        }
        if (!columnTypes.containsKey("uid")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'uid'");
        }
        if (columnTypes.get("uid") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'uid'");
        }
        if (!columnTypes.containsKey("gid")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'gid'");
        }
        if (columnTypes.get("gid") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'gid'");
        }
        if (!columnTypes.containsKey("type")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'type'");
        }
        if (columnTypes.get("type") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'type'");
        }
        if (!columnTypes.containsKey("data")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'data'");
        }
        if (columnTypes.get("data") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'data'");
        }
        if (!columnTypes.containsKey("threadSegment")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'threadSegment'");
        }
        if (columnTypes.get("threadSegment") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'threadSegment'");
        }
        if (!columnTypes.containsKey("created")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'created'");
        }
        if (columnTypes.get("created") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'created'");
        }
        if (!columnTypes.containsKey("lastEdited")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lastEdited'");
        }
        if (columnTypes.get("lastEdited") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'lastEdited'");
        }
        if (!columnTypes.containsKey("deleted")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'deleted'");
        }
        if (columnTypes.get("deleted") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'deleted'");
        }
        if (!columnTypes.containsKey("ratio")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'ratio'");
        }
        if (columnTypes.get("ratio") != ColumnType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'ratio'");
        }
        if (!columnTypes.containsKey("syncState")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'syncState'");
        }
        // syncState is an int in Java but is stored in an INTEGER column, the same column type
        // used by the long fields.
        if (columnTypes.get("syncState") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'syncState'");
        }
    }

    public static String getTableName() {
        return "class_MessageDB";
    }

    /**
     * The returned list is unmodifiable, so a caller that tries to add a name gets an exception
     * rather than changing validation.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns null if validateTable has not yet run in this process.
     */
    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    @SuppressWarnings("cast")
    public static com.syvavia.Models.MessageDB createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        com.syvavia.Models.MessageDB obj = realm.createObject(com.syvavia.Models.MessageDB.class);
        // Each key is handled the same way; a key of another name in the JSON is ignored because
        // only these twelve are read.
        if (!json.isNull("_id")) {
            obj.set_id((String) json.getString("_id"));
        }
        if (!json.isNull("tid")) {
            obj.setTid((String) json.getString("tid"));
        }
        if (!json.isNull("uid")) {
            obj.setUid((String) json.getString("uid"));
        }
        if (!json.isNull("gid")) {
            obj.setGid((String) json.getString("gid"));
        }
        if (!json.isNull("type")) {
            obj.setType((String) json.getString("type"));
        }
        if (!json.isNull("data")) {
            obj.setData((String) json.getString("data"));
        }
        if (!json.isNull("threadSegment")) {
            obj.setThreadSegment((long) json.getLong("threadSegment"));
        }
        if (!json.isNull("created")) {
            obj.setCreated((long) json.getLong("created"));
        }
        if (!json.isNull("lastEdited")) {
            obj.setLastEdited((long) json.getLong("lastEdited"));
        }
        if (!json.isNull("deleted")) {
            obj.setDeleted((boolean) json.getBoolean("deleted"));
        }
        if (!json.isNull("ratio")) {
            obj.setRatio((double) json.getDouble("ratio"));
        }
        if (!json.isNull("syncState")) {
            obj.setSyncState((int) json.getInt("syncState"));
        }
        return obj;
    }

    /**
     * Reads exactly one JSON object from the stream into a freshly created row. Names are matched
     * exactly and case-sensitively. A null token is consumed with skipValue so the reader advances
     * while the column keeps its default value.
     */
    public static com.syvavia.Models.MessageDB createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        com.syvavia.Models.MessageDB obj = realm.createObject(com.syvavia.Models.MessageDB.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("_id")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.set_id((String) reader.nextString());
                }
            } else if (name.equals("tid")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setTid((String) reader.nextString());
                }
            } else if (name.equals("uid")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setUid((String) reader.nextString());
                }
            } else if (name.equals("gid")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setGid((String) reader.nextString());
                }
            } else if (name.equals("type")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setType((String) reader.nextString());
                }
            } else if (name.equals("data")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setData((String) reader.nextString());
                }
            } else if (name.equals("threadSegment")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setThreadSegment((long) reader.nextLong());
                }
            } else if (name.equals("created")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setCreated((long) reader.nextLong());
                }
            } else if (name.equals("lastEdited")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setLastEdited((long) reader.nextLong());
                }
            } else if (name.equals("deleted")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setDeleted((boolean) reader.nextBoolean());
                }
            } else if (name.equals("ratio")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setRatio((double) reader.nextDouble());
                }
            } else if (name.equals("syncState")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setSyncState((int) reader.nextInt());
                }
            } else {
                // Unknown names are skipped with skipValue, which consumes a nested object or
                // array in full, so the loop stays aligned with the next name.
                reader.skipValue();
            }
        }
        // After hasNext turns false the reader is at the closing brace, which endObject consumes,
        // leaving the stream after this object.
        reader.endObject();
        // If the input is malformed, the row created at the start was already added before the
        // exception is thrown.
        return obj;
    }

    public static com.syvavia.Models.MessageDB copyOrUpdate(Realm realm, com.syvavia.Models.MessageDB object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // A null realm means the object is not managed, and a different path means it belongs to
        // another Realm file; in both cases a new row is filled from it here.
        if (object.realm == null || !object.realm.getPath().equals(realm.getPath())) {
            return copy(realm, object, update, cache);
        }
        // An object already managed by a realm with this path is returned unchanged, so no row is
        // added.
        return object;
    }

    /**
     * The source is recorded in cache against the new proxy before its fields are read. Each null
     * string in the source is stored as an empty string, so a source whose tid is null yields a
     * row whose tid reads back as an empty string. Numeric and boolean fields are copied as they
     * are.
     */
    public static com.syvavia.Models.MessageDB copy(Realm realm, com.syvavia.Models.MessageDB newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        com.syvavia.Models.MessageDB realmObject = realm.createObject(com.syvavia.Models.MessageDB.class);
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.set_id(((newObject.get_id() != null) ? newObject.get_id() : ""));
        realmObject.setTid(((newObject.getTid() != null) ? newObject.getTid() : ""));
        realmObject.setUid(((newObject.getUid() != null) ? newObject.getUid() : ""));
        realmObject.setGid(((newObject.getGid() != null) ? newObject.getGid() : ""));
        realmObject.setType(((newObject.getType() != null) ? newObject.getType() : ""));
        realmObject.setData(((newObject.getData() != null) ? newObject.getData() : ""));
        realmObject.setThreadSegment(newObject.getThreadSegment());
        realmObject.setCreated(newObject.getCreated());
        realmObject.setLastEdited(newObject.getLastEdited());
        realmObject.setDeleted(newObject.isDeleted());
        realmObject.setRatio(newObject.getRatio());
        realmObject.setSyncState(newObject.getSyncState());
        return realmObject;
    }

    /**
     * Overwrites every column of the given row, _id included, with the values of newObject. It
     * uses the same null-to-empty-string rule as copy, and it creates no row.
     */
    static com.syvavia.Models.MessageDB update(Realm realm, com.syvavia.Models.MessageDB realmObject, com.syvavia.Models.MessageDB newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.set_id(((newObject.get_id() != null) ? newObject.get_id() : ""));
        realmObject.setTid(((newObject.getTid() != null) ? newObject.getTid() : ""));
        realmObject.setUid(((newObject.getUid() != null) ? newObject.getUid() : ""));
        realmObject.setGid(((newObject.getGid() != null) ? newObject.getGid() : ""));
        realmObject.setType(((newObject.getType() != null) ? newObject.getType() : ""));
        realmObject.setData(((newObject.getData() != null) ? newObject.getData() : ""));
        realmObject.setThreadSegment(newObject.getThreadSegment());
        realmObject.setCreated(newObject.getCreated());
        realmObject.setLastEdited(newObject.getLastEdited());
        realmObject.setDeleted(newObject.isDeleted());
        realmObject.setRatio(newObject.getRatio());
        realmObject.setSyncState(newObject.getSyncState());
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid object yields a fixed text without touching the row, which the getters below
        // would otherwise read.
        if (!isValid()) {
            return "Invalid object";
        }
        // Produces text such as MessageDB = [{_id:a},{tid:b},...,{syncState:2}], with the fields
        // in declaration order.
        return "MessageDB = [" +
                "{_id:" + get_id() +
                "},{tid:" + getTid() +
                "},{uid:" + getUid() +
                "},{gid:" + getGid() +
                "},{type:" + getType() +
                "},{data:" + getData() +
                "},{threadSegment:" + getThreadSegment() +
                "},{created:" + getCreated() +
                "},{lastEdited:" + getLastEdited() +
                "},{deleted:" + isDeleted() +
                "},{ratio:" + getRatio() +
                "},{syncState:" + getSyncState() +
                "}]";
    }

    @Override
    public int hashCode() {
        // The hash depends only on where the row lives, so two proxy instances over the same row
        // hash alike. Changing a field value leaves the hash as it was.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Starts from 17 and folds in each part by multiplying by 31, in the same order as the
        // fields compared in equals.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The long row index is folded to an int by xoring its high half into its low half; an
        // index of 5 contributes 5, while 4294967297 contributes 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact proxy class, so a proxy never equals an object of any other class,
        // including the model class it extends.
        if (o == null || getClass() != o.getClass()) return false;

        MessageDBRealmProxy aMessageDB = (MessageDBRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aMessageDB.realm.getPath();
        // Null-safe comparison: two null paths count as equal, but a null and a non-null path do
        // not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aMessageDB.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Matching realm path and table name still need the same row index for equality, mirroring
        // the three parts hashed by hashCode.
        if (row.getIndex() != aMessageDB.row.getIndex()) return false;

        return true;
    }

    /**
     * Field names in the column order used by initTable; validateTable walks this list to fill
     * columnIndices.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("_id");
        fieldNames.add("tid");
        fieldNames.add("uid");
        fieldNames.add("gid");
        fieldNames.add("type");
        fieldNames.add("data");
        fieldNames.add("threadSegment");
        fieldNames.add("created");
        fieldNames.add("lastEdited");
        fieldNames.add("deleted");
        fieldNames.add("ratio");
        fieldNames.add("syncState");
        // Wrapped as unmodifiable so the list handed out by getFieldNames cannot change the names
        // validateTable looks for.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }
}
