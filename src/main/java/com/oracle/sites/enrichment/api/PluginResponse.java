/*
 * Carrier of a plugin's response name and its data map, created only through its Builder. The
 * Builder collects entries one by one and keeps null values.
 */
package com.oracle.sites.enrichment.api;

import java.util.HashMap;
import java.util.Map;

public class PluginResponse {

	private final String name;

	private final Map<String, Object> data;

	public static Builder newBuilder() {
		return new Builder(new HashMap<String, Object>());
	}

	PluginResponse(String name, Map<String, Object> data) {
		this.name = name;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public static class Builder {

		private final Map<String, Object> data;
		private String name;

		public Builder(Map<String, Object> data) {
			this.data = data;
		}

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder put(String key, Object value) {
			data.put(key, value);
			return this;
		}

		public Builder putAll(Map<String, Object> data) {
			this.data.putAll(data);
			return this;
		}

		public PluginResponse build() {
			return new PluginResponse(name, data);
		}
	}
}
