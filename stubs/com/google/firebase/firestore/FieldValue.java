// In-memory stand-in for the Firestore class FieldValue (write sentinels resolved when a write is applied).
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FieldValue {
    private enum Kind { DELETE, SERVER_TIMESTAMP, INCREMENT, ARRAY_UNION, ARRAY_REMOVE }

    private final Kind kind;
    private final Object operand;

    private FieldValue(Kind kind, Object operand) {
        this.kind = kind;
        this.operand = operand;
    }

    public static FieldValue delete() { return new FieldValue(Kind.DELETE, null); }

    public static FieldValue serverTimestamp() { return new FieldValue(Kind.SERVER_TIMESTAMP, null); }

    public static FieldValue increment(long l) { return new FieldValue(Kind.INCREMENT, l); }

    public static FieldValue increment(double l) { return new FieldValue(Kind.INCREMENT, l); }

    public static FieldValue arrayUnion(Object... elements) { return new FieldValue(Kind.ARRAY_UNION, normalizeAll(elements)); }

    public static FieldValue arrayRemove(Object... elements) { return new FieldValue(Kind.ARRAY_REMOVE, normalizeAll(elements)); }

    private static List<Object> normalizeAll(Object[] elements) {
        List<Object> out = new ArrayList<>();
        for (Object e : elements) out.add(FirebaseFirestore.normalize(e));
        return out;
    }

    /** Applies this sentinel to target[key], reading the current value there. */
    @SuppressWarnings("unchecked")
    void applyTo(Map<String, Object> target, String key) {
        Object current = target.get(key);
        switch (kind) {
            case DELETE -> target.remove(key);
            case SERVER_TIMESTAMP -> target.put(key, Timestamp.now());
            case INCREMENT -> {
                Number by = (Number) operand;
                if (!(current instanceof Number cur)) {
                    target.put(key, by);
                } else if (cur instanceof Long && by instanceof Long) {
                    target.put(key, cur.longValue() + by.longValue());
                } else {
                    target.put(key, cur.doubleValue() + by.doubleValue());
                }
            }
            case ARRAY_UNION -> {
                List<Object> list = current instanceof List<?> l ? new ArrayList<>(l) : new ArrayList<>();
                for (Object e : (List<Object>) operand) if (!list.contains(e)) list.add(e);
                target.put(key, list);
            }
            case ARRAY_REMOVE -> {
                List<Object> list = current instanceof List<?> l ? new ArrayList<>(l) : new ArrayList<>();
                list.removeAll((List<Object>) operand);
                target.put(key, list);
            }
        }
    }
}
