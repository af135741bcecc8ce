// In-memory stand-in for the Firestore class Query (equality filters and limit over one collection).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    private record Filter(String field, String op, Object value) {}

    final FirebaseFirestore firestore;
    final String path;
    private final List<Filter> filters;
    private final long limit;

    Query(FirebaseFirestore firestore, String path) {
        this(firestore, path, List.of(), -1);
    }

    private Query(FirebaseFirestore firestore, String path, List<Filter> filters, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
        this.limit = limit;
    }

    private Query where(String field, String op, Object value) {
        List<Filter> f = new ArrayList<>(filters);
        f.add(new Filter(field, op, FirebaseFirestore.normalize(value)));
        return new Query(firestore, path, f, limit);
    }

    public Query whereEqualTo(String field, Object value) { return where(field, "==", value); }

    /**
     * An empty or overlong list is accepted; Firestore throws for an empty in list and caps its
     * size.
     */
    public Query whereIn(String field, List<? extends Object> values) { return where(field, "in", values); }

    /**
     * Zero and negative limits are accepted, negative meaning none; Firestore throws unless the
     * limit is positive.
     */
    public Query limit(long limit) { return new Query(firestore, path, filters, limit); }

    public Task<QuerySnapshot> get() { return Tasks.forResult(run()); }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.listen(null, this, listener);
    }

    /** The matching documents in id order (the order documentsIn gives them), at most limit of them. */
    QuerySnapshot run() {
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        for (QueryDocumentSnapshot doc : firestore.documentsIn(path)) if (matches(doc.data)) docs.add(doc);
        if (limit >= 0 && docs.size() > limit) return new QuerySnapshot(new ArrayList<>(docs.subList(0, (int) limit)));
        return new QuerySnapshot(docs);
    }

    /** True when a write to docPath (old -> now) can change this query's result. */
    boolean affectedBy(String docPath, Map<String, Object> old, Map<String, Object> now) {
        int slash = docPath.lastIndexOf('/');
        return docPath.substring(0, slash).equals(path) && (matches(old) || matches(now));
    }

    boolean matches(Map<String, Object> data) {
        if (data == null) return false;
        for (Filter f : filters) {
            Object v = FirebaseFirestore.lookup(data, f.field);
            if (v == FirebaseFirestore.MISSING) return false;
            boolean ok = f.op.equals("==") ? equal(v, f.value) : ((List<?>) f.value).stream().anyMatch(x -> equal(v, x));
            if (!ok) return false;
        }
        return true;
    }

    /** Numbers compare by value (a Long 1 equals a Double 1.0); anything else by equals. */
    private static boolean equal(Object a, Object b) {
        if (a instanceof Long x && b instanceof Long y) return x.equals(y);
        if (a instanceof Number x && b instanceof Number y) return Double.compare(x.doubleValue(), y.doubleValue()) == 0;
        return Objects.equals(a, b);
    }
}
