/*
 * Immutable-reference carrier of a request name and its data map, created only through its
 * Builder.
 */
package com.oracle.sites.enrichment.api;

import java.util.HashMap;
import java.util.Map;

public class PluginRequest {

	private final String name;

	private final Map<String, Object> data;

	/**
	 * The builder starts with an empty HashMap, which setData replaces outright rather than
	 * merging into.
	 */
	public static Builder newBuilder() {
		return new Builder(new HashMap<String, Object>());
	}

	PluginRequest(String name, Map<String, Object> data) {
		this.name = name;
		this.data = data;
	}

	@Override
	public String toString() {
		return "[name:"+ name + "data:" + data + ']';
	}

	public String getName() {
		return name;
	}

	public Map<String, Object> getData() {
		return data;
	}

	/**
	 * Unchecked cast: a type mismatch surfaces as a ClassCastException where the caller assigns
	 * the result, and a missing key yields null.
	 */
	public <T> T getData(String key) {
		return (T) data.get(key);
	}

	public static class Builder {

		private Map<String, Object> data;
		private String name;

		public Builder(Map<String, Object> data) {
			this.data = data;
		}

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder setData(Map<String, Object> data) {
			this.data = data;
			return this;
		}

		public PluginRequest build() {
			return new PluginRequest(name, data);
		}
	}
}
