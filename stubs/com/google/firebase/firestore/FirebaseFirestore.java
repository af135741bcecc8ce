// In-memory stand-in for the Firestore class FirebaseFirestore: one shared, synchronous, in-memory document store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseFirestore {
    /**
     * One process-wide store kept only in memory, with no server or disk; Firestore syncs with its
     * backend and can persist a local cache.
     */
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Marker returned by lookup() for a field that is not present. */
    static final Object MISSING = new Object();

    private final Object lock = new Object();
    /** Stored maps are never changed in place (every write stores new maps), so snapshots share them. */
    private final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();
    private final List<Registration> listeners = new CopyOnWriteArrayList<>();

    private static final class Registration {
        final String docPath;
        final Query query;
        final EventListener<?> listener;
        volatile boolean active = true;

        Registration(String docPath, Query query, EventListener<?> listener) {
            this.docPath = docPath;
            this.query = query;
            this.listener = listener;
        }
    }

    private record Change(Map<String, Object> old, Map<String, Object> now) {}

    private FirebaseFirestore() {}

    public static FirebaseFirestore getInstance() { return INSTANCE; }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, trim(collectionPath));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, trim(documentPath));
    }

    public WriteBatch batch() { return new WriteBatch(this); }

    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        Transaction transaction = new Transaction(this);
        TResult result;
        Map<String, Change> changes;
        synchronized (lock) {
            try {
                // Runs the function once, on the calling thread, while holding the lock; Firestore
                // runs it off the main thread and may retry it when documents it read change.
                result = updateFunction.apply(transaction);
                changes = apply(transaction.writes.ops);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
        notifyListeners(changes);
        return Tasks.forResult(result);
    }

    /** Empties the shared store and drops every snapshot listener (used between tests). */
    public static Task<Void> clearPersistence() {
        // Static here, and wipes all data and listeners; Firestore's instance method clears only
        // the local cache and fails unless called before use or after terminate().
        synchronized (INSTANCE.lock) {
            INSTANCE.docs.clear();
            for (Registration r : INSTANCE.listeners) r.active = false;
            INSTANCE.listeners.clear();
        }
        return Tasks.forResult(null);
    }

    // ---- internals used by the other classes of this package ----

    static String trim(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    DocumentSnapshot snapshot(DocumentReference ref) {
        synchronized (lock) {
            return new DocumentSnapshot(ref, docs.get(ref.getPath()));
        }
    }

    List<QueryDocumentSnapshot> documentsIn(String collectionPath) {
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        String prefix = collectionPath + "/";
        synchronized (lock) {
            for (Map.Entry<String, Map<String, Object>> e : docs.subMap(prefix, prefix + '\uffff').entrySet()) {
                if (e.getKey().indexOf('/', prefix.length()) >= 0) continue; // document of a subcollection
                out.add(new QueryDocumentSnapshot(new DocumentReference(this, e.getKey()), e.getValue()));
            }
        }
        return out;
    }

    Task<Void> commit(List<WriteBatch.Op> ops) {
        Map<String, Change> changes;
        synchronized (lock) {
            try {
                changes = apply(ops);
            } catch (FirebaseFirestoreException e) {
                return Tasks.forException(e);
            }
        }
        notifyListeners(changes);
        return Tasks.forResult(null);
    }

    /** Applies all ops or none; returns path -> (old, new) for every written document. */
    private Map<String, Change> apply(List<WriteBatch.Op> ops) throws FirebaseFirestoreException {
        Map<String, Map<String, Object>> pending = new LinkedHashMap<>();
        for (WriteBatch.Op op : ops) {
            Map<String, Object> current = pending.containsKey(op.path()) ? pending.get(op.path()) : docs.get(op.path());
            Map<String, Object> next = null;
            switch (op.kind()) {
                case DELETE -> next = null;
                case SET -> {
                    next = new LinkedHashMap<>();
                    for (Map.Entry<String, Object> e : op.data().entrySet()) applyValue(next, e.getKey(), e.getValue(), false);
                }
                case MERGE -> {
                    next = current == null ? new LinkedHashMap<>() : castMap(deepCopy(current));
                    for (Map.Entry<String, Object> e : op.data().entrySet()) applyValue(next, e.getKey(), e.getValue(), true);
                }
                case UPDATE -> {
                    if (current == null) {
                        throw new FirebaseFirestoreException(
                                "NOT_FOUND: No document to update: " + op.path(), FirebaseFirestoreException.Code.NOT_FOUND);
                    }
                    next = castMap(deepCopy(current));
                    for (Map.Entry<String, Object> e : op.data().entrySet()) {
                        String[] parts = e.getKey().split("\\.");
                        Map<String, Object> target = next;
                        for (int i = 0; i < parts.length - 1; i++) {
                            Object child = target.get(parts[i]);
                            if (!(child instanceof Map)) {
                                child = new LinkedHashMap<String, Object>();
                                target.put(parts[i], child);
                            }
                            target = castMap(child);
                        }
                        applyValue(target, parts[parts.length - 1], e.getValue(), false);
                    }
                }
            }
            pending.put(op.path(), next);
        }
        Map<String, Change> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> e : pending.entrySet()) {
            Map<String, Object> old = e.getValue() == null ? docs.remove(e.getKey()) : docs.put(e.getKey(), e.getValue());
            if (!Objects.equals(old, e.getValue())) changes.put(e.getKey(), new Change(old, e.getValue()));
        }
        return changes;
    }

    /** Writes value into target[key], deep-merging maps when merge is set. */
    private static void applyValue(Map<String, Object> target, String key, Object value, boolean merge) {
        if (value instanceof Map<?, ?> map) {
            Object existing = target.get(key);
            Map<String, Object> nested = merge && existing instanceof Map ? castMap(existing) : new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) applyValue(nested, String.valueOf(e.getKey()), e.getValue(), merge);
            target.put(key, nested);
        } else {
            target.put(key, normalize(value));
        }
    }

    ListenerRegistration listen(String docPath, Query query, EventListener<?> listener) {
        Registration registration = new Registration(docPath, query, listener);
        listeners.add(registration);
        // The first snapshot arrives synchronously and later ones arrive on whichever thread
        // commits; Firestore posts events to the main thread.
        fire(registration);
        return () -> {
            registration.active = false;
            listeners.remove(registration);
        };
    }

    @SuppressWarnings("unchecked")
    private void fire(Registration r) {
        if (!r.active) return;
        if (r.docPath != null) {
            ((EventListener<DocumentSnapshot>) r.listener).onEvent(snapshot(document(r.docPath)), null);
        } else {
            ((EventListener<QuerySnapshot>) r.listener).onEvent(r.query.run(), null);
        }
    }

    private void notifyListeners(Map<String, Change> changes) {
        if (changes.isEmpty()) return;
        for (Registration r : listeners) {
            for (Map.Entry<String, Change> e : changes.entrySet()) {
                boolean hit = r.docPath != null
                        ? r.docPath.equals(e.getKey())
                        : r.query.affectedBy(e.getKey(), e.getValue().old(), e.getValue().now());
                if (hit) {
                    fire(r);
                    break;
                }
            }
        }
    }

    // ---- value helpers ----

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object map) { return (Map<String, Object>) map; }

    /** Reads a dotted field path ("a.b.c") through nested maps; MISSING when absent. */
    static Object lookup(Map<String, Object> data, String fieldPath) {
        if (data == null) return MISSING;
        Object current = data;
        for (String part : fieldPath.split("\\.")) {
            if (!(current instanceof Map<?, ?> m) || !m.containsKey(part)) return MISSING;
            current = m.get(part);
        }
        return current;
    }

    static Object deepCopy(Object value) {
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) out.put(String.valueOf(e.getKey()), deepCopy(e.getValue()));
            return out;
        }
        if (value instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            for (Object e : list) out.add(deepCopy(e));
            return out;
        }
        return value;
    }

    /** The document data for set(): a Map as given, or a bean's properties. */
    static Map<String, Object> toDataMap(Object data) {
        if (data instanceof Map<?, ?> map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) out.put(String.valueOf(e.getKey()), e.getValue());
            return out;
        }
        return castMap(normalize(data));
    }

    /** Converts a value to the stored form (Long, Double, copied maps and lists, beans as maps). */
    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Long || v instanceof Double || v instanceof Boolean
                || v instanceof DocumentReference) {
            return v;
        }
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Number n) return n.doubleValue();
        // Characters become strings here, whereas Firestore's mapper rejects Character values.
        if (v instanceof Character || v instanceof CharSequence) return v.toString();
        if (v instanceof Enum<?> e) return e.name();
        if (v instanceof Map<?, ?> map) {
            Map<String, Object> out = new LinkedHashMap<>();
            // Non-string keys are turned into strings; Firestore rejects maps with non-string
            // keys.
            for (Map.Entry<?, ?> e : map.entrySet()) out.put(String.valueOf(e.getKey()), normalize(e.getValue()));
            return out;
        }
        // Any collection or array becomes a list; Firestore's mapper accepts only Lists and throws
        // for sets and arrays.
        if (v instanceof Collection<?> c) {
            List<Object> out = new ArrayList<>();
            for (Object e : c) out.add(normalize(e));
            return out;
        }
        if (v.getClass().isArray()) {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < Array.getLength(v); i++) out.add(normalize(Array.get(v, i)));
            return out;
        }
        // Every other type, dates included, is read as a bean; Firestore stores Date, Timestamp
        // and GeoPoint values as such.
        return beanToMap(v);
    }

    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            for (Method m : bean.getClass().getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0
                        || m.getDeclaringClass() == Object.class) continue;
                String n = m.getName();
                String prop;
                if (n.startsWith("get") && n.length() > 3) {
                    prop = n.substring(3);
                } else if (n.startsWith("is") && n.length() > 2
                        && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                    prop = n.substring(2);
                } else {
                    continue;
                }
                out.put(Character.toLowerCase(prop.charAt(0)) + prop.substring(1), normalize(m.invoke(bean)));
            }
            for (Field f : bean.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) out.putIfAbsent(f.getName(), normalize(f.get(bean)));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize object of class " + bean.getClass().getName(), e);
        }
        return out;
    }
}
