/*
 * Maps a NetworkDB onto a row of the class_NetworkDB table, which has three string columns: _id,
 * name and cover_photo. initTable creates the table. validateTable checks a stored table and fills
 * the static column indices that every accessor, toString and the JSON and copy paths read, so it
 * has to run before any of them. New rows come from realm.createObject and are then filled from a
 * JSONObject, read field by field from a JsonReader stream, or copied from another object.
 * Equality and hashing go by Realm path, table name and row index, not by field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.syvavia.Models.NetworkDB;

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
 * Row-backed NetworkDB. Every accessor reads or writes a column of the "class_NetworkDB" table
 * through the INDEX_ values set in validateTable.
 */
public class NetworkDBRealmProxy extends NetworkDB
    implements RealmObjectProxy {

    // Set by validateTable; every accessor below needs it to have run.
    private static Map<String, Long> columnIndices;
    /**
     * Column position of _id, looked up by name in validateTable rather than assumed from creation
     * order, so a table whose columns were stored in another order still reads correctly.
     */
    private static long INDEX__ID;
    private static long INDEX_NAME;
    private static long INDEX_COVER_PHOTO;

    /**
     * Order here is the order validateTable checks the fields in and the order getColumnIndices is
     * filled in; the list is unmodifiable, so callers of getFieldNames cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("_id");
        fieldNames.add("name");
        fieldNames.add("cover_photo");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    @Override
    public String get_id() {
        // Each accessor checks the Realm before touching the row, so a call on a closed Realm or
        // from a wrong thread fails there instead of reading native memory.
        this.realm.checkIfValid();
        return this.row.getString(INDEX__ID);
    }

    @Override
    public void set_id(String value) {
        this.realm.checkIfValid();
        // A null value goes straight to the row here; only copy and update turn null into "".
        this.row.setString(INDEX__ID, value);
    }

    @Override
    public String getName() {
        this.realm.checkIfValid();
        return this.row.getString(INDEX_NAME);
    }

    @Override
    public void setName(String value) {
        this.realm.checkIfValid();
        this.row.setString(INDEX_NAME, value);
    }

    @Override
    public String getCover_photo() {
        this.realm.checkIfValid();
        return this.row.getString(INDEX_COVER_PHOTO);
    }

    @Override
    public void setCover_photo(String value) {
        this.realm.checkIfValid();
        this.row.setString(INDEX_COVER_PHOTO, value);
    }

    /**
     * Makes the table when it is absent; an existing table is returned unchanged.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        // On first creation the columns are added in _id, name, cover_photo order and _id gets a
        // search index, which validateTable later requires.
        if (!transaction.hasTable("class_NetworkDB")) {
            Table table = transaction.getTable("class_NetworkDB");
            table.addColumn(ColumnType.STRING, "_id");
            table.addColumn(ColumnType.STRING, "name");
            table.addColumn(ColumnType.STRING, "cover_photo");
            table.addSearchIndex(table.getColumnIndex("_id"));
            table.setPrimaryKey("");
            return table;
        }
        // An existing table is returned without checking its columns; validateTable is what
        // rejects a mismatch.
        return transaction.getTable("class_NetworkDB");
    }

    /**
     * Throws RealmMigrationNeededException when the stored table differs from this class.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_NetworkDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The NetworkDB class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_NetworkDB");
        // The count check comes first, so the loop below can read exactly columns 0, 1 and 2
        // without going out of range.
        if (table.getColumnCount() != 3) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 3 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Builds a name-to-type map of the stored columns so the type checks further down do not
        // depend on column order.
        for (long i = 0; i < 3; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            // A getColumnIndex result of -1 means the name is absent, so a renamed column fails
            // here with the field's name in the message.
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type NetworkDB");
            }
            columnIndices.put(fieldName, index);
        }
        // These statics are set before the type and index checks below, so they already hold the
        // looked-up positions when one of those checks throws.
        INDEX__ID = table.getColumnIndex("_id");
        INDEX_NAME = table.getColumnIndex("name");
        INDEX_COVER_PHOTO = table.getColumnIndex("cover_photo");

        if (!columnTypes.containsKey("_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field '_id'");
        }
        if (columnTypes.get("_id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field '_id'");
        }
        // The search index on _id is part of the expected schema; a table without it is treated as
        // needing migration even when all types match.
        if (!table.hasSearchIndex(table.getColumnIndex("_id"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field '_id'");
        }
        if (!columnTypes.containsKey("name")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'name'");
        }
        if (columnTypes.get("name") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name'");
        }
        if (!columnTypes.containsKey("cover_photo")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cover_photo'");
        }
        if (columnTypes.get("cover_photo") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'cover_photo'");
        }
    }

    public static String getTableName() {
        return "class_NetworkDB";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns null until validateTable has run.
     */
    public static Map<String, Long> getColumnIndices() {
        // The returned map is the static one built by validateTable, shared by all callers.
        return columnIndices;
    }

    public static NetworkDB createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Always creates a new row; keys that are missing or null leave the field at its default.
        NetworkDB obj = realm.createObject(NetworkDB.class);
        // JSONObject.isNull is true both for a missing key and for an explicit JSON null, so
        // either case skips the setter.
        if (!json.isNull("_id")) {
            obj.set_id((String) json.getString("_id"));
        }
        if (!json.isNull("name")) {
            obj.setName((String) json.getString("name"));
        }
        if (!json.isNull("cover_photo")) {
            obj.setCover_photo((String) json.getString("cover_photo"));
        }
        return obj;
    }

    public static NetworkDB createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        NetworkDB obj = realm.createObject(NetworkDB.class);
        // beginObject and the endObject at the end consume the braces; without endObject the
        // reader would sit inside this object for the caller.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Unknown names and null values are skipped
            if (name.equals("_id") && reader.peek() != JsonToken.NULL) {
                obj.set_id((String) reader.nextString());
            } else if (name.equals("name") && reader.peek() != JsonToken.NULL) {
                obj.setName((String) reader.nextString());
            } else if (name.equals("cover_photo") && reader.peek() != JsonToken.NULL) {
                obj.setCover_photo((String) reader.nextString());
            } else {
                // skipValue consumes the value of an unknown name or a null, keeping the reader on
                // the next name; for example {"_id":null,"x":1} leaves _id unset and skips both
                // values.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object already stored in a Realm with the same path is returned as it is; anything else
     * is copied.
     */
    public static NetworkDB copyOrUpdate(Realm realm, NetworkDB object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // An unmanaged object has a null realm and goes to copy; a managed one from a Realm at
        // another path is copied too.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Always builds a new row. Null strings are written as "".
     */
    public static NetworkDB copy(Realm realm, NetworkDB newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        NetworkDB realmObject = realm.createObject(NetworkDB.class);
        // The source is recorded in the cache against its new proxy before its fields are copied;
        // the cast relies on createObject returning a proxy.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // For example a source with name null and _id "n1" becomes a row with _id "n1" and name
        // "".
        realmObject.set_id(newObject.get_id() != null ? newObject.get_id() : "");
        realmObject.setName(newObject.getName() != null ? newObject.getName() : "");
        realmObject.setCover_photo(newObject.getCover_photo() != null ? newObject.getCover_photo() : "");
        return realmObject;
    }

    /**
     * Overwrites every field, _id included, from newObject.
     */
    static NetworkDB update(Realm realm, NetworkDB realmObject, NetworkDB newObject, Map<RealmObject, RealmObjectProxy> cache) {
        // Same null-to-"" rule as copy, so the stored row never holds null after an update.
        realmObject.set_id(newObject.get_id() != null ? newObject.get_id() : "");
        realmObject.setName(newObject.getName() != null ? newObject.getName() : "");
        realmObject.setCover_photo(newObject.getCover_photo() != null ? newObject.getCover_photo() : "");
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid object returns fixed text instead of reading its row; a valid one gives, for
        // example, NetworkDB = [{_id:n1},{name:Home},{cover_photo:null}] when cover_photo is null.
        if (!isValid()) return "Invalid object";
        StringBuilder stringBuilder = new StringBuilder("NetworkDB = [");
        stringBuilder.append("{_id:");
        stringBuilder.append(get_id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(getName());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cover_photo:");
        stringBuilder.append(getCover_photo());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Built from the Realm path, table name and row index, so two proxies for the same row are equal.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Standard 17/31 combination. The row index is folded to an int by XOR-ing its high and
        // low halves, so an index below 2^32, such as 5, contributes 5 itself.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison means a proxy never equals a plain NetworkDB, even one with the
        // same field values.
        if (o == null || getClass() != o.getClass()) return false;

        NetworkDBRealmProxy aNetworkDB = (NetworkDBRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aNetworkDB.realm.getPath();
        // The path, the table name and the row index must all match, the same three values
        // hashCode uses, so equal proxies hash alike.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aNetworkDB.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aNetworkDB.row.getIndex()) return false;

        return true;
    }

}
