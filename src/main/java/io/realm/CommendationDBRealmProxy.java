/*
 * Realm setup calls initTable to create the table, with eight columns in FIELD_NAMES order and a
 * search index on _id, and calls validateTable to check a stored table and record where each
 * column sits. Accessors then work on the inherited row, after first checking that the inherited
 * realm can still be used. The JSON factories always make a new row and fill it from the input,
 * copy makes a new row from a plain object, and update overwrites an existing one. Two proxies are
 * equal, with matching hash codes, when their Realm path, table name and row index match.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.syvavia.Models.CommendationDB;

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

/**
 * Row-backed CommendationDB. Every accessor reads or writes a column of the "class_CommendationDB"
 * table through the INDEX_ values set in validateTable.
 */
public class CommendationDBRealmProxy extends CommendationDB
    implements RealmObjectProxy {

    // Set by validateTable; every accessor below needs it to have run.
    private static Map<String, Long> columnIndices;
    /**
     * Each name is INDEX_ plus the upper-cased field name, so the _id field gives a double
     * underscore.
     */
    private static long INDEX__ID;
    private static long INDEX_TOUSERID;
    private static long INDEX_FROMUSERID;
    private static long INDEX_TYPE;
    private static long INDEX_STICKER;
    private static long INDEX_MESSAGE;
    private static long INDEX_CREATED;
    private static long INDEX_UNREAD;

    /**
     * Same order as the columns initTable adds; the list is unmodifiable, so callers of
     * getFieldNames cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("_id");
        fieldNames.add("toUserId");
        fieldNames.add("fromUserId");
        fieldNames.add("type");
        fieldNames.add("sticker");
        fieldNames.add("message");
        fieldNames.add("created");
        fieldNames.add("unread");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    @Override
    public String get_id() {
        // checkIfValid runs before every row access, so a call on a Realm that can no longer be
        // used throws instead of reading the row.
        this.realm.checkIfValid();
        return this.row.getString(INDEX__ID);
    }

    @Override
    public void set_id(String value) {
        this.realm.checkIfValid();
        // Setters change the stored row directly, so they need an open write transaction on the
        // Realm.
        this.row.setString(INDEX__ID, value);
    }

    @Override
    public String getToUserId() {
        this.realm.checkIfValid();
        return this.row.getString(INDEX_TOUSERID);
    }

    @Override
    public void setToUserId(String value) {
        this.realm.checkIfValid();
        this.row.setString(INDEX_TOUSERID, value);
    }

    @Override
    public String getFromUserId() {
        this.realm.checkIfValid();
        return this.row.getString(INDEX_FROMUSERID);
    }

    @Override
    public void setFromUserId(String value) {
        this.realm.checkIfValid();
        this.row.setString(INDEX_FROMUSERID, value);
    }

    @Override
    public String getType() {
        this.realm.checkIfValid();
        return this.row.getString(INDEX_TYPE);
    }

    @Override
    public void setType(String value) {
        this.realm.checkIfValid();
        this.row.setString(INDEX_TYPE, value);
    }

    @Override
    public String getSticker() {
        this.realm.checkIfValid();
        return this.row.getString(INDEX_STICKER);
    }

    @Override
    public void setSticker(String value) {
        this.realm.checkIfValid();
        this.row.setString(INDEX_STICKER, value);
    }

    @Override
    public String getMessage() {
        this.realm.checkIfValid();
        return this.row.getString(INDEX_MESSAGE);
    }

    @Override
    public void setMessage(String value) {
        this.realm.checkIfValid();
        this.row.setString(INDEX_MESSAGE, value);
    }

    @Override
    public long getCreated() {
        this.realm.checkIfValid();
        // created is an INTEGER column, read and written as a long.
        return this.row.getLong(INDEX_CREATED);
    }

    @Override
    public void setCreated(long value) {
        this.realm.checkIfValid();
        this.row.setLong(INDEX_CREATED, value);
    }

    @Override
    public boolean isUnread() {
        this.realm.checkIfValid();
        return this.row.getBoolean(INDEX_UNREAD);
    }

    @Override
    public void setUnread(boolean value) {
        this.realm.checkIfValid();
        this.row.setBoolean(INDEX_UNREAD, value);
    }

    /**
     * Makes the table when it is absent; an existing table is returned unchanged.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        // The existence check comes first because getTable on a missing name gives a new, empty
        // table, and the columns are then added to it.
        if (!transaction.hasTable("class_CommendationDB")) {
            Table table = transaction.getTable("class_CommendationDB");
            // Columns are added in FIELD_NAMES order, so a new table holds _id at index 0 and
            // unread at index 7.
            table.addColumn(ColumnType.STRING, "_id");
            table.addColumn(ColumnType.STRING, "toUserId");
            table.addColumn(ColumnType.STRING, "fromUserId");
            table.addColumn(ColumnType.STRING, "type");
            table.addColumn(ColumnType.STRING, "sticker");
            table.addColumn(ColumnType.STRING, "message");
            table.addColumn(ColumnType.INTEGER, "created");
            table.addColumn(ColumnType.BOOLEAN, "unread");
            // validateTable rejects a stored table whose _id column lacks this search index.
            table.addSearchIndex(table.getColumnIndex("_id"));
            table.setPrimaryKey("");
            return table;
        }
        // An existing table is not compared with this class here; validateTable does that check.
        return transaction.getTable("class_CommendationDB");
    }

    /**
     * Throws RealmMigrationNeededException when the stored table differs from this class.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        // A missing table means the schema must be migrated before this class can be used.
        if (!transaction.hasTable("class_CommendationDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The CommendationDB class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_CommendationDB");
        // Exactly eight columns are required, so a table with an extra column fails here even when
        // all eight expected ones are right.
        if (table.getColumnCount() != 8) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 8 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Reading columns 0 to 7 relies on the count check above; the map goes from column name to
        // stored type.
        for (long i = 0; i < 8; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // A new map is built on each call and replaces the one from any earlier validation.
        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            // getColumnIndex gives -1 for a name the table lacks.
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type CommendationDB");
            }
            columnIndices.put(fieldName, index);
        }
        // Indices come from the stored table, so they follow its column order and not FIELD_NAMES
        // order: if unread were stored at column 0, INDEX_UNREAD would be 0.
        INDEX__ID = table.getColumnIndex("_id");
        INDEX_TOUSERID = table.getColumnIndex("toUserId");
        INDEX_FROMUSERID = table.getColumnIndex("fromUserId");
        INDEX_TYPE = table.getColumnIndex("type");
        INDEX_STICKER = table.getColumnIndex("sticker");
        INDEX_MESSAGE = table.getColumnIndex("message");
        INDEX_CREATED = table.getColumnIndex("created");
        INDEX_UNREAD = table.getColumnIndex("unread");

        if (!columnTypes.containsKey("_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field '_id'");
        }
        // Each field's stored type must match its Java type: STRING for the String fields, INTEGER
        // for the long and BOOLEAN for the boolean.
        if (columnTypes.get("_id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field '_id'");
        }
        // Besides its type, _id must carry the search index that initTable adds.
        if (!table.hasSearchIndex(table.getColumnIndex("_id"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field '_id'");
        }
        if (!columnTypes.containsKey("toUserId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'toUserId'");
        }
        if (columnTypes.get("toUserId") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'toUserId'");
        }
        if (!columnTypes.containsKey("fromUserId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'fromUserId'");
        }
        if (columnTypes.get("fromUserId") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'fromUserId'");
        }
        if (!columnTypes.containsKey("type")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'type'");
        }
        if (columnTypes.get("type") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'type'");
        }
        if (!columnTypes.containsKey("sticker")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'sticker'");
        }
        if (columnTypes.get("sticker") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'sticker'");
        }
        if (!columnTypes.containsKey("message")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'message'");
        }
        if (columnTypes.get("message") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'message'");
        }
        if (!columnTypes.containsKey("created")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'created'");
        }
        if (columnTypes.get("created") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'created'");
        }
        if (!columnTypes.containsKey("unread")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'unread'");
        }
        // This is the last check, so returning normally means all eight fields passed.
        if (columnTypes.get("unread") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'unread'");
        }
    }

    /**
     * The same name that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_CommendationDB";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns null until validateTable has run.
     */
    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    public static CommendationDB createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Always creates a new row; keys that are missing or null leave the field at its default.
        CommendationDB obj = realm.createObject(CommendationDB.class);
        if (!json.isNull("_id")) {
            // Android's org.json getString turns a number into its text, so an _id of 7 is stored
            // as "7".
            obj.set_id((String) json.getString("_id"));
        }
        if (!json.isNull("toUserId")) {
            obj.setToUserId((String) json.getString("toUserId"));
        }
        if (!json.isNull("fromUserId")) {
            obj.setFromUserId((String) json.getString("fromUserId"));
        }
        if (!json.isNull("type")) {
            obj.setType((String) json.getString("type"));
        }
        if (!json.isNull("sticker")) {
            obj.setSticker((String) json.getString("sticker"));
        }
        if (!json.isNull("message")) {
            obj.setMessage((String) json.getString("message"));
        }
        if (!json.isNull("created")) {
            // getLong also accepts a numeric string, so "42" gives 42; a value that is not a
            // number throws JSONException out of this method.
            obj.setCreated((long) json.getLong("created"));
        }
        if (!json.isNull("unread")) {
            // getBoolean also accepts the strings "true" and "false", in any case.
            obj.setUnread((boolean) json.getBoolean("unread"));
        }
        return obj;
    }

    public static CommendationDB createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The row is created before any input is read, and fields not named in the stream keep
        // their defaults.
        CommendationDB obj = realm.createObject(CommendationDB.class);
        // The reader must sit at the start of an object, or beginObject throws.
        reader.beginObject();
        while (reader.hasNext()) {
            // Names are matched exactly, so a key such as "ID" falls through to skipValue.
            String name = reader.nextName();
            // Unknown names and null values are skipped
            if (name.equals("_id") && reader.peek() != JsonToken.NULL) {
                // nextString also accepts a number token and returns its text.
                obj.set_id((String) reader.nextString());
            } else if (name.equals("toUserId") && reader.peek() != JsonToken.NULL) {
                obj.setToUserId((String) reader.nextString());
            } else if (name.equals("fromUserId") && reader.peek() != JsonToken.NULL) {
                obj.setFromUserId((String) reader.nextString());
            } else if (name.equals("type") && reader.peek() != JsonToken.NULL) {
                obj.setType((String) reader.nextString());
            } else if (name.equals("sticker") && reader.peek() != JsonToken.NULL) {
                obj.setSticker((String) reader.nextString());
            } else if (name.equals("message") && reader.peek() != JsonToken.NULL) {
                obj.setMessage((String) reader.nextString());
            } else if (name.equals("created") && reader.peek() != JsonToken.NULL) {
                // nextLong also parses a quoted number, so "42" gives 42.
                obj.setCreated((long) reader.nextLong());
            } else if (name.equals("unread") && reader.peek() != JsonToken.NULL) {
                // nextBoolean accepts only a true or false token and throws on anything else.
                obj.setUnread((boolean) reader.nextBoolean());
            } else {
                // skipValue consumes the whole value, a nested object or array included; a null
                // given for a known name also lands here.
                reader.skipValue();
            }
        }
        // Consumes the closing brace and leaves the reader just after this object.
        reader.endObject();
        return obj;
    }

    /**
     * An object already stored in a Realm with the same path is returned as it is; anything else
     * is copied.
     */
    public static CommendationDB copyOrUpdate(Realm realm, CommendationDB object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // An object with no realm, meaning one not yet stored, goes to copy, as does one stored in
        // a Realm with a different path.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Always builds a new row. Null strings are written as "".
     */
    public static CommendationDB copy(Realm realm, CommendationDB newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // createObject adds an empty row to this Realm; the source object is only read.
        CommendationDB realmObject = realm.createObject(CommendationDB.class);
        // The source is mapped to its new proxy before any field is set.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.set_id(newObject.get_id() != null ? newObject.get_id() : "");
        realmObject.setToUserId(newObject.getToUserId() != null ? newObject.getToUserId() : "");
        realmObject.setFromUserId(newObject.getFromUserId() != null ? newObject.getFromUserId() : "");
        realmObject.setType(newObject.getType() != null ? newObject.getType() : "");
        realmObject.setSticker(newObject.getSticker() != null ? newObject.getSticker() : "");
        realmObject.setMessage(newObject.getMessage() != null ? newObject.getMessage() : "");
        // created and unread are primitives, so they are copied as they are.
        realmObject.setCreated(newObject.getCreated());
        realmObject.setUnread(newObject.isUnread());
        return realmObject;
    }

    /**
     * Overwrites every field, _id included, from newObject.
     */
    static CommendationDB update(Realm realm, CommendationDB realmObject, CommendationDB newObject, Map<RealmObject, RealmObjectProxy> cache) {
        // Null strings become "" here too, so a newObject with a null message sets the stored
        // message to "".
        realmObject.set_id(newObject.get_id() != null ? newObject.get_id() : "");
        realmObject.setToUserId(newObject.getToUserId() != null ? newObject.getToUserId() : "");
        realmObject.setFromUserId(newObject.getFromUserId() != null ? newObject.getFromUserId() : "");
        realmObject.setType(newObject.getType() != null ? newObject.getType() : "");
        realmObject.setSticker(newObject.getSticker() != null ? newObject.getSticker() : "");
        realmObject.setMessage(newObject.getMessage() != null ? newObject.getMessage() : "");
        realmObject.setCreated(newObject.getCreated());
        realmObject.setUnread(newObject.isUnread());
        return realmObject;
    }

    @Override
    public String toString() {
        // A row that is no longer valid gives this fixed text and no field is read.
        if (!isValid()) return "Invalid object";
        // The output has the form CommendationDB = [{_id:...},{toUserId:...},...,{unread:...}],
        // one entry per field in FIELD_NAMES order.
        StringBuilder stringBuilder = new StringBuilder("CommendationDB = [");
        stringBuilder.append("{_id:");
        stringBuilder.append(get_id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{toUserId:");
        stringBuilder.append(getToUserId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{fromUserId:");
        stringBuilder.append(getFromUserId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{type:");
        stringBuilder.append(getType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sticker:");
        stringBuilder.append(getSticker());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{message:");
        stringBuilder.append(getMessage());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{created:");
        stringBuilder.append(getCreated());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{unread:");
        stringBuilder.append(isUnread());
        stringBuilder.append("}");
        // The closing bracket ends the list of eight name and value entries.
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Built from the Realm path, table name and row index, so two proxies for the same row are equal.
     */
    @Override
    public int hashCode() {
        // Field values play no part, so changing a field leaves the hash code as it was.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Usual 17 and 31 mixing; the long row index is folded to an int by xor of its two halves,
        // so index 5 contributes 5.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass means a proxy never equals a plain CommendationDB, even one with
        // the same field values.
        if (o == null || getClass() != o.getClass()) return false;

        CommendationDBRealmProxy aCommendationDB = (CommendationDBRealmProxy)o;

        // Compared in the order path, table name, row index, stopping at the first difference.
        String path = realm.getPath();
        String otherPath = aCommendationDB.realm.getPath();
        // Paths are compared so that two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aCommendationDB.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // With path and table matched, the row index alone decides.
        if (row.getIndex() != aCommendationDB.row.getIndex()) return false;

        return true;
    }

}
