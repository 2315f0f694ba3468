package com.google.firebase.database;

/**
 * Stand-in for Firebase's database reference: push() adds a child under a fresh key that sorts
 * after every key made before it, and setValue(value) sets this node's value and tells its
 * parent's listeners.
 */
public class DatabaseReference extends Query {
    private static long pushCount = 0;

    private final DatabaseReference parent;

    DatabaseReference(DatabaseReference parent) {
        this.parent = parent;
    }

    public DatabaseReference child(String path) {
        DatabaseReference node = this;
        for (String key : path.split("/")) {
            DatabaseReference next = node.children.get(key);
            if (next == null) {
                next = new DatabaseReference(node);
                node.children.put(key, next);
            }
            node = next;
        }
        return node;
    }

    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            return child(String.format("-%019d", ++pushCount));
        }
    }

    public void setValue(Object value) {
        this.value = value;
        if (parent != null) {
            parent.childSet(this);
        }
    }
}
