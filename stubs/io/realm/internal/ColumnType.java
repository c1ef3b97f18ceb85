// Stands in for the Realm library (an in-memory replacement): the column types of a table.
package io.realm.internal;

public enum ColumnType {
    STRING, INTEGER, BOOLEAN, DOUBLE, LINK, LINK_LIST
}
