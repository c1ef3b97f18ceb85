/*
 * Maps the GroupDB model onto one row of a Realm table, so each property read or write goes
 * straight to storage instead of a Java field. initTable creates the class_GroupDB columns, plus
 * the class_UserDB table its users links need. validateTable checks an existing table against the
 * ten expected columns and fills the static column indices that every accessor depends on, so it
 * must run before any proxy is used. The JSON, stream and copy factories each start from
 * realm.createObject, fill the row through the setters and hand each nested user to
 * UserDBRealmProxy. Equality and hashing use the Realm path, table name and row index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.syvavia.Models.GroupDB;
import com.syvavia.Models.UserDB;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row-backed GroupDB. Every accessor reads or writes a column of the "class_GroupDB" table
 * through the INDEX_ values set in validateTable; users links to rows of "class_UserDB".
 */
public class GroupDBRealmProxy extends GroupDB
    implements RealmObjectProxy {

    // Set by validateTable; every accessor below needs it to have run.
    private static Map<String, Long> columnIndices;
    /**
     * Column positions are looked up by name in validateTable, so a table whose columns sit in a
     * different order still maps each field to the right column.
     */
    private static long INDEX__ID;
    private static long INDEX_NAME;
    private static long INDEX_PICTURE;
    private static long INDEX_TYPE;
    private static long INDEX_GROUPTYPE;
    private static long INDEX_MEDIACOUNT;
    private static long INDEX_USERCOUNT;
    private static long INDEX_LASTACTIVITY;
    private static long INDEX_ARCHIVED;
    private static long INDEX_USERS;

    /**
     * Same order in which initTable adds the columns; validateTable walks it to require that every
     * name exists.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("_id");
        fieldNames.add("name");
        fieldNames.add("picture");
        fieldNames.add("type");
        fieldNames.add("groupType");
        fieldNames.add("mediaCount");
        fieldNames.add("userCount");
        fieldNames.add("lastActivity");
        fieldNames.add("archived");
        fieldNames.add("users");
        // Wrapped once here so every caller of getFieldNames shares one list that cannot be
        // changed.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * checkIfValid runs before the row is touched, so a Realm that fails that check throws before
     * any column is read; every accessor below follows this pattern.
     */
    @Override
    public String get_id() {
        this.realm.checkIfValid();
        return this.row.getString(INDEX__ID);
    }

    /**
     * Writes straight to the row, so as with every setter here the Realm must be inside a write
     * transaction.
     */
    @Override
    public void set_id(String value) {
        this.realm.checkIfValid();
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
    public String getPicture() {
        this.realm.checkIfValid();
        return this.row.getString(INDEX_PICTURE);
    }

    @Override
    public void setPicture(String value) {
        this.realm.checkIfValid();
        this.row.setString(INDEX_PICTURE, value);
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

    /**
     * The column holds a long; setGroupType widens an int, so values written through it come back
     * unchanged, while a larger value stored by other means would keep only its low 32 bits after
     * this cast.
     */
    @Override
    public int getGroupType() {
        this.realm.checkIfValid();
        return (int) this.row.getLong(INDEX_GROUPTYPE);
    }

    @Override
    public void setGroupType(int value) {
        this.realm.checkIfValid();
        this.row.setLong(INDEX_GROUPTYPE, value);
    }

    @Override
    public int getMediaCount() {
        this.realm.checkIfValid();
        return (int) this.row.getLong(INDEX_MEDIACOUNT);
    }

    /**
     * The int is widened to the 64-bit INTEGER column, e.g. 7 is stored as 7L.
     */
    @Override
    public void setMediaCount(int value) {
        this.realm.checkIfValid();
        this.row.setLong(INDEX_MEDIACOUNT, value);
    }

    @Override
    public int getUserCount() {
        this.realm.checkIfValid();
        return (int) this.row.getLong(INDEX_USERCOUNT);
    }

    @Override
    public void setUserCount(int value) {
        this.realm.checkIfValid();
        this.row.setLong(INDEX_USERCOUNT, value);
    }

    /**
     * No cast is needed here, so the full 64-bit range is kept.
     */
    @Override
    public long getLastActivity() {
        this.realm.checkIfValid();
        return this.row.getLong(INDEX_LASTACTIVITY);
    }

    @Override
    public void setLastActivity(long value) {
        this.realm.checkIfValid();
        this.row.setLong(INDEX_LASTACTIVITY, value);
    }

    @Override
    public boolean isArchived() {
        this.realm.checkIfValid();
        return this.row.getBoolean(INDEX_ARCHIVED);
    }

    @Override
    public void setArchived(boolean value) {
        this.realm.checkIfValid();
        this.row.setBoolean(INDEX_ARCHIVED, value);
    }

    @Override
    public RealmList<UserDB> getUsers() {
        this.realm.checkIfValid();
        // A new RealmList over the stored link list on each call.
        return new RealmList<UserDB>(UserDB.class, this.row.getLinkList(INDEX_USERS), this.realm);
    }

    @Override
    public void setUsers(RealmList<UserDB> value) {
        this.realm.checkIfValid();
        // Clearing before adding replaces rather than merges: old links [a, b] with value [b, c]
        // leave [b, c], and a user listed twice is linked twice.
        LinkView links = this.row.getLinkList(INDEX_USERS);
        // A null list leaves the links as they are; each element must already be stored.
        if (value != null) {
            links.clear();
            for (RealmObject linkedObject : value) {
                // Only the element's row index is stored, read from its row at the moment of the
                // call.
                links.add(linkedObject.row.getIndex());
            }
        }
    }

    /**
     * Makes the table when it is absent; an existing table is returned unchanged.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_GroupDB")) {
            // With the table known to be absent, getTable yields the table that the columns below
            // are added to.
            Table table = transaction.getTable("class_GroupDB");
            table.addColumn(ColumnType.STRING, "_id");
            table.addColumn(ColumnType.STRING, "name");
            table.addColumn(ColumnType.STRING, "picture");
            table.addColumn(ColumnType.STRING, "type");
            table.addColumn(ColumnType.INTEGER, "groupType");
            table.addColumn(ColumnType.INTEGER, "mediaCount");
            table.addColumn(ColumnType.INTEGER, "userCount");
            table.addColumn(ColumnType.INTEGER, "lastActivity");
            table.addColumn(ColumnType.BOOLEAN, "archived");
            // The link column needs its target table to exist, so class_UserDB is created first
            // when it is missing.
            if (!transaction.hasTable("class_UserDB")) {
                UserDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "users", transaction.getTable("class_UserDB"));
            // validateTable throws if this search index on _id is missing, so it must be created
            // with the table.
            table.addSearchIndex(table.getColumnIndex("_id"));
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_GroupDB");
    }

    /**
     * Throws RealmMigrationNeededException when the stored table differs from this class.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_GroupDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The GroupDB class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_GroupDB");
        // Exactly ten columns are required; an extra column fails here even when all ten expected
        // names are present.
        if (table.getColumnCount() != 10) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 10 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Collects name to type for every column, so the checks further down can test types by
        // name without caring about position.
        for (long i = 0; i < 10; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        columnIndices = new HashMap<String, Long>();
        // Each field name must resolve to a column; getColumnIndex gives -1 for a name the table
        // lacks.
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type GroupDB");
            }
            columnIndices.put(fieldName, index);
        }
        // These are assigned only after every name has been found, so a failing check leaves the
        // previous INDEX_ values as they were, while columnIndices has already been replaced by
        // the map built so far.
        INDEX__ID = table.getColumnIndex("_id");
        INDEX_NAME = table.getColumnIndex("name");
        INDEX_PICTURE = table.getColumnIndex("picture");
        INDEX_TYPE = table.getColumnIndex("type");
        INDEX_GROUPTYPE = table.getColumnIndex("groupType");
        INDEX_MEDIACOUNT = table.getColumnIndex("mediaCount");
        INDEX_USERCOUNT = table.getColumnIndex("userCount");
        INDEX_LASTACTIVITY = table.getColumnIndex("lastActivity");
        INDEX_ARCHIVED = table.getColumnIndex("archived");
        INDEX_USERS = table.getColumnIndex("users");

        if (!columnTypes.containsKey("_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field '_id'");
        }
        // Each stored type must match the Java type: strings as STRING, int and long as INTEGER,
        // boolean as BOOLEAN, the list as LINK_LIST.
        if (columnTypes.get("_id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field '_id'");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("_id"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field '_id'");
        }
        if (!columnTypes.containsKey("name")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'name'");
        }
        if (columnTypes.get("name") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name'");
        }
        if (!columnTypes.containsKey("picture")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'picture'");
        }
        if (columnTypes.get("picture") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'picture'");
        }
        if (!columnTypes.containsKey("type")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'type'");
        }
        if (columnTypes.get("type") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'type'");
        }
        if (!columnTypes.containsKey("groupType")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'groupType'");
        }
        if (columnTypes.get("groupType") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'groupType'");
        }
        if (!columnTypes.containsKey("mediaCount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mediaCount'");
        }
        if (columnTypes.get("mediaCount") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'mediaCount'");
        }
        if (!columnTypes.containsKey("userCount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'userCount'");
        }
        if (columnTypes.get("userCount") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'userCount'");
        }
        if (!columnTypes.containsKey("lastActivity")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lastActivity'");
        }
        // lastActivity is a long in Java but uses the same INTEGER column type as the int fields.
        if (columnTypes.get("lastActivity") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'lastActivity'");
        }
        if (!columnTypes.containsKey("archived")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'archived'");
        }
        if (columnTypes.get("archived") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'archived'");
        }
        if (!columnTypes.containsKey("users")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'users'");
        }
        if (columnTypes.get("users") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'UserDB' for field 'users'");
        }
        // The users column can only be checked against its target after the target table is known
        // to exist.
        if (!transaction.hasTable("class_UserDB")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_UserDB' for field 'users'");
        }
        Table usersTarget = transaction.getTable("class_UserDB");
        // hasSameSchema compares the table the users column points at with class_UserDB, so the
        // link must lead to a table shaped like UserDB.
        if (!table.getLinkTarget(INDEX_USERS).hasSameSchema(usersTarget)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'users': '" + table.getLinkTarget(INDEX_USERS).getName() + "' expected - was '" + usersTarget.getName() + "'");
        }
    }

    /**
     * The same name that initTable and validateTable use for the table.
     */
    public static String getTableName() {
        return "class_GroupDB";
    }

    /**
     * Fields in column-creation order, as one shared list.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns null until validateTable has run.
     */
    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * update is only passed on to the nested UserDB calls; this row itself is always created,
     * never looked up.
     */
    public static GroupDB createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Always creates a new row; keys that are missing or null leave the field at its default.
        GroupDB obj = realm.createObject(GroupDB.class);
        if (!json.isNull("_id")) {
            obj.set_id((String) json.getString("_id"));
        }
        if (!json.isNull("name")) {
            obj.setName((String) json.getString("name"));
        }
        if (!json.isNull("picture")) {
            obj.setPicture((String) json.getString("picture"));
        }
        if (!json.isNull("type")) {
            obj.setType((String) json.getString("type"));
        }
        if (!json.isNull("groupType")) {
            // getInt also accepts a numeric string and throws JSONException when the value cannot
            // be read as an int; the other typed getters below work the same way.
            obj.setGroupType((int) json.getInt("groupType"));
        }
        if (!json.isNull("mediaCount")) {
            obj.setMediaCount((int) json.getInt("mediaCount"));
        }
        if (!json.isNull("userCount")) {
            obj.setUserCount((int) json.getInt("userCount"));
        }
        if (!json.isNull("lastActivity")) {
            obj.setLastActivity((long) json.getLong("lastActivity"));
        }
        if (!json.isNull("archived")) {
            obj.setArchived((boolean) json.getBoolean("archived"));
        }
        if (!json.isNull("users")) {
            // Clearing the fresh row's list makes the array the whole list; each element must be a
            // JSON object, or getJSONObject throws, and each one becomes a UserDB through
            // UserDBRealmProxy.
            obj.getUsers().clear();
            JSONArray array = json.getJSONArray("users");
            for (int i = 0; i < array.length(); i++) {
                UserDB item = UserDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getUsers().add(item);
            }
        }
        return obj;
    }

    public static GroupDB createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The reader must sit before an object's opening brace; this consumes the whole object,
        // closing brace included.
        GroupDB obj = realm.createObject(GroupDB.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Unknown names and null values are skipped
            if (name.equals("_id") && reader.peek() != JsonToken.NULL) {
                obj.set_id((String) reader.nextString());
            } else if (name.equals("name") && reader.peek() != JsonToken.NULL) {
                obj.setName((String) reader.nextString());
            } else if (name.equals("picture") && reader.peek() != JsonToken.NULL) {
                obj.setPicture((String) reader.nextString());
            } else if (name.equals("type") && reader.peek() != JsonToken.NULL) {
                obj.setType((String) reader.nextString());
            } else if (name.equals("groupType") && reader.peek() != JsonToken.NULL) {
                obj.setGroupType((int) reader.nextInt());
            } else if (name.equals("mediaCount") && reader.peek() != JsonToken.NULL) {
                obj.setMediaCount((int) reader.nextInt());
            } else if (name.equals("userCount") && reader.peek() != JsonToken.NULL) {
                obj.setUserCount((int) reader.nextInt());
            } else if (name.equals("lastActivity") && reader.peek() != JsonToken.NULL) {
                obj.setLastActivity((long) reader.nextLong());
            } else if (name.equals("archived") && reader.peek() != JsonToken.NULL) {
                obj.setArchived((boolean) reader.nextBoolean());
            } else if (name.equals("users") && reader.peek() != JsonToken.NULL) {
                // Each array element is read as a full user object; a users key seen twice appends
                // the second array after the first, since nothing clears the list here.
                reader.beginArray();
                while (reader.hasNext()) {
                    UserDB item = UserDBRealmProxy.createUsingJsonStream(realm, reader);
                    obj.getUsers().add(item);
                }
                reader.endArray();
            } else {
                // Also consumes the null value of a known field, which keeps the reader aligned on
                // the next name.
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
    public static GroupDB copyOrUpdate(Realm realm, GroupDB object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // object.realm is null for an object held by no Realm, so such objects go to copy; a
        // managed object from a different Realm file is copied too.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Always builds a new row. Null strings are written as "".
     */
    public static GroupDB copy(Realm realm, GroupDB newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        GroupDB realmObject = realm.createObject(GroupDB.class);
        // Registered before the users are copied, so a later lookup of this same source object
        // during the pass finds the new row instead of copying it again.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.set_id(newObject.get_id() != null ? newObject.get_id() : "");
        realmObject.setName(newObject.getName() != null ? newObject.getName() : "");
        realmObject.setPicture(newObject.getPicture() != null ? newObject.getPicture() : "");
        realmObject.setType(newObject.getType() != null ? newObject.getType() : "");
        realmObject.setGroupType(newObject.getGroupType());
        realmObject.setMediaCount(newObject.getMediaCount());
        realmObject.setUserCount(newObject.getUserCount());
        realmObject.setLastActivity(newObject.getLastActivity());
        realmObject.setArchived(newObject.isArchived());
        // A null list leaves the new row with no links.
        RealmList<UserDB> usersList = newObject.getUsers();
        if (usersList != null) {
            RealmList<UserDB> usersRealmList = realmObject.getUsers();
            for (int i = 0; i < usersList.size(); i++) {
                // A user already in the cache is linked to its cached row, so one source user
                // reached twice is not copied twice.
                UserDB cached = (UserDB) cache.get(usersList.get(i));
                usersRealmList.add(cached != null ? cached : UserDBRealmProxy.copyOrUpdate(realm, usersList.get(i), update, cache));
            }
        }
        return realmObject;
    }

    /**
     * Overwrites every field, _id included, from newObject.
     */
    static GroupDB update(Realm realm, GroupDB realmObject, GroupDB newObject, Map<RealmObject, RealmObjectProxy> cache) {
        // Unlike copy this writes into an existing row; unlike setUsers, a null users list still
        // leaves the links empty, because the clear comes first.
        realmObject.set_id(newObject.get_id() != null ? newObject.get_id() : "");
        realmObject.setName(newObject.getName() != null ? newObject.getName() : "");
        realmObject.setPicture(newObject.getPicture() != null ? newObject.getPicture() : "");
        realmObject.setType(newObject.getType() != null ? newObject.getType() : "");
        realmObject.setGroupType(newObject.getGroupType());
        realmObject.setMediaCount(newObject.getMediaCount());
        realmObject.setUserCount(newObject.getUserCount());
        realmObject.setLastActivity(newObject.getLastActivity());
        realmObject.setArchived(newObject.isArchived());
        RealmList<UserDB> usersList = newObject.getUsers();
        RealmList<UserDB> usersRealmList = realmObject.getUsers();
        usersRealmList.clear();
        if (usersList != null) {
            for (int i = 0; i < usersList.size(); i++) {
                UserDB cached = (UserDB) cache.get(usersList.get(i));
                // Passes true as update whatever the caller asked for, so the nested users take
                // the update path of copyOrUpdate.
                usersRealmList.add(cached != null ? cached : UserDBRealmProxy.copyOrUpdate(realm, usersList.get(i), true, cache));
            }
        }
        return realmObject;
    }

    @Override
    public String toString() {
        // Returns early without reading any column when the object is not valid.
        if (!isValid()) return "Invalid object";
        StringBuilder stringBuilder = new StringBuilder("GroupDB = [");
        stringBuilder.append("{_id:");
        stringBuilder.append(get_id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(getName());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{picture:");
        stringBuilder.append(getPicture());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{type:");
        stringBuilder.append(getType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupType:");
        stringBuilder.append(getGroupType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mediaCount:");
        stringBuilder.append(getMediaCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{userCount:");
        stringBuilder.append(getUserCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastActivity:");
        stringBuilder.append(getLastActivity());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{archived:");
        stringBuilder.append(isArchived());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{users:");
        // Only the size of users is shown, e.g. RealmList<UserDB>[3], so the linked users are not
        // printed.
        stringBuilder.append("RealmList<UserDB>[").append(getUsers().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Built from the Realm path, table name and row index, so two proxies for the same row are equal.
     */
    @Override
    public int hashCode() {
        // Uses the same three inputs as equals, so equal proxies always hash alike.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Standard 17/31 mixing: result is ((17 * 31 + pathHash) * 31 + tableHash) * 31 + the
        // folded row index.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // XOR of the high and low halves folds the 64-bit index into an int; for index 5 the high
        // half is 0, so this adds 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means only another GroupDBRealmProxy can be equal, never a plain
        // GroupDB with the same values.
        if (o == null || getClass() != o.getClass()) return false;

        GroupDBRealmProxy aGroupDB = (GroupDBRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aGroupDB.realm.getPath();
        // Null-safe: two null paths count as equal, one null and one set path do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aGroupDB.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same path, table and row index mean the same stored row, whatever the column values.
        if (row.getIndex() != aGroupDB.row.getIndex()) return false;

        return true;
    }

}
