// Stands in for the Realm library (an in-memory replacement): the schema view that the proxies' initTable and validateTable get.
package io.realm.internal;

public class ImplicitTransaction {
    private final Store store;

    public ImplicitTransaction(Store store) {
        this.store = store;
    }

    public boolean hasTable(String name) {
        synchronized (store) {
            return store.tables.containsKey(name);
        }
    }

    // Creates the table when it is absent.
    public Table getTable(String name) {
        synchronized (store) {
            Table table = store.tables.get(name);
            if (table == null) {
                table = new Table(store, name);
                store.tables.put(name, table);
            }
            return table;
        }
    }

    public String getPath() {
        return store.path;
    }
}
