// Stands in for the Realm library (an in-memory replacement): one row of a table, read and written by column index.
package io.realm.internal;

import java.util.List;

public class Row {
    private final Table table;
    /**
     * The index is fixed when the Row is made, since rows here never move; in Realm, a row
     * accessor follows its row when a removal shifts it.
     */
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public String getString(long column) {
        return (String) table.get(index, column);
    }

    public void setString(long column, String value) {
        table.set(index, column, value);
    }

    public long getLong(long column) {
        return (Long) table.get(index, column);
    }

    public void setLong(long column, long value) {
        table.set(index, column, value);
    }

    public boolean getBoolean(long column) {
        return (Boolean) table.get(index, column);
    }

    public void setBoolean(long column, boolean value) {
        table.set(index, column, value);
    }

    public double getDouble(long column) {
        return (Double) table.get(index, column);
    }

    public void setDouble(long column, double value) {
        table.set(index, column, value);
    }

    public boolean isNullLink(long column) {
        return getLink(column) < 0;
    }

    // The row index in the link target, -1 for none.
    public long getLink(long column) {
        return (Long) table.get(index, column);
    }

    public void nullifyLink(long column) {
        table.set(index, column, -1L);
    }

    public void setLink(long column, long rowIndex) {
        table.set(index, column, rowIndex);
    }

    @SuppressWarnings("unchecked")
    public LinkView getLinkList(long column) {
        return new LinkView(table.getLinkTarget(column), (List<Long>) table.get(index, column));
    }

    public long getIndex() {
        return index;
    }

    public Table getTable() {
        return table;
    }

    public boolean isAttached() {
        return table.isAttached(index);
    }
}
