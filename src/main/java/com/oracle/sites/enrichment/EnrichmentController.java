/*
 * Merges a set of named input maps, plus whatever the installed plugins derive from each one, into
 * one flat immutable map. For each input entry, enrich takes an immutable copy of its map, adds
 * that copy under the input's name and wraps it in a PluginRequest. It then offers the request to
 * every plugin and adds each usable response to the same EnrichedMapBuilder.
 */
package com.oracle.sites.enrichment;

import com.google.common.collect.ImmutableMap;
import com.oracle.sites.enrichment.api.EnrichmentPlugin;
import com.oracle.sites.enrichment.api.PluginRequest;
import com.oracle.sites.enrichment.api.PluginResponse;
import com.oracle.sites.enrichment.core.EnrichedMapBuilder;

import java.util.Map;
import java.util.logging.Logger;

public class EnrichmentController {
	private static EnrichmentController _controller = null;

	/**
	 * Lazily creates one shared instance; later calls return that same instance and ignore the log
	 * and config they pass.
	 */
	public static EnrichmentController get(Logger log, Map<String, Map<String, Object>> config) {
		if (_controller == null) {
			_controller = new EnrichmentController(log, config);
		}
		return _controller;
	}

	private EnrichmentPlugin[] enrichmentPlugins = null;

	private Logger log;

	private EnrichmentController(Logger log, Map<String, Map<String, Object>> config) {
		this.log = log;
	}

	public Map<String, Object> enrich(Map<String, Map<String, Object>> data) {
		EnrichedMapBuilder builder = new EnrichedMapBuilder();

		for (Map.Entry<String, Map<String, Object>> dataEntry : data.entrySet()) {
			String dataName = dataEntry.getKey();
			Map<String, Object> dataValue = dataEntry.getValue();

			// ImmutableMap rejects null keys and values, so a null inside an input map throws here
			// and aborts the whole call.
			ImmutableMap<String, Object> immutableDataValue = new ImmutableMap.Builder<String, Object>().putAll(dataValue).build();

			builder.add(dataName, immutableDataValue);

			PluginRequest request = PluginRequest.newBuilder().setName(dataName).setData(immutableDataValue).build();

			// Plugins must be installed through setEnrichmentPlugins before enrich; with none set,
			// only the inputs themselves are returned.
			if (enrichmentPlugins != null) {
				for (EnrichmentPlugin plugin : enrichmentPlugins) {
					if (plugin != null) {
						PluginResponse pluginResponse = plugin.enrich(request);

						if (pluginResponse != null) {
							String responseName = pluginResponse.getName();
							Map<String, Object> responseData = pluginResponse.getData();

							// A response with a null or empty name or data is skipped, so a plugin
							// that ignores this request name adds nothing.
							if ((responseName != null) && (!responseName.isEmpty()) && (responseData != null) && (!responseData.isEmpty())) {
								builder.add(responseName, responseData);
							}
						}
					}
				}
			}
		}

		// Throws if two added entries flatten to the same key.
		return builder.build();
	}

	public EnrichmentPlugin[] getEnrichmentPlugins() {
		return enrichmentPlugins;
	}

	public void setEnrichmentPlugins(EnrichmentPlugin[] enrichmentPlugins) {
		this.enrichmentPlugins = enrichmentPlugins;
	}
}
