/*
 * Holds a name together with an immutable map, built through its Builder, which collects entries
 * and checks the name at build time.
 */
package com.oracle.sites.enrichment.core;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class NamedMapData<K, V> implements NamedData<Map<K, V>> {

	private final String name;
	private final Map<K, V> data;

	public static <K, V> Builder<K, V> newBuilder() {
		return new Builder<K, V>(ImmutableMap.<K, V>builder());
	}

	NamedMapData(String name, final Map<K, V> data) {
		this.name = name;
		this.data = data;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Map<K, V> getData() {
		return data;
	}

	public V getData(K key) {
		// Returns null when the map is null or the key is absent.
		return data == null ? null : data.get(key);
	}

	public static class Builder<K, V> {

		private String name;
		private final ImmutableMap.Builder<K, V> builder;

		Builder(ImmutableMap.Builder<K, V> builder) {
			this.builder = builder;
		}

		public Builder<K, V> name(String name) {
			this.name = name;
			return this;
		}

		public Builder<K, V> put(K key, V value) {
			// ImmutableMap.Builder rejects null keys and values here, and a key that is put twice
			// makes build throw.
			builder.put(key, value);
			return this;
		}

		public Builder<K, V> putAll(Map<K, V> data) {
			builder.putAll(data);
			return this;
		}

		public NamedMapData<K, V> build() {
			// A missing or empty name throws IllegalStateException before the map is built.
			Preconditions.checkState(!Strings.isNullOrEmpty(name), "name [%s] is null or empty", name);
			return new NamedMapData<K, V>(name, builder.build());
		}
	}
}
