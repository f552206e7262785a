// Key -> node map that caches subclasses build on; lookups go through the overridable getNode.
package map;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

public class BaseCache<K, V> {

    /** One cached key/value pair; `entry` is the same pair as a read-only Map.Entry. */
    public static final class Node2<K, V> {
        public final K key;
        public final V value;
        public final Map.Entry<K, V> entry;

        public Node2(K key, V value) {
            this.key = key;
            this.value = value;
            this.entry = new AbstractMap.SimpleImmutableEntry<K, V>(key, value);
        }
    }

    public final Map<K, Node2<K, V>> nodes = new HashMap<K, Node2<K, V>>();

    public Node2<K, V> getNode(K key) {
        return nodes.get(key);
    }

    /** Stores `value` under `key` and returns the value it replaced, or null. */
    public V put(K key, V value) {
        Node2<K, V> old = nodes.put(key, newNode(key, value));
        return old == null ? null : old.value;
    }

    /** Drops `key` and returns its value, or null; the value is looked up through getNode. */
    public V remove(K key) {
        Node2<K, V> node = getNode(key);
        nodes.remove(key);
        return node == null ? null : node.value;
    }

    protected Node2<K, V> newNode(K key, V value) {
        return new Node2<K, V>(key, value);
    }
}
