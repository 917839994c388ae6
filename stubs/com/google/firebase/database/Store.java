// Stand-in for the Firebase Realtime Database client (com.google.firebase.database): the one
// in-memory tree of this process and the listeners on it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Maps in the tree are never changed once stored: a write copies the maps along its path, so a
 * snapshot can keep the values it was given. Events go to the main thread, as the real client
 * sends them.
 */
final class Store {
    static final Store INSTANCE = new Store();

    /** ".info/connected" is always true: the data is always at hand. */
    private static final Object INFO = Collections.singletonMap(".info", Collections.singletonMap("connected", true));

    private Object root = Backend.keep(null, null);
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushTime;
    private long pushCount;

    private static final class Registration {
        final Query query;
        final Object listener;
        final boolean once;
        Object last;
        boolean active = true;

        Registration(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    /** "/a//b/" becomes "a/b"; the root is "". */
    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String seg : path.split("/")) {
            if (!seg.isEmpty()) {
                sb.append(sb.length() == 0 ? "" : "/").append(seg);
            }
        }
        return sb.toString();
    }

    static Object valueAt(Object node, String path) {
        if (!path.isEmpty()) {
            for (String seg : path.split("/")) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(seg) : null;
            }
        }
        return node;
    }

    private Object read(String path) {
        return valueAt(path.equals(".info") || path.startsWith(".info/") ? INFO : root, path);
    }

    synchronized Object get(String path) {
        return read(path);
    }

    /** Writes several values (already in tree form) at once, then tells the listeners. */
    synchronized void write(Map<String, Object> values) {
        Object old = root;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            root = put(root, e.getKey().isEmpty() ? new String[0] : e.getKey().split("/"), 0, e.getValue());
        }
        root = Backend.keep(old, root);
        for (Registration reg : new ArrayList<>(registrations)) {
            String path = reg.query.path;
            if (reg.once || valueAt(old, path) == valueAt(root, path)) {
                continue;
            }
            Object view = reg.query.view(read(path));
            if (!Objects.equals(view, reg.last)) {
                post(events(reg, reg.last, view));
                reg.last = view;
            }
        }
    }

    @SuppressWarnings("unchecked")
    static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) {
            return value;
        }
        HashMap<String, Object> map = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
        Object child = put(map.get(segs[i]), segs, i + 1, value);
        if (child == null) {
            map.remove(segs[i]);
        } else {
            map.put(segs[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    synchronized void addListener(Query query, Object listener, boolean once) {
        Registration reg = new Registration(query, listener, once);
        reg.last = query.view(read(query.path));
        registrations.add(reg);
        post(events(reg, null, reg.last));
    }

    /** A plain location drops the listener from every query at that location. */
    synchronized void removeListener(Query query, Object listener) {
        for (Registration reg : new ArrayList<>(registrations)) {
            if (reg.listener == listener && (query.isDefault() ? reg.query.path.equals(query.path)
                    : reg.query.spec().equals(query.spec()))) {
                reg.active = false;
                registrations.remove(reg);
            }
        }
    }

    /** Keys sort by creation time: 8 characters of time, then 12 of a counter within that millisecond. */
    synchronized String pushKey() {
        String chars = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            lastPushTime = now;
            pushCount = 0;
        } else {
            pushCount++;
        }
        char[] key = new char[20];
        long t = lastPushTime;
        for (int i = 7; i >= 0; i--, t /= 64) {
            key[i] = chars.charAt((int) (t % 64));
        }
        long c = pushCount;
        for (int i = 19; i >= 8; i--, c /= 64) {
            key[i] = chars.charAt((int) (c % 64));
        }
        return new String(key);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The events that take a listener from what it saw before to what its query sees now. */
    private Runnable events(Registration reg, Object before, Object now) {
        DatabaseReference ref = new DatabaseReference(reg.query.path);
        if (reg.listener instanceof ValueEventListener) {
            DataSnapshot snapshot = new DataSnapshot(ref, now, reg.query);
            return () -> {
                if (reg.active) {
                    if (reg.once) {
                        removeOnce(reg);
                    }
                    ((ValueEventListener) reg.listener).onDataChange(snapshot);
                }
            };
        }
        ChildEventListener l = (ChildEventListener) reg.listener;
        List<Map.Entry<String, Object>> oldChildren = children(before, reg.query);
        List<Map.Entry<String, Object>> newChildren = children(now, reg.query);
        Map<String, Object> oldMap = before instanceof Map ? asMap(before) : Collections.emptyMap();
        Map<String, Object> newMap = now instanceof Map ? asMap(now) : Collections.emptyMap();
        List<Runnable> list = new ArrayList<>();
        // Keys in the order the listener holds them, kept in step with the events below.
        List<String> held = new ArrayList<>();
        for (Map.Entry<String, Object> e : oldChildren) {
            if (newMap.containsKey(e.getKey())) {
                held.add(e.getKey());
            } else {
                DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue(), null);
                list.add(() -> l.onChildRemoved(s));
            }
        }
        // In the new order, each added or changed child goes right after the child before it:
        // done in that order, this leaves the listener holding the new order.
        String prev = null;
        for (Map.Entry<String, Object> e : newChildren) {
            String key = e.getKey();
            DataSnapshot s = new DataSnapshot(ref.child(key), e.getValue(), null);
            String p = prev;
            prev = key;
            int at = held.indexOf(key);
            if (at >= 0 && Objects.equals(oldMap.get(key), s.value)) {
                continue;
            }
            held.remove(key);
            int to = p == null ? 0 : held.indexOf(p) + 1;
            held.add(to, key);
            if (at < 0) {
                list.add(() -> l.onChildAdded(s, p));
                continue;
            }
            if (at != to) {
                list.add(() -> l.onChildMoved(s, p));
            }
            list.add(() -> l.onChildChanged(s, p));
        }
        return () -> {
            for (Runnable r : list) {
                if (reg.active) {
                    r.run();
                }
            }
        };
    }

    private synchronized void removeOnce(Registration reg) {
        reg.active = false;
        registrations.remove(reg);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    static List<Map.Entry<String, Object>> children(Object value, Query order) {
        List<Map.Entry<String, Object>> list = new ArrayList<>();
        if (value instanceof Map) {
            list.addAll(asMap(value).entrySet());
            list.sort(order == null ? new Query("").order() : order.order());
        }
        return list;
    }
}
