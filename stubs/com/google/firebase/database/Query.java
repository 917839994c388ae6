// Stand-in for the Firebase Realtime Database client (com.google.firebase.database): Query, over
// the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A location with an order, bounds and a limit. Children are ordered as the database orders them:
 * by the order value (null, false, true, numbers, strings, then objects), ties by key; keys that
 * are 32-bit integers come first, in numeric order, then the others as strings.
 */
public class Query {
    private static final int BY_KEY = 1;
    private static final int BY_CHILD = 2;

    final String path;
    private int orderBy;
    private String orderPath;
    private boolean hasStart;
    private Object startValue;
    private String startKey;
    private boolean hasEnd;
    private Object endValue;
    private String endKey;
    private int limit;
    private boolean fromLast;

    Query(String path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderBy = orderBy;
        q.orderPath = orderPath;
        q.hasStart = hasStart;
        q.startValue = startValue;
        q.startKey = startKey;
        q.hasEnd = hasEnd;
        q.endValue = endValue;
        q.endKey = endKey;
        q.limit = limit;
        q.fromLast = fromLast;
        return q;
    }

    /**
     * A second orderBy call simply replaces the first here, whereas the real client throws
     * IllegalArgumentException when orderBy calls are combined.
     */
    public Query orderByChild(String childPath) {
        Query q = copy();
        q.orderBy = BY_CHILD;
        q.orderPath = Store.normalize(childPath);
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderBy = BY_KEY;
        return q;
    }

    public Query startAt(double value) {
        return start(value, null);
    }

    public Query startAt(String value) {
        return start(value, null);
    }

    public Query startAt(double value, String key) {
        return start(value, key);
    }

    public Query endAt(double value) {
        return end(value, null);
    }

    public Query endAt(String value) {
        return end(value, null);
    }

    public Query endAt(double value, String key) {
        return end(value, key);
    }

    public Query equalTo(double value) {
        return start(value, null).end(value, null);
    }

    public Query equalTo(String value) {
        return start(value, null).end(value, null);
    }

    public Query equalTo(boolean value) {
        return start(value, null).end(value, null);
    }

    /**
     * A second start point just replaces the first here, whereas the real client throws when a
     * start point has already been set.
     */
    private Query start(Object value, String key) {
        Query q = copy();
        q.hasStart = true;
        q.startValue = value;
        q.startKey = key;
        return q;
    }

    private Query end(Object value, String key) {
        Query q = copy();
        q.hasEnd = true;
        q.endValue = value;
        q.endKey = key;
        return q;
    }

    /**
     * Any limit is accepted here, including a second one, zero or a negative value; in view,
     * anything not above zero means no limit. The real client throws IllegalArgumentException for
     * a limit that is not positive or was already set.
     */
    public Query limitToFirst(int limit) {
        Query q = copy();
        q.limit = limit;
        q.fromLast = false;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.limit = limit;
        q.fromLast = true;
        return q;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Store.INSTANCE.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Store.INSTANCE.addListener(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Store.INSTANCE.addListener(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Store.INSTANCE.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Store.INSTANCE.removeListener(this, listener);
    }

    boolean isDefault() {
        return orderBy == 0 && !hasStart && !hasEnd && limit == 0;
    }

    /** The location and parameters; two queries with the same spec are the same query. */
    String spec() {
        return path + "|" + orderBy + "|" + orderPath + "|" + hasStart + "|" + startValue + "|" + startKey
                + "|" + hasEnd + "|" + endValue + "|" + endKey + "|" + limit + "|" + fromLast;
    }

    /** What this query sees of the node at its location: the node itself, or its chosen children. */
    @SuppressWarnings("unchecked")
    Object view(Object node) {
        if (isDefault()) {
            return node;
        }
        if (!(node instanceof Map)) {
            return null;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        children.sort(order());
        children.removeIf(e -> hasStart && compareToBound(e, startValue, startKey) < 0
                || hasEnd && compareToBound(e, endValue, endKey) > 0);
        if (limit > 0 && children.size() > limit) {
            children = fromLast ? children.subList(children.size() - limit, children.size()) : children.subList(0, limit);
        }
        if (children.isEmpty()) {
            return null;
        }
        Map<String, Object> view = new HashMap<>();
        for (Map.Entry<String, Object> e : children) {
            view.put(e.getKey(), e.getValue());
        }
        return view;
    }

    Comparator<Map.Entry<String, Object>> order() {
        return (a, b) -> {
            int c = orderBy == BY_KEY ? 0 : compareValues(orderValue(a.getValue()), orderValue(b.getValue()));
            return c != 0 ? c : compareKeys(a.getKey(), b.getKey());
        };
    }

    private Object orderValue(Object child) {
        return orderBy == BY_CHILD ? Store.valueAt(child, orderPath) : null;
    }

    private int compareToBound(Map.Entry<String, Object> e, Object value, String key) {
        // With orderByKey, a numeric bound fails here with a ClassCastException while the query
        // runs, whereas the real client rejects non-string bounds with orderByKey when the bound
        // is set.
        int c = orderBy == BY_KEY ? compareKeys(e.getKey(), (String) value) : compareValues(orderValue(e.getValue()), value);
        return c != 0 || key == null ? c : compareKeys(e.getKey(), key);
    }

    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) {
            return c;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 2 : 1;
        }
        if (v instanceof Number) {
            return 3;
        }
        return v instanceof String ? 4 : 5;
    }

    static int compareKeys(String a, String b) {
        boolean aInt = isIntKey(a), bInt = isIntKey(b);
        if (aInt && bInt) {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        }
        if (aInt != bInt) {
            return aInt ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static boolean isIntKey(String k) {
        if (!k.matches("0|-?[1-9][0-9]{0,9}")) {
            return false;
        }
        long v = Long.parseLong(k);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE;
    }
}
