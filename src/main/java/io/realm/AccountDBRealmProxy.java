/*
 * Maps an AccountDB object onto a row of the "class_AccountDB" table, which has one link to a
 * UserDB row, one link to a NetworkDB row and two link lists of UserDB rows. initTable creates
 * that table and any missing target tables. validateTable checks an existing schema and fills the
 * static column indices that every getter and setter reads, so it must run before any accessor is
 * used. The JSON and copy methods create new rows and recurse into UserDBRealmProxy and
 * NetworkDBRealmProxy for linked objects, sharing a cache map so that a source object already
 * copied is reused. equals and hashCode identify a proxy by realm path, table name and row index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.syvavia.Models.AccountDB;
import com.syvavia.Models.NetworkDB;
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
 * Accessors read and write the inherited row through the static column indices instead of Java
 * fields, and the inherited realm turns stored row indices back into objects.
 */
public class AccountDBRealmProxy extends AccountDB
    implements RealmObjectProxy {

    
    /**
     * Field name to column index, built by validateTable; it is null until validateTable has run.
     */
    private static Map<String, Long> columnIndices;
    /**
     * Column positions of the four fields. They hold 0 until validateTable assigns them, so
     * accessors only address the right columns after validation.
     */
    private static long INDEX_USER;
    private static long INDEX_NETWORK;
    private static long INDEX_CONTACTS;
    private static long INDEX_NETWORKCONTACTS;
    
    /**
     * Same order as the columns are added in initTable; validateTable walks this list to check
     * that each field exists.
     */
    private final static List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("user");
        fieldNames.add("network");
        fieldNames.add("contacts");
        fieldNames.add("networkContacts");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }


    @Override
     public UserDB getUser() {
         // A null link maps to null; otherwise the stored row index is resolved in the UserDB
         // table into a UserDB object.
         return row.isNullLink(INDEX_USER) ? null : realm.get(UserDB.class, row.getLink(INDEX_USER));
     } 
 
     @Override
     public void setUser(UserDB value) {
         if (value == null) {
             row.nullifyLink(INDEX_USER);
         } else {
             // Only the row index of value is stored, so value must already have a row, and that
             // index is read back against the UserDB table.
             row.setLink(INDEX_USER, value.row.getIndex());
         }
     } 
 
     @Override
     public NetworkDB getNetwork() {
         return row.isNullLink(INDEX_NETWORK) ? null : realm.get(NetworkDB.class, row.getLink(INDEX_NETWORK));
     } 
 
     @Override
     public void setNetwork(NetworkDB value) {
         if (value == null) {
             row.nullifyLink(INDEX_NETWORK);
         } else {
             row.setLink(INDEX_NETWORK, value.row.getIndex());
         }
     } 
 
     @Override
     public RealmList<UserDB> getContacts() {
         // Each call wraps the live link list of this row in a new RealmList, so changes made
         // through it go straight to the stored links.
         return new RealmList<UserDB>(UserDB.class, row.getLinkList(INDEX_CONTACTS), realm);
     } 
 
     @Override
     public void setContacts(RealmList<UserDB> value) {
         // A null argument leaves the existing links untouched. Otherwise the list is cleared and
         // each element's row index is appended in iteration order.
         LinkView links = row.getLinkList(INDEX_CONTACTS);
         if (value != null) {
             links.clear();
             for (RealmObject linkedObject : value) {
                 links.add(linkedObject.row.getIndex());
             }
         }
     } 
 
     @Override
     public RealmList<UserDB> getNetworkContacts() {
         return new RealmList<UserDB>(UserDB.class, row.getLinkList(INDEX_NETWORKCONTACTS), realm);
     } 
 
     @Override
     public void setNetworkContacts(RealmList<UserDB> value) {
         // Same rule as setContacts: null changes nothing, a non-null list replaces the links in
         // order.
         LinkView links = row.getLinkList(INDEX_NETWORKCONTACTS);
         if (value != null) {
             links.clear();
             for (RealmObject linkedObject : value) {
                 links.add(linkedObject.row.getIndex());
             }
         }
     } 
 

    /**
     * The columns are only added when the table is first created; their creation order gives user,
     * network, contacts and networkContacts the indices 0 to 3.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_AccountDB")) {
            Table table = transaction.getTable("class_AccountDB");
            
            // A link column needs its target table to exist, so the UserDB table is created first
            // if it is absent.
            if (!transaction.hasTable("class_UserDB")){ 
                UserDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK, "user", transaction.getTable("class_UserDB"));
            
            if (!transaction.hasTable("class_NetworkDB")){ 
                NetworkDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK, "network", transaction.getTable("class_NetworkDB"));
            
            // After the first check has created class_UserDB, this check and the next one find the
            // table and call nothing.
            if (!transaction.hasTable("class_UserDB")){ 
                UserDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "contacts", transaction.getTable("class_UserDB"));
            
            if (!transaction.hasTable("class_UserDB")){ 
                UserDBRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "networkContacts", transaction.getTable("class_UserDB"));
            
            table.setPrimaryKey("");
            return table;
        }
        // An existing table is returned as it stands, without adding or checking columns.
        return transaction.getTable("class_AccountDB");
    }

    /**
     * Throws RealmMigrationNeededException when the stored table differs from the expected four
     * link fields in count, name, column type or target table, or when the table is missing.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (transaction.hasTable("class_AccountDB")) {
            Table table = transaction.getTable("class_AccountDB");
            // The count must be exactly 4, so an extra column fails here just as a missing one
            // does.
            if (table.getColumnCount() != 4) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 4 but was " + table.getColumnCount());
            }
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            // Records the name and type of columns 0 to 3 so each field's type can be checked by
            // name below.
            for (long i = 0; i < 4; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            columnIndices = new HashMap<String, Long>();
            for (String fieldName : getFieldNames()) {
                long index = table.getColumnIndex(fieldName);
                // A result of -1 means no column has that name.
                if (index == -1) {
                    throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type AccountDB");
                }
                columnIndices.put(fieldName, index);
            }
            // Must run before the link-target checks below, which read the target tables through
            // these indices.
            INDEX_USER = table.getColumnIndex("user");
            INDEX_NETWORK = table.getColumnIndex("network");
            INDEX_CONTACTS = table.getColumnIndex("contacts");
            INDEX_NETWORKCONTACTS = table.getColumnIndex("networkContacts");

            
            if (!columnTypes.containsKey("user")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'user'");
            }
            if (columnTypes.get("user") != ColumnType.LINK) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'UserDB' for field 'user'");
            }
            if (!transaction.hasTable("class_UserDB")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_UserDB' for field 'user'");
            }
            Table userTarget = transaction.getTable("class_UserDB");
            // The link column must point at a table with the same schema as class_UserDB, not just
            // any table.
            if (!table.getLinkTarget(INDEX_USER).hasSameSchema(userTarget)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'user': '" + table.getLinkTarget(INDEX_USER).getName() + "' expected - was '" + userTarget.getName() + "'");
            }
            
            if (!columnTypes.containsKey("network")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'network'");
            }
            if (columnTypes.get("network") != ColumnType.LINK) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'NetworkDB' for field 'network'");
            }
            if (!transaction.hasTable("class_NetworkDB")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_NetworkDB' for field 'network'");
            }
            Table networkTarget = transaction.getTable("class_NetworkDB");
            // Same target check for the network link against class_NetworkDB.
            if (!table.getLinkTarget(INDEX_NETWORK).hasSameSchema(networkTarget)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'network': '" + table.getLinkTarget(INDEX_NETWORK).getName() + "' expected - was '" + networkTarget.getName() + "'");
            }
            
            if (!columnTypes.containsKey("contacts")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'contacts'");
            }
            if (columnTypes.get("contacts") != ColumnType.LINK_LIST) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'UserDB' for field 'contacts'");
            }
            if (!transaction.hasTable("class_UserDB")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_UserDB' for field 'contacts'");
            }
            Table contactsTarget = transaction.getTable("class_UserDB");
            // Both link lists target UserDB, so they are compared against class_UserDB as well.
            if (!table.getLinkTarget(INDEX_CONTACTS).hasSameSchema(contactsTarget)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'contacts': '" + table.getLinkTarget(INDEX_CONTACTS).getName() + "' expected - was '" + contactsTarget.getName() + "'");
            }
            
            if (!columnTypes.containsKey("networkContacts")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'networkContacts'");
            }
            if (columnTypes.get("networkContacts") != ColumnType.LINK_LIST) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'UserDB' for field 'networkContacts'");
            }
            if (!transaction.hasTable("class_UserDB")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_UserDB' for field 'networkContacts'");
            }
            Table networkContactsTarget = transaction.getTable("class_UserDB");
            if (!table.getLinkTarget(INDEX_NETWORKCONTACTS).hasSameSchema(networkContactsTarget)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'networkContacts': '" + table.getLinkTarget(INDEX_NETWORKCONTACTS).getName() + "' expected - was '" + networkContactsTarget.getName() + "'");
            }
            
        } else {
            throw new RealmMigrationNeededException(transaction.getPath(), "The AccountDB class is missing from the schema for this Realm.");
        }
    }

    public static String getTableName() {
        return "class_AccountDB";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    public static Map<String,Long> getColumnIndices() {
        // Returns null if validateTable has not run yet.
        return columnIndices;
    }

    /**
     * Always creates a new AccountDB row; update is only passed on to the nested UserDB and
     * NetworkDB calls. org.json's isNull is true for absent keys as well as JSON null, so a
     * missing field leaves that link empty.
     */
    public static AccountDB createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        AccountDB obj = realm.createObject(AccountDB.class);
        
        if (!json.isNull("user")) {
            // The nested object is created or updated by its own proxy, and only its row is linked
            // here.
            UserDB userObj = UserDBRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("user"), update);
            obj.setUser(userObj);
        }
        if (!json.isNull("network")) {
            NetworkDB networkObj = NetworkDBRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("network"), update);
            obj.setNetwork(networkObj);
        }
        if (!json.isNull("contacts")) {
            obj.getContacts().clear();
            // Each array element is turned into a UserDB row and appended in array order, so an
            // array of 2 objects gives a list of 2 links.
            JSONArray array = json.getJSONArray("contacts");
            for (int i = 0; i < array.length(); i++) {
                UserDB item = UserDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getContacts().add(item);
            }
        }
        if (!json.isNull("networkContacts")) {
            obj.getNetworkContacts().clear();
            JSONArray array = json.getJSONArray("networkContacts");
            for (int i = 0; i < array.length(); i++) {
                UserDB item = UserDBRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getNetworkContacts().add(item);
            }
        }
        return obj;
    }

    /**
     * The reader must be positioned at the start of a JSON object; the whole object, including its
     * closing brace, is consumed.
     */
    public static AccountDB createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        AccountDB obj = realm.createObject(AccountDB.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // An explicit null falls through to skipValue, which consumes the null token and
            // leaves the link unset.
            if (name.equals("user") && reader.peek() != JsonToken.NULL) {
                UserDB userObj = UserDBRealmProxy.createUsingJsonStream(realm, reader);
                obj.setUser(userObj);
            } else if (name.equals("network") && reader.peek() != JsonToken.NULL) {
                NetworkDB networkObj = NetworkDBRealmProxy.createUsingJsonStream(realm, reader);
                obj.setNetwork(networkObj);
            } else if (name.equals("contacts") && reader.peek() != JsonToken.NULL) {
                // Each array element must itself be a JSON object; the UserDB proxy reads one
                // element per loop pass until the array ends.
                reader.beginArray();
                while (reader.hasNext()) {
                    UserDB item = UserDBRealmProxy.createUsingJsonStream(realm, reader);
                    obj.getContacts().add(item);
                }
                reader.endArray();
            } else if (name.equals("networkContacts") && reader.peek() != JsonToken.NULL) {
                reader.beginArray();
                while (reader.hasNext()) {
                    UserDB item = UserDBRealmProxy.createUsingJsonStream(realm, reader);
                    obj.getNetworkContacts().add(item);
                }
                reader.endArray();
            } else {
                // Unknown names and null values are skipped so that the next nextName call stays
                // in step with the stream.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    public static AccountDB copyOrUpdate(Realm realm, AccountDB object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // An object that already belongs to a realm with the same path is returned as is; an
        // object with no realm, or one from another realm, is copied.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Always creates a new row. It is cached under the source object before any links are copied,
     * so a nested copy that reaches newObject again gets this row from the cache instead of
     * creating another.
     */
    public static AccountDB copy(Realm realm, AccountDB newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        AccountDB realmObject = realm.createObject(AccountDB.class);
        cache.put(newObject, (RealmObjectProxy)realmObject);
        
        // Create and copy any objects contained by the AccountDB object
        UserDB userObj = newObject.getUser();
        if (userObj != null) {
           // The cache is keyed by source object; a hit means that object was already copied in
           // this pass and its row is reused.
           UserDB cacheuser = (UserDB) cache.get(userObj);
           if (cacheuser != null) {
               realmObject.setUser(cacheuser);
           } else {
               // A miss copies or reuses the linked user through its own proxy, passing the same
               // cache so nested objects are shared too.
               realmObject.setUser(UserDBRealmProxy.copyOrUpdate(realm, userObj, update, cache));
           }
        }
        NetworkDB networkObj = newObject.getNetwork();
        if (networkObj != null) {
           NetworkDB cachenetwork = (NetworkDB) cache.get(networkObj);
           if (cachenetwork != null) {
               realmObject.setNetwork(cachenetwork);
           } else {
               realmObject.setNetwork(NetworkDBRealmProxy.copyOrUpdate(realm, networkObj, update, cache));
           }
        }
        RealmList<UserDB> contactsList = newObject.getContacts();
        // The new row's list starts empty, so items are appended in source order without clearing.
        if (contactsList != null) {
           RealmList<UserDB> contactsRealmList = realmObject.getContacts();
           for (int i = 0; i < contactsList.size(); i++) {
               UserDB contactsItem = contactsList.get(i);
               UserDB cachecontacts = (UserDB) cache.get(contactsItem);
               if (cachecontacts != null) {
                   contactsRealmList.add(cachecontacts);
               } else {
                   contactsRealmList.add(UserDBRealmProxy.copyOrUpdate(realm, contactsList.get(i), update, cache));                   
               }
           }
        }
        RealmList<UserDB> networkContactsList = newObject.getNetworkContacts();
        if (networkContactsList != null) {
           RealmList<UserDB> networkContactsRealmList = realmObject.getNetworkContacts();
           for (int i = 0; i < networkContactsList.size(); i++) {
               UserDB networkContactsItem = networkContactsList.get(i);
               UserDB cachenetworkContacts = (UserDB) cache.get(networkContactsItem);
               if (cachenetworkContacts != null) {
                   networkContactsRealmList.add(cachenetworkContacts);
               } else {
                   networkContactsRealmList.add(UserDBRealmProxy.copyOrUpdate(realm, networkContactsList.get(i), update, cache));                   
               }
           }
        }
        return realmObject;
    }

    /**
     * Overwrites every link of the existing realmObject from newObject. Unlike copy, a null source
     * link clears the target link, and linked objects are always copied or updated with update set
     * to true.
     */
    static AccountDB update(Realm realm, AccountDB realmObject, AccountDB newObject, Map<RealmObject, RealmObjectProxy> cache) {
        // Create and copy any objects contained by the AccountDB object
        UserDB userObj = newObject.getUser();
        if (userObj != null) {
           UserDB cacheuser = (UserDB) cache.get(userObj);
           if (cacheuser != null) {
               realmObject.setUser(cacheuser);
           } else {
               realmObject.setUser(UserDBRealmProxy.copyOrUpdate(realm, userObj, true, cache));
           }
        } else {
           // A null user in the source clears the stored link instead of keeping the old one.
           realmObject.setUser(null);
        }
        NetworkDB networkObj = newObject.getNetwork();
        if (networkObj != null) {
           NetworkDB cachenetwork = (NetworkDB) cache.get(networkObj);
           if (cachenetwork != null) {
               realmObject.setNetwork(cachenetwork);
           } else {
               realmObject.setNetwork(NetworkDBRealmProxy.copyOrUpdate(realm, networkObj, true, cache));
           }
        } else {
           realmObject.setNetwork(null);
        }
        RealmList<UserDB> contactsList = newObject.getContacts();
        RealmList<UserDB> contactsRealmList = realmObject.getContacts();
        // The list is emptied before refilling so old entries do not remain; a null source list
        // therefore leaves it empty.
        contactsRealmList.clear();
        if (contactsList != null) {
           for (int i = 0; i < contactsList.size(); i++) {
               UserDB contactsItem = contactsList.get(i);
               UserDB cachecontacts = (UserDB) cache.get(contactsItem);
               if (cachecontacts != null) {
                   contactsRealmList.add(cachecontacts);
               } else {
                   contactsRealmList.add(UserDBRealmProxy.copyOrUpdate(realm, contactsList.get(i), true, cache));                   
               }
           }
        }
        RealmList<UserDB> networkContactsList = newObject.getNetworkContacts();
        RealmList<UserDB> networkContactsRealmList = realmObject.getNetworkContacts();
        // Same rebuild rule for networkContacts: clear first, then append in source order.
        networkContactsRealmList.clear();
        if (networkContactsList != null) {
           for (int i = 0; i < networkContactsList.size(); i++) {
               UserDB networkContactsItem = networkContactsList.get(i);
               UserDB cachenetworkContacts = (UserDB) cache.get(networkContactsItem);
               if (cachenetworkContacts != null) {
                   networkContactsRealmList.add(cachenetworkContacts);
               } else {
                   networkContactsRealmList.add(UserDBRealmProxy.copyOrUpdate(realm, networkContactsList.get(i), true, cache));                   
               }
           }
        }
        return realmObject;
    }

    @Override
    public String toString() {
        // A deleted or closed object is not read at all, so no accessor runs on an invalid row.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("AccountDB = [");
        stringBuilder.append("{user:");
        // Linked objects are shown only by type name or null, and lists only by their size, for
        // example RealmList<UserDB>[3].
        stringBuilder.append(getUser() != null ? "UserDB" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{network:");
        stringBuilder.append(getNetwork() != null ? "NetworkDB" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{contacts:");
        stringBuilder.append("RealmList<UserDB>[").append(getContacts().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{networkContacts:");
        stringBuilder.append("RealmList<UserDB>[").append(getNetworkContacts().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Realm path, table name and row index together identify the stored row, matching the
        // fields equals compares.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The 64-bit row index is folded into an int by XOR of its high and low halves; an index
        // of 5 contributes 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an AccountDB that is not this proxy type never
        // compares equal to one.
        if (o == null || getClass() != o.getClass()) return false;

        AccountDBRealmProxy aAccountDB = (AccountDBRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aAccountDB.realm.getPath();
        // Null-tolerant comparison: two null paths match, while a null and a non-null path do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aAccountDB.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same realm and table but a different row means a different object.
        if (row.getIndex() != aAccountDB.row.getIndex()) return false;

        return true;
    }

}
