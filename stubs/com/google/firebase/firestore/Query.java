// In-memory stand-in for the Firestore class Query (filters, ordering and limit over one collection).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    private record Filter(String field, String op, Object value) {}

    private record Order(String field, Direction direction) {}

    final FirebaseFirestore firestore;
    final String path;
    private final List<Filter> filters;
    private final List<Order> orders;
    private final long limit;

    Query(FirebaseFirestore firestore, String path) {
        this(firestore, path, List.of(), List.of(), -1);
    }

    private Query(FirebaseFirestore firestore, String path, List<Filter> filters, List<Order> orders, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    private Query where(String field, String op, Object value) {
        List<Filter> f = new ArrayList<>(filters);
        f.add(new Filter(field, op, FirebaseFirestore.normalize(value)));
        return new Query(firestore, path, f, orders, limit);
    }

    public Query whereEqualTo(String field, Object value) { return where(field, "==", value); }

    public Query whereNotEqualTo(String field, Object value) { return where(field, "!=", value); }

    public Query whereIn(String field, List<? extends Object> values) { return where(field, "in", values); }

    public Query whereGreaterThan(String field, Object value) { return where(field, ">", value); }

    public Query whereGreaterThanOrEqualTo(String field, Object value) { return where(field, ">=", value); }

    public Query whereLessThan(String field, Object value) { return where(field, "<", value); }

    public Query whereLessThanOrEqualTo(String field, Object value) { return where(field, "<=", value); }

    public Query orderBy(String field) { return orderBy(field, Direction.ASCENDING); }

    public Query orderBy(String field, Direction direction) {
        List<Order> o = new ArrayList<>(orders);
        o.add(new Order(field, direction));
        return new Query(firestore, path, filters, o, limit);
    }

    public Query limit(long limit) { return new Query(firestore, path, filters, orders, limit); }

    public Task<QuerySnapshot> get() { return Tasks.forResult(run()); }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.listen(null, this, listener);
    }

    QuerySnapshot run() {
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        for (QueryDocumentSnapshot doc : firestore.documentsIn(path)) if (matches(doc.data)) docs.add(doc);
        Comparator<QueryDocumentSnapshot> byId = Comparator.comparing(DocumentSnapshot::getId);
        Comparator<QueryDocumentSnapshot> cmp = (a, b) -> 0;
        for (Order o : orders) {
            Comparator<QueryDocumentSnapshot> c = (a, b) -> compare(
                    FirebaseFirestore.lookup(a.data, o.field), FirebaseFirestore.lookup(b.data, o.field));
            cmp = cmp.thenComparing(o.direction == Direction.DESCENDING ? c.reversed() : c);
        }
        boolean lastDesc = !orders.isEmpty() && orders.get(orders.size() - 1).direction == Direction.DESCENDING;
        docs.sort(cmp.thenComparing(lastDesc ? byId.reversed() : byId));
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
            boolean ok = switch (f.op) {
                case "==" -> equal(v, f.value);
                case "!=" -> !equal(v, f.value);
                case "in" -> ((List<?>) f.value).stream().anyMatch(x -> equal(v, x));
                default -> {
                    if (rank(v) != rank(f.value)) yield false;
                    int c = compare(v, f.value);
                    yield switch (f.op) {
                        case ">" -> c > 0;
                        case ">=" -> c >= 0;
                        case "<" -> c < 0;
                        default -> c <= 0;
                    };
                }
            };
            if (!ok) return false;
        }
        for (Order o : orders) if (FirebaseFirestore.lookup(data, o.field) == FirebaseFirestore.MISSING) return false;
        return true;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        if (v instanceof DocumentReference) return 5;
        if (v instanceof List) return 6;
        if (v instanceof Map) return 7;
        return 8;
    }

    private static boolean equal(Object a, Object b) {
        return rank(a) == rank(b) && (rank(a) >= 6 ? a.equals(b) : compare(a, b) == 0);
    }

    private static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean x) return x.compareTo((Boolean) b);
        if (a instanceof Long x && b instanceof Long y) return x.compareTo(y);
        if (a instanceof Number x) return Double.compare(x.doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Timestamp x) return x.compareTo((Timestamp) b);
        if (a instanceof String x) return x.compareTo((String) b);
        if (a instanceof DocumentReference x) return x.getPath().compareTo(((DocumentReference) b).getPath());
        if (a instanceof List<?> x) {
            List<?> y = (List<?>) b;
            for (int i = 0; i < Math.min(x.size(), y.size()); i++) {
                int c = compare(x.get(i), y.get(i));
                if (c != 0) return c;
            }
            return Integer.compare(x.size(), y.size());
        }
        return 0;
    }
}
