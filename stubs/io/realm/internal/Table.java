// Stands in for the Realm library (an in-memory replacement): a table of rows with typed columns.
package io.realm.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows keep their index for life: a removed row is only marked, so stored links and row indices
 * stay valid. Removing a row clears the links and link-list entries that point at it.
 */
public class Table {
    final Store store;
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<ColumnType> types = new ArrayList<>();
    private final List<Table> targets = new ArrayList<>();
    private final Set<Long> indexed = new HashSet<>();
    private final List<Object[]> rows = new ArrayList<>();
    private final BitSet removed = new BitSet();

    Table(Store store, String name) {
        this.store = store;
        this.name = name;
    }

    public long addColumn(ColumnType type, String name) {
        return addColumnLink(type, name, null);
    }

    public long addColumnLink(ColumnType type, String name, Table target) {
        synchronized (store) {
            names.add(name);
            types.add(type);
            targets.add(target);
            for (int i = 0; i < rows.size(); i++) {
                Object[] cells = Arrays.copyOf(rows.get(i), names.size());
                cells[names.size() - 1] = defaultValue(type);
                rows.set(i, cells);
            }
            return names.size() - 1;
        }
    }

    // Only remembered for validateTable: lookups here scan the rows.
    public void addSearchIndex(long column) {
        synchronized (store) {
            indexed.add(column);
        }
    }

    public boolean hasSearchIndex(long column) {
        synchronized (store) {
            return indexed.contains(column);
        }
    }

    // The proxies pass "" (no primary key); nothing here enforces one.
    public void setPrimaryKey(String field) {
    }

    public long getColumnCount() {
        synchronized (store) {
            return names.size();
        }
    }

    public String getColumnName(long column) {
        synchronized (store) {
            return names.get((int) column);
        }
    }

    public ColumnType getColumnType(long column) {
        synchronized (store) {
            return types.get((int) column);
        }
    }

    // -1 when there is no such column.
    public long getColumnIndex(String name) {
        synchronized (store) {
            return names.indexOf(name);
        }
    }

    public Table getLinkTarget(long column) {
        synchronized (store) {
            return targets.get((int) column);
        }
    }

    public boolean hasSameSchema(Table other) {
        synchronized (store) {
            if (!names.equals(other.names) || !types.equals(other.types)) return false;
            for (int i = 0; i < targets.size(); i++) {
                Table a = targets.get(i), b = other.targets.get(i);
                if ((a == null) != (b == null) || (a != null && !a.name.equals(b.name))) return false;
            }
            return true;
        }
    }

    public String getName() {
        return name;
    }

    // Indices of the rows not removed, in insertion order.
    public List<Long> rowIndices() {
        synchronized (store) {
            List<Long> result = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                if (!removed.get(i)) result.add((long) i);
            }
            return result;
        }
    }

    public long addRow() {
        synchronized (store) {
            store.checkWrite();
            Object[] cells = new Object[names.size()];
            for (int i = 0; i < cells.length; i++) cells[i] = defaultValue(types.get(i));
            rows.add(cells);
            store.record(() -> rows.remove(rows.size() - 1));
            return rows.size() - 1;
        }
    }

    public Row getRow(long index) {
        return new Row(this, index);
    }

    public boolean isAttached(long index) {
        synchronized (store) {
            return index >= 0 && index < rows.size() && !removed.get((int) index);
        }
    }

    @SuppressWarnings("unchecked")
    public void removeRow(long index) {
        synchronized (store) {
            store.checkWrite();
            if (!isAttached(index)) {
                throw new IllegalStateException("The object has been removed from the Realm.");
            }
            int row = (int) index;
            // Removing a row here only marks it, so no other row's index changes, unlike Realm,
            // where removing a row moves the rows after it down one index.
            removed.set(row);
            store.record(() -> removed.clear(row));
            for (Table table : store.tables.values()) {
                for (int c = 0; c < table.names.size(); c++) {
                    if (table.targets.get(c) != this) continue;
                    for (long r : table.rowIndices()) {
                        Object value = table.get(r, c);
                        if (table.types.get(c) == ColumnType.LINK && (Long) value == index) {
                            table.set(r, c, -1L);
                        } else if (value instanceof List && ((List<?>) value).contains(index)) {
                            LinkView view = new LinkView(this, (List<Long>) value);
                            view.change(() -> ((List<?>) value).removeIf(i -> (Long) i == index));
                        }
                    }
                }
            }
        }
    }

    Object get(long row, long column) {
        synchronized (store) {
            if (!isAttached(row)) {
                throw new IllegalStateException("The object has been removed from the Realm.");
            }
            return rows.get((int) row)[(int) column];
        }
    }

    void set(long row, long column, Object value) {
        synchronized (store) {
            store.checkWrite();
            Object[] cells = rows.get((int) row);
            Object old = get(row, column);
            store.record(() -> cells[(int) column] = old);
            cells[(int) column] = value;
        }
    }

    private static Object defaultValue(ColumnType type) {
        switch (type) {
            case STRING: return "";
            case INTEGER: return 0L;
            case BOOLEAN: return false;
            case DOUBLE: return 0.0;
            case LINK: return -1L;
            default: return new ArrayList<Long>();
        }
    }
}
