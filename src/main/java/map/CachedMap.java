/*
 * Keeps a BaseCache's nodes in a HashMap by key. put never replaces a value: put(k, 2) after
 * put(k, 1) returns 1 and keeps 1. remove lets the base cache remove first, then drops the key.
 */
package map;

import java.util.HashMap;
import java.util.Map;

public class CachedMap<K,V> extends BaseCache<K,V> {

	public HashMap<K, BaseCache.Node2<K,V>> entries = new HashMap<K, BaseCache.Node2<K,V>>();

	public boolean contains(K key) {
		return entries.containsKey(key);
	}

    @Override
    public BaseCache.Node2<K,V> getNode(K key) {
        return entries.get(key);
    }

    @Override
    public V put(K key, V value) {

       	BaseCache.Node2<K,V> existingNode = getNode(key);
		if ( existingNode != null ) {
			return existingNode.value;
		}
		entries.put(key, newNode(key, value));
		return null;
	}

	@Override
	public V remove(K key) {
		V result = super.remove(key);
		entries.remove(key);
		return result;
	}

    public Map.Entry<K,V> getEntry(K key) {
        if(contains(key)) {
            return entries.get(key).entry;
        }
        return null;
    }
}
