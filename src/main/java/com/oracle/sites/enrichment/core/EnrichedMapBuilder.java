/*
 * Flattens several named maps into one immutable map, prefixing each key with its map's name and
 * normalising values by type.
 */
package com.oracle.sites.enrichment.core;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.primitives.Primitives;
import com.oracle.sites.enrichment.api.PointContainer;
import com.oracle.sites.enrichment.api.TimeContainer;

import java.util.Map;

public class EnrichedMapBuilder implements Builder<Map<String, Object>> {

	private final ImmutableMap.Builder<String, Object> mapBuilder = new ImmutableMap.Builder<String, Object>();
	private final NullTransformer nullTransformer = new NullTransformer();
	private final Joiner joiner = Joiner.on("-");

	public EnrichedMapBuilder add(String name, Map<String, Object> data) {
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			put(name, entry);
		}
		return this;
	}

	private void put(String name, Map.Entry<String, Object> entry) {
		// For example, name "geo" with key "cityname" gives the key "geo-cityname".
		String key = joiner.join(name, entry.getKey());
		// entries of "q" keep their own key without a prefix
		if ("q".equals(name)) {
			key = entry.getKey();
		}

		Object value = entry.getValue();

		if(value == null){
			// A null value is stored as the empty string.
			mapBuilder.put(key, nullTransformer.transform(value));
		} else {
			// Double, PointContainer and TimeContainer values are kept as objects.
			if (value instanceof Double) {
				mapBuilder.put(key, value);
			}else if(value instanceof PointContainer) {
				mapBuilder.put(key, value);
			}else if(value instanceof TimeContainer) {
				mapBuilder.put(key, value);
			}
			else if (value instanceof String || Primitives.isWrapperType(value.getClass())) {
				// Strings and other wrappers are stored as text, so Integer 5 becomes "5". A value
				// of any other type is silently dropped.
				mapBuilder.put(key, nullTransformer.transform(value));
			}
		}
	}

	@Override
	public Map<String, Object> build() {
		// ImmutableMap.Builder throws on duplicate keys, so two entries that flatten to the same
		// key make this fail.
		return mapBuilder.build();
	}
}
