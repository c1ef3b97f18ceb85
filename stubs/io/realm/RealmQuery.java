// Stands in for the Realm library (an in-memory replacement): conditions over one table, or over a stored link list.
package io.realm;

import io.realm.internal.ColumnType;
import io.realm.internal.LinkView;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * Conditions joined one after another must all hold; or() starts another alternative, so
 * a.b.or().c means (a AND b) OR c. beginGroup() and endGroup() make the conditions between them one.
 */
public class RealmQuery<E extends RealmObject> {
    private interface Condition {
        boolean matches(Row row);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final LinkView view;
    private List<List<Condition>> alternatives = new ArrayList<>();
    // The alternatives of the groups that enclose the one being built, innermost first.
    private final Deque<List<List<Condition>>> enclosing = new ArrayDeque<>();

    RealmQuery(Realm realm, Class<E> clazz, LinkView view) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = realm.table(clazz);
        this.view = view;
        alternatives.add(new ArrayList<Condition>());
    }

    public RealmQuery<E> equalTo(String field, final String value) {
        final long column = column(field, ColumnType.STRING);
        return add(row -> value == null ? row.getString(column) == null : value.equals(row.getString(column)));
    }

    public RealmQuery<E> equalTo(String field, final boolean value) {
        final long column = column(field, ColumnType.BOOLEAN);
        return add(row -> row.getBoolean(column) == value);
    }

    public RealmQuery<E> equalTo(String field, final int value) {
        final long column = column(field, ColumnType.INTEGER);
        return add(row -> row.getLong(column) == value);
    }

    public RealmQuery<E> notEqualTo(String field, final String value) {
        final long column = column(field, ColumnType.STRING);
        return add(row -> value == null ? row.getString(column) != null : !value.equals(row.getString(column)));
    }

    public RealmQuery<E> greaterThan(String field, int value) {
        return greaterThan(field, (long) value);
    }

    public RealmQuery<E> greaterThan(String field, final long value) {
        final long column = column(field, ColumnType.INTEGER);
        return add(row -> row.getLong(column) > value);
    }

    public RealmQuery<E> lessThan(String field, int value) {
        return lessThan(field, (long) value);
    }

    public RealmQuery<E> lessThan(String field, final long value) {
        final long column = column(field, ColumnType.INTEGER);
        return add(row -> row.getLong(column) < value);
    }

    public RealmQuery<E> contains(String field, String value) {
        return contains(field, value, true);
    }

    public RealmQuery<E> contains(String field, final String value, final boolean caseSensitive) {
        final long column = column(field, ColumnType.STRING);
        return add(row -> {
            String stored = row.getString(column);
            return stored != null && fold(stored, caseSensitive).contains(fold(value, caseSensitive));
        });
    }

    public RealmQuery<E> beginsWith(String field, final String value, final boolean caseSensitive) {
        final long column = column(field, ColumnType.STRING);
        return add(row -> {
            String stored = row.getString(column);
            return stored != null && fold(stored, caseSensitive).startsWith(fold(value, caseSensitive));
        });
    }

    /**
     * Nothing checks that groups are balanced. With a group left open, the find methods see only
     * the conditions since its beginGroup. An endGroup without a beginGroup throws
     * NoSuchElementException from pop. Realm itself rejects unbalanced groups as an invalid query.
     */
    public RealmQuery<E> beginGroup() {
        enclosing.push(alternatives);
        alternatives = new ArrayList<>();
        alternatives.add(new ArrayList<Condition>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        final List<List<Condition>> group = alternatives;
        alternatives = enclosing.pop();
        return add(row -> matches(group, row));
    }

    /**
     * An or() with no condition before or after it leaves an empty alternative, and an empty
     * alternative matches every row, so a.or() finds all rows. Realm rejects a query with a
     * missing side of OR.
     */
    public RealmQuery<E> or() {
        alternatives.add(new ArrayList<Condition>());
        return this;
    }

    // null when nothing matches.
    public E findFirst() {
        List<Long> rows = rows(null, true);
        return rows.isEmpty() ? null : realm.get(clazz, rows.get(0));
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, this, null, true);
    }

    public RealmResults<E> findAllSorted(String field, boolean ascending) {
        column(field, ColumnType.STRING, ColumnType.INTEGER, ColumnType.BOOLEAN, ColumnType.DOUBLE);
        return new RealmResults<>(realm, clazz, this, field, ascending);
    }

    public long sumInt(String field) {
        long column = column(field, ColumnType.INTEGER);
        long sum = 0;
        for (long index : rows(null, true)) {
            sum += table.getRow(index).getLong(column);
        }
        return sum;
    }

    // Matching row indices, in table (or list) order unless sorted; the sort keeps that order among equals.
    List<Long> rows(String sortField, boolean ascending) {
        synchronized (realm.store()) {
            return evaluate(sortField, ascending);
        }
    }

    private List<Long> evaluate(String sortField, boolean ascending) {
        List<Long> candidates;
        if (view == null) {
            candidates = table.rowIndices();
        } else {
            candidates = new ArrayList<>();
            for (long i = 0; i < view.size(); i++) candidates.add(view.getTargetRowIndex(i));
        }
        List<Long> result = new ArrayList<>();
        for (long index : candidates) {
            if (matches(alternatives, table.getRow(index))) result.add(index);
        }
        if (sortField != null) {
            final long column = table.getColumnIndex(sortField);
            final ColumnType type = table.getColumnType(column);
            Comparator<Long> order = (a, b) -> compare(type, table.getRow(a), table.getRow(b), column);
            result.sort(ascending ? order : order.reversed());
        }
        return result;
    }

    private static boolean matches(List<List<Condition>> alternatives, Row row) {
        for (List<Condition> conditions : alternatives) {
            boolean all = true;
            for (Condition condition : conditions) {
                if (!condition.matches(row)) {
                    all = false;
                    break;
                }
            }
            if (all) return true;
        }
        return false;
    }

    private static int compare(ColumnType type, Row a, Row b, long column) {
        switch (type) {
            case INTEGER: return Long.compare(a.getLong(column), b.getLong(column));
            case BOOLEAN: return Boolean.compare(a.getBoolean(column), b.getBoolean(column));
            case DOUBLE: return Double.compare(a.getDouble(column), b.getDouble(column));
            default:
                String x = a.getString(column), y = b.getString(column);
                return x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
        }
    }

    /**
     * Lower-cases every letter under the root locale, while Realm's case-insensitive matching
     * covers only Latin-1 letters. So Greek or Cyrillic text matches regardless of case here,
     * where Realm would not match it.
     */
    private static String fold(String value, boolean caseSensitive) {
        return caseSensitive ? value : value.toLowerCase(Locale.ROOT);
    }

    private RealmQuery<E> add(Condition condition) {
        alternatives.get(alternatives.size() - 1).add(condition);
        return this;
    }

    private long column(String field, ColumnType... allowed) {
        long column = table.getColumnIndex(field);
        if (column < 0) {
            throw new IllegalArgumentException("Field '" + field + "' does not exist in " + clazz.getSimpleName() + ".");
        }
        for (ColumnType type : allowed) {
            if (table.getColumnType(column) == type) return column;
        }
        throw new IllegalArgumentException("Field '" + field + "' is not of the type this condition takes.");
    }
}
