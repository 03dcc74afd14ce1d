package com.wellalin.bleapp.utils;

import java.util.List;
import java.util.Map;

public interface MultiValueMap<K, V> extends Map<K, List<V>>{

	/**
	 * Add the given value to the current values of the key
	 * @param key the key
	 * @param value the value to be added
	 */
	void add(K key, V value);
	
	/**
	 * Return the first value for the given key
	 * @param key the key
	 * @return the first value for the key
	 */
	V getFirst(K key);
	
	/**
	 * Set the given value
	 * @param key the key
	 * @param value the value
	 */
	void set(K key, V value);
	
	/**
	 * Set the given values
	 * @param values the values
	 */
	void setAll(Map<K,V> values);
	
	/**
	 * Return a {@link Map} with the first values.
	 * @return the first values
	 */
	Map<K,V> toSingleValueMap();
}
