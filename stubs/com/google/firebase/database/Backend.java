// Stand-in for this app's backend, the part of it that keeps two nodes of the Realtime Database which
// the app reads and never writes: "stats", the counts of the content present (index 0 the ideas of
// channel 0, 1 the library items of channel 1, 2 the programs, 3 the sparks of channel 2), kept current
// as that content is written, and "supportCnt", the support photo count, which starts at 0. The
// database stand-in runs it after each write, as the backend would on its side.
package com.google.firebase.database;

import java.util.Map;

final class Backend {
    /** The content each count of "stats" counts, by index. */
    private static final String[] COUNTED = {"channelsData/channel0", "channelsData/channel1", "programs", "channelsData/channel2"};

    private Backend() {
    }

    /**
     * The tree after a write from old to root, with the backend's nodes brought up to date: each
     * count moves by the number of items added or removed, and a missing count is the number present.
     */
    static Object keep(Object old, Object root) {
        for (int i = 0; i < COUNTED.length; i++) {
            long now = size(Store.valueAt(root, COUNTED[i]));
            Object count = Store.valueAt(root, "stats/" + i);
            long value = count instanceof Number ? ((Number) count).longValue() + now - size(Store.valueAt(old, COUNTED[i])) : now;
            if (!Long.valueOf(value).equals(count)) {
                root = Store.put(root, new String[]{"stats", Integer.toString(i)}, 0, value);
            }
        }
        if (Store.valueAt(root, "supportCnt") == null) {
            root = Store.put(root, new String[]{"supportCnt"}, 0, 0L);
        }
        return root;
    }

    private static long size(Object node) {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }
}
