/*
 * Backs the UserDB model with a row in the Realm table "class_UserDB", turning every getter and
 * setter into a read or write on the bound row at a column index held in a static field. initTable
 * creates the fifteen columns in a new file, and validateTable checks an existing table's column
 * count, names and types, then records each column's index. The accessors depend on those indexes,
 * so validateTable must run before any proxy is read or written. The static factories build
 * managed objects from a JSONObject, from a streaming JsonReader, or by copying another UserDB.
 * equals, hashCode and toString work on the bound row and its realm rather than on Java fields.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.syvavia.Models.UserDB;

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

public class UserDBRealmProxy extends UserDB implements RealmObjectProxy {

    /**
     * Column positions shared by every proxy of this class because they are static; they hold the
     * language default 0 until validateTable assigns them from the table, so an accessor called
     * before validation would address column 0.
     */
    private static long INDEX__ID;
    private static long INDEX_EMAIL;
    private static long INDEX_FIRSTNAME;
    private static long INDEX_LASTNAME;
    private static long INDEX_POSITION;
    private static long INDEX_STATUS;
    private static long INDEX_AVATAR;
    private static long INDEX_COVERPHOTO;
    private static long INDEX_GOAL;
    private static long INDEX_ABOUT;
    private static long INDEX_MOOD_STICKER;
    private static long INDEX_LASTACTIVITY;
    private static long INDEX_ISVERIFIED;
    private static long INDEX_ISNETWORKADMIN;
    private static long INDEX_LEVEL;
    /**
     * Name-to-index map that each validateTable call builds anew and getColumnIndices hands out as
     * is; it stays null until the first validation.
     */
    private static Map<String, Long> columnIndices;

    /**
     * Model field names in the same order initTable adds the columns; they are wrapped as
     * unmodifiable so callers of getFieldNames cannot change the list that validateTable walks to
     * resolve indexes.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("_id");
        fieldNames.add("email");
        fieldNames.add("firstname");
        fieldNames.add("lastname");
        fieldNames.add("position");
        fieldNames.add("status");
        fieldNames.add("avatar");
        fieldNames.add("coverPhoto");
        fieldNames.add("goal");
        fieldNames.add("about");
        fieldNames.add("mood_sticker");
        fieldNames.add("lastActivity");
        fieldNames.add("isVerified");
        fieldNames.add("isNetworkAdmin");
        fieldNames.add("level");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Each accessor first asks the owning realm to check that it is still valid and only then
     * touches the row, so the check always comes before the native read or write.
     */
    @Override
    public String get_id() {

        realm.checkIfValid();
        return row.getString(INDEX__ID);



    }
    /**
     * Writes the value straight to the row; copy and update pass "" in place of null, but a direct
     * call hands the value through unchanged.
     */
    @Override
    public void set_id(String value) {

        realm.checkIfValid();
        row.setString(INDEX__ID, value);
    }

    @Override
    public String getEmail() {

        realm.checkIfValid();
        return row.getString(INDEX_EMAIL);
    }
    @Override
    public void setEmail(String value) {

        realm.checkIfValid();
        row.setString(INDEX_EMAIL, value);
    }

    @Override
    public String getFirstname() {

        realm.checkIfValid();
        return row.getString(INDEX_FIRSTNAME);
    }
    @Override
    public void setFirstname(String value) {

        realm.checkIfValid();
        row.setString(INDEX_FIRSTNAME, value);
    }

    @Override
    public String getLastname() {

        realm.checkIfValid();
        return row.getString(INDEX_LASTNAME);
    }
    @Override
    public void setLastname(String value) {

        realm.checkIfValid();
        row.setString(INDEX_LASTNAME, value);
    }

    @Override
    public String getPosition() {

        realm.checkIfValid();
        return row.getString(INDEX_POSITION);
    }
    @Override
    public void setPosition(String value) {

        realm.checkIfValid();
        row.setString(INDEX_POSITION, value);
    }

    @Override
    public String getStatus() {

        realm.checkIfValid();
        return row.getString(INDEX_STATUS);
    }
    @Override
    public void setStatus(String value) {

        realm.checkIfValid();
        row.setString(INDEX_STATUS, value);
    }

    @Override
    public String getAvatar() {

        realm.checkIfValid();
        return row.getString(INDEX_AVATAR);
    }
    @Override
    public void setAvatar(String value) {

        realm.checkIfValid();
        row.setString(INDEX_AVATAR, value);
    }

    @Override
    public String getCoverPhoto() {

        realm.checkIfValid();
        return row.getString(INDEX_COVERPHOTO);
    }
    @Override
    public void setCoverPhoto(String value) {

        realm.checkIfValid();
        row.setString(INDEX_COVERPHOTO, value);
    }

    @Override
    public String getGoal() {

        realm.checkIfValid();
        return row.getString(INDEX_GOAL);
    }
    @Override
    public void setGoal(String value) {

        realm.checkIfValid();
        row.setString(INDEX_GOAL, value);
    }

    @Override
    public String getAbout() {

        realm.checkIfValid();
        return row.getString(INDEX_ABOUT);
    }
    @Override
    public void setAbout(String value) {

        realm.checkIfValid();
        row.setString(INDEX_ABOUT, value);
    }

    @Override
    public String getMood_sticker() {

        realm.checkIfValid();
        return row.getString(INDEX_MOOD_STICKER);
    }
    @Override
    public void setMood_sticker(String value) {

        realm.checkIfValid();
        row.setString(INDEX_MOOD_STICKER, value);
    }

    /**
     * lastActivity sits in an INTEGER column and is read and written as a full 64-bit long with no
     * conversion.
     */
    @Override
    public long getLastActivity() {

        realm.checkIfValid();
        return row.getLong(INDEX_LASTACTIVITY);
    }
    @Override
    public void setLastActivity(long value) {

        realm.checkIfValid();
        row.setLong(INDEX_LASTACTIVITY, value);
    }

    /**
     * The getter is isVerified and the setter setVerified, but the column that both use here, and
     * that initTable, validateTable and both JSON readers name, is "isVerified".
     */
    @Override
    public boolean isVerified() {

        realm.checkIfValid();
        return row.getBoolean(INDEX_ISVERIFIED);
    }
    @Override
    public void setVerified(boolean value) {

        realm.checkIfValid();
        row.setBoolean(INDEX_ISVERIFIED, value);
    }

    @Override
    public boolean isNetworkAdmin() {

        realm.checkIfValid();
        return row.getBoolean(INDEX_ISNETWORKADMIN);
    }
    @Override
    public void setNetworkAdmin(boolean value) {

        realm.checkIfValid();
        row.setBoolean(INDEX_ISNETWORKADMIN, value);
    }

    /**
     * level is read from its INTEGER column as a long and narrowed to int, so a stored value
     * outside int range comes back as its low 32 bits; for example 4294967297 (2^32 + 1) reads as
     * 1.
     */
    @Override
    public int getLevel() {

        realm.checkIfValid();
        return (int) row.getLong(INDEX_LEVEL);
    }
    /**
     * The int widens to long without loss on write, so any value set here reads back unchanged
     * through getLevel.
     */
    @Override
    public void setLevel(int value) {

        realm.checkIfValid();
        row.setLong(INDEX_LEVEL, value);
    }

    /**
     * Creates the table only when the transaction lacks "class_UserDB", adding the fifteen columns
     * in FIELD_NAMES order, so a fresh table has _id at index 0 through level at index 14. An
     * existing table is returned as found with no column checks; those are done by validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        Table table;
        if(!transaction.hasTable("class_UserDB")) {
            table = transaction.getTable("class_UserDB");
            table.addColumn(ColumnType.STRING, "_id");
            table.addColumn(ColumnType.STRING, "email");
            table.addColumn(ColumnType.STRING, "firstname");
            table.addColumn(ColumnType.STRING, "lastname");
            table.addColumn(ColumnType.STRING, "position");
            table.addColumn(ColumnType.STRING, "status");
            table.addColumn(ColumnType.STRING, "avatar");
            table.addColumn(ColumnType.STRING, "coverPhoto");
            table.addColumn(ColumnType.STRING, "goal");
            table.addColumn(ColumnType.STRING, "about");
            table.addColumn(ColumnType.STRING, "mood_sticker");
            table.addColumn(ColumnType.INTEGER, "lastActivity");
            table.addColumn(ColumnType.BOOLEAN, "isVerified");
            table.addColumn(ColumnType.BOOLEAN, "isNetworkAdmin");
            table.addColumn(ColumnType.INTEGER, "level");
            // The _id column gets a search index here because validateTable rejects a table whose
            // _id column has none.
            table.addSearchIndex(table.getColumnIndex("_id"));
            table.setPrimaryKey("");
        } else {
            table = transaction.getTable("class_UserDB");
        }
        return table;
    }

    /**
     * Throws RealmMigrationNeededException, carrying the file path, at the first mismatch between
     * the stored table and this model. On success it fills columnIndices and every INDEX_ field,
     * which all the accessors read.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_UserDB")){
            throw new RealmMigrationNeededException(transaction.getPath(), "The UserDB class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_UserDB");
        // The count must be exactly 15, so both an extra column and a missing column fail here
        // before any name is looked up. That also lets the loop below read columns 0 to 14 without
        // running past the end.
        if (table.getColumnCount() != 15) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 15 but was " + table.getColumnCount());
        }
        // Maps each stored column name to its type so the per-field checks further down can look
        // types up by name, whatever the column order.
        Map<String, io.realm.internal.ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < 15; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }
        columnIndices = new HashMap<String, Long>();
        // getColumnIndex returns -1 for a name the table lacks. That stops validation with the
        // missing field's name before any INDEX_ field is assigned.
        for(String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type UserDB");
            }
            columnIndices.put(fieldName, index);
        }

        // Indexes are looked up by name, not assumed by position, so a table whose columns are
        // ordered differently from initTable's still maps correctly; if email sat at position 3,
        // INDEX_EMAIL becomes 3. These assignments happen before the type checks below, so a later
        // type failure leaves the new indexes already stored.
        INDEX__ID = table.getColumnIndex("_id");
        INDEX_EMAIL = table.getColumnIndex("email");
        INDEX_FIRSTNAME = table.getColumnIndex("firstname");
        INDEX_LASTNAME = table.getColumnIndex("lastname");
        INDEX_POSITION = table.getColumnIndex("position");
        INDEX_STATUS = table.getColumnIndex("status");
        INDEX_AVATAR = table.getColumnIndex("avatar");
        INDEX_COVERPHOTO = table.getColumnIndex("coverPhoto");
        INDEX_GOAL = table.getColumnIndex("goal");
        INDEX_ABOUT = table.getColumnIndex("about");
        INDEX_MOOD_STICKER = table.getColumnIndex("mood_sticker");
        INDEX_LASTACTIVITY = table.getColumnIndex("lastActivity");
        INDEX_ISVERIFIED = table.getColumnIndex("isVerified");
        INDEX_ISNETWORKADMIN = table.getColumnIndex("isNetworkAdmin");
        INDEX_LEVEL = table.getColumnIndex("level");

        // Each field is then checked for presence and exact column type. The eleven text fields
        // need STRING, lastActivity and level need INTEGER, and isVerified and isNetworkAdmin need
        // BOOLEAN. Only _id must also carry a search index.
        if (!columnTypes.containsKey("_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field '_id'");
        }
        if (columnTypes.get("_id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field '_id'");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("_id"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field '_id'");
        }
        if (!columnTypes.containsKey("email")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'email'");
        }
        if (columnTypes.get("email") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'email'");
        }
        if (!columnTypes.containsKey("firstname")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'firstname'");
        }
        if (columnTypes.get("firstname") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'firstname'");
        }
        if (!columnTypes.containsKey("lastname")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lastname'");
        }
        if (columnTypes.get("lastname") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'lastname'");
        }
        if (!columnTypes.containsKey("position")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'position'");
        }
        if (columnTypes.get("position") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'position'");
        }
        if (!columnTypes.containsKey("status")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'status'");
        }
        if (columnTypes.get("status") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'status'");
        }
        if (!columnTypes.containsKey("avatar")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'avatar'");
        }
        if (columnTypes.get("avatar") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'avatar'");
        }
        if (!columnTypes.containsKey("coverPhoto")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'coverPhoto'");
        }
        if (columnTypes.get("coverPhoto") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'coverPhoto'");
        }
        if (!columnTypes.containsKey("goal")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'goal'");
        }
        if (columnTypes.get("goal") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'goal'");
        }
        if (!columnTypes.containsKey("about")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'about'");
        }
        if (columnTypes.get("about") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'about'");
        }
        if (!columnTypes.containsKey("mood_sticker")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mood_sticker'");
        }
        if (columnTypes.get("mood_sticker") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mood_sticker'");
        }
        if (!columnTypes.containsKey("lastActivity")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lastActivity'");
        }
        if (columnTypes.get("lastActivity") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'lastActivity'");
        }
        if (!columnTypes.containsKey("isVerified")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'isVerified'");
        }
        if (columnTypes.get("isVerified") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'isVerified'");
        }
        if (!columnTypes.containsKey("isNetworkAdmin")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'isNetworkAdmin'");
        }
        if (columnTypes.get("isNetworkAdmin") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'isNetworkAdmin'");
        }
        if (!columnTypes.containsKey("level")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'level'");
        }
        // The int field is checked against INTEGER exactly like the long lastActivity, because the
        // column type does not record the narrower Java type.
        if (columnTypes.get("level") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'level'");
        }

    }

    /**
     * The same literal name that initTable and validateTable use to find or create the table.
     */
    public static String getTableName() {
        return "class_UserDB";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns the map built by the latest validateTable call, not a copy, so it is null before the
     * first validation.
     */
    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    // Absent and null keys are both left untouched.
    public static UserDB createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
            throws JSONException {
        // The row is created before any key is read, so every call adds a new object. A
        // JSONException from a mistyped value part-way through leaves that row holding only the
        // fields set before it, and fields whose keys are skipped keep whatever the new row starts
        // with.
        UserDB obj = realm.createObject(UserDB.class);
        if (!json.isNull("_id")) {
            obj.set_id((String) json.getString("_id"));
        }
        if (!json.isNull("email")) {
            obj.setEmail((String) json.getString("email"));
        }
        if (!json.isNull("firstname")) {
            obj.setFirstname((String) json.getString("firstname"));
        }
        if (!json.isNull("lastname")) {
            obj.setLastname((String) json.getString("lastname"));
        }
        if (!json.isNull("position")) {
            obj.setPosition((String) json.getString("position"));
        }
        if (!json.isNull("status")) {
            obj.setStatus((String) json.getString("status"));
        }
        if (!json.isNull("avatar")) {
            obj.setAvatar((String) json.getString("avatar"));
        }
        if (!json.isNull("coverPhoto")) {
            obj.setCoverPhoto((String) json.getString("coverPhoto"));
        }
        if (!json.isNull("goal")) {
            obj.setGoal((String) json.getString("goal"));
        }
        if (!json.isNull("about")) {
            obj.setAbout((String) json.getString("about"));
        }
        if (!json.isNull("mood_sticker")) {
            obj.setMood_sticker((String) json.getString("mood_sticker"));
        }
        // getLong, getBoolean and getInt throw JSONException when the value cannot be read as that
        // type, ending the method with the created row already in the realm.
        if (!json.isNull("lastActivity")) {
            obj.setLastActivity((long) json.getLong("lastActivity"));
        }
        if (!json.isNull("isVerified")) {
            obj.setVerified((boolean) json.getBoolean("isVerified"));
        }
        if (!json.isNull("isNetworkAdmin")) {
            obj.setNetworkAdmin((boolean) json.getBoolean("isNetworkAdmin"));
        }
        if (!json.isNull("level")) {
            obj.setLevel((int) json.getInt("level"));
        }
        return obj;
    }

    // Null values are skipped without touching the field.
    public static UserDB createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        // As in the JSONObject path, the row is created before parsing starts. The reader must sit
        // just before an object's opening brace, which beginObject consumes, and the loop reads
        // name/value pairs until hasNext reports the closing brace.
        UserDB obj = realm.createObject(UserDB.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("_id")) {
                // peek looks for a JSON null without consuming it, and skipValue then consumes it,
                // so the reader stays aligned on the next name and the field keeps its value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.set_id((String) reader.nextString());
                }
            } else if (name.equals("email")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setEmail((String) reader.nextString());
                }
            } else if (name.equals("firstname")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setFirstname((String) reader.nextString());
                }
            } else if (name.equals("lastname")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setLastname((String) reader.nextString());
                }
            } else if (name.equals("position")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setPosition((String) reader.nextString());
                }
            } else if (name.equals("status")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setStatus((String) reader.nextString());
                }
            } else if (name.equals("avatar")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setAvatar((String) reader.nextString());
                }
            } else if (name.equals("coverPhoto")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setCoverPhoto((String) reader.nextString());
                }
            } else if (name.equals("goal")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setGoal((String) reader.nextString());
                }
            } else if (name.equals("about")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setAbout((String) reader.nextString());
                }
            } else if (name.equals("mood_sticker")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setMood_sticker((String) reader.nextString());
                }
            } else if (name.equals("lastActivity")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    // nextLong, nextBoolean and nextInt throw when the next token is not of that
                    // kind; nextInt also throws when the number has a fraction or exceeds int
                    // range. One bad value therefore aborts the parse after the row already
                    // exists.
                    obj.setLastActivity((long) reader.nextLong());
                }
            } else if (name.equals("isVerified")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setVerified((boolean) reader.nextBoolean());
                }
            } else if (name.equals("isNetworkAdmin")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setNetworkAdmin((boolean) reader.nextBoolean());
                }
            } else if (name.equals("level")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setLevel((int) reader.nextInt());
                }
            } else {
                // Unknown keys are skipped together with their whole value, nested objects and
                // arrays included, so extra fields in the input do not break parsing.
                reader.skipValue();
            }
        }
        // endObject consumes the closing brace, leaving the caller's reader just after this object
        // so it can continue with whatever follows.
        reader.endObject();
        return obj;
    }

    /**
     * Decides between reuse and copy: an object already managed by a Realm at the same file path
     * comes back as is. An object with no realm, or one from a different file, goes through copy
     * into this realm.
     */
    public static UserDB copyOrUpdate(Realm realm, UserDB object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // The comparison is on path strings, so two Realm instances opened on the same file count
        // as the same realm and no copy is made.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new managed object and fills every field from newObject. Each string is copied
     * with null replaced by "", so a source whose email is null gets a stored email of "". Longs,
     * booleans and level are copied as they are.
     */
    public static UserDB copy(Realm realm, UserDB newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        UserDB realmObject = realm.createObject(UserDB.class);
        // The new object is recorded in cache, keyed by the source object, before any field is
        // copied, so the mapping already exists while the copy is being filled.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.set_id(newObject.get_id() != null ? newObject.get_id() : "");
        realmObject.setEmail(newObject.getEmail() != null ? newObject.getEmail() : "");
        realmObject.setFirstname(newObject.getFirstname() != null ? newObject.getFirstname() : "");
        realmObject.setLastname(newObject.getLastname() != null ? newObject.getLastname() : "");
        realmObject.setPosition(newObject.getPosition() != null ? newObject.getPosition() : "");
        realmObject.setStatus(newObject.getStatus() != null ? newObject.getStatus() : "");
        realmObject.setAvatar(newObject.getAvatar() != null ? newObject.getAvatar() : "");
        realmObject.setCoverPhoto(newObject.getCoverPhoto() != null ? newObject.getCoverPhoto() : "");
        realmObject.setGoal(newObject.getGoal() != null ? newObject.getGoal() : "");
        realmObject.setAbout(newObject.getAbout() != null ? newObject.getAbout() : "");
        realmObject.setMood_sticker(newObject.getMood_sticker() != null ? newObject.getMood_sticker() : "");
        realmObject.setLastActivity(newObject.getLastActivity());
        realmObject.setVerified(newObject.isVerified());
        realmObject.setNetworkAdmin(newObject.isNetworkAdmin());
        realmObject.setLevel(newObject.getLevel());
        return realmObject;
    }

    /**
     * Overwrites every field of an already managed object from newObject, _id included, using the
     * same null-to-"" rule as copy, and returns that same object.
     */
    static UserDB update(Realm realm, UserDB realmObject, UserDB newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.set_id(newObject.get_id() != null ? newObject.get_id() : "");
        realmObject.setEmail(newObject.getEmail() != null ? newObject.getEmail() : "");
        realmObject.setFirstname(newObject.getFirstname() != null ? newObject.getFirstname() : "");
        realmObject.setLastname(newObject.getLastname() != null ? newObject.getLastname() : "");
        realmObject.setPosition(newObject.getPosition() != null ? newObject.getPosition() : "");
        realmObject.setStatus(newObject.getStatus() != null ? newObject.getStatus() : "");
        realmObject.setAvatar(newObject.getAvatar() != null ? newObject.getAvatar() : "");
        realmObject.setCoverPhoto(newObject.getCoverPhoto() != null ? newObject.getCoverPhoto() : "");
        realmObject.setGoal(newObject.getGoal() != null ? newObject.getGoal() : "");
        realmObject.setAbout(newObject.getAbout() != null ? newObject.getAbout() : "");
        realmObject.setMood_sticker(newObject.getMood_sticker() != null ? newObject.getMood_sticker() : "");
        realmObject.setLastActivity(newObject.getLastActivity());
        realmObject.setVerified(newObject.isVerified());
        realmObject.setNetworkAdmin(newObject.isNetworkAdmin());
        realmObject.setLevel(newObject.getLevel());
        return realmObject;
    }

    /**
     * Produces text such as "UserDB = [{_id:a1},{email:x},...,{level:3}]", with the fields in
     * FIELD_NAMES order; a null string is appended by StringBuilder as the word null.
     */
    @Override
    public String toString() {
        // Returns before any accessor runs, so an object whose row is no longer valid never
        // reaches the realm check or the row reads below.
        if (!isValid()) return "Invalid object";
        StringBuilder stringBuilder = new StringBuilder("UserDB = [");
        stringBuilder.append("{_id:");
        stringBuilder.append(get_id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{email:");
        stringBuilder.append(getEmail());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{firstname:");
        stringBuilder.append(getFirstname());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastname:");
        stringBuilder.append(getLastname());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{position:");
        stringBuilder.append(getPosition());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{status:");
        stringBuilder.append(getStatus());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{avatar:");
        stringBuilder.append(getAvatar());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{coverPhoto:");
        stringBuilder.append(getCoverPhoto());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{goal:");
        stringBuilder.append(getGoal());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{about:");
        stringBuilder.append(getAbout());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mood_sticker:");
        stringBuilder.append(getMood_sticker());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastActivity:");
        stringBuilder.append(getLastActivity());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isVerified:");
        stringBuilder.append(isVerified());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isNetworkAdmin:");
        stringBuilder.append(isNetworkAdmin());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{level:");
        stringBuilder.append(getLevel());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hashes the realm file path, the table name and the row index, never the field values, so two
     * proxies for the same row hash alike even when fetched separately.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // (int)(rowIndex ^ (rowIndex >>> 32)) folds the 64-bit index into 32 bits; row 5
        // contributes 5, while row 2^32 + 5 contributes 1 ^ 5 = 4.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only when both are exactly this proxy class and share realm path,
     * table name and row index. Those are the same three inputs hashCode combines, which keeps the
     * two methods consistent; field contents are never compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserDBRealmProxy aUserDB = (UserDBRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aUserDB.realm.getPath();
        // This null-safe comparison treats two null paths as equal and a null path against a
        // non-null one as different; the table-name check below follows the same pattern.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aUserDB.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aUserDB.row.getIndex()) return false;

        return true;
    }

}
