package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database's query type (not served here): a node of an in-memory
 * tree whose children are kept in key order, telling its listeners of each child value set.
 */
public class Query {
    final TreeMap<String, DatabaseReference> children = new TreeMap<>();
    Object value;
    private final List<ChildListener> listeners = new ArrayList<>();

    public interface ChildListener {
        void onChildAdded(Object value, int index);
    }

    public void addChildListener(ChildListener listener) {
        listeners.add(listener);
    }

    /**
     * The children's values in key order; a child with no value yet is left out.
     */
    public List<Object> getValues() {
        List<Object> values = new ArrayList<>();
        for (DatabaseReference child : children.values()) {
            if (child.value != null) {
                values.add(child.value);
            }
        }
        return values;
    }

    void childSet(DatabaseReference child) {
        int index = getValues().indexOf(child.value);
        for (ChildListener listener : listeners) {
            listener.onChildAdded(child.value, index);
        }
    }
}
