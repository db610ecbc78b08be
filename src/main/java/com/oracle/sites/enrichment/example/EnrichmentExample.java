/*
 * Runs the library once from the command line. The first argument is the path of the GeoLite2 City
 * database; each further argument reads as name.key=value and goes into the input map called name.
 * A "datetime" value is read as an ISO-8601 date-time. The enriched map is printed sorted by key.
 */
package com.oracle.sites.enrichment.example;

import com.oracle.sites.enrichment.EnrichmentController;
import com.oracle.sites.enrichment.api.EnrichmentPlugin;
import com.oracle.sites.enrichment.internal.GeoLocationPlugin;
import com.oracle.sites.enrichment.internal.ReferrerPlugin;
import com.oracle.sites.enrichment.internal.TimePlugin;
import com.oracle.sites.enrichment.internal.UserAgentPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.joda.time.DateTime;

public class EnrichmentExample {

	public static void main(String[] args) {
		Logger log = Logger.getLogger(EnrichmentExample.class.getName());
		Map<String, Map<String, Object>> config = new HashMap<String, Map<String, Object>>();
		Map<String, Object> geoConfig = new HashMap<String, Object>();
		geoConfig.put("databasePath", args[0]);
		config.put(EnrichmentPlugin.RESPONSE_GEO, geoConfig);

		EnrichmentController controller = EnrichmentController.get(log, config);
		controller.setEnrichmentPlugins(new EnrichmentPlugin[] { new GeoLocationPlugin(log, config),
				new ReferrerPlugin(log, config), new TimePlugin(log, config), new UserAgentPlugin(log, config) });

		Map<String, Map<String, Object>> data = new HashMap<String, Map<String, Object>>();
		for (int i = 1; i < args.length; i++) {
			int dot = args[i].indexOf('.');
			int equals = args[i].indexOf('=', dot + 1);
			String name = args[i].substring(0, dot);
			String key = args[i].substring(dot + 1, equals);
			String value = args[i].substring(equals + 1);
			if (!data.containsKey(name)) {
				data.put(name, new HashMap<String, Object>());
			}
			data.get(name).put(key, EnrichmentPlugin.PARAM_DATETIME.equals(key) ? new DateTime(value).toDate() : value);
		}

		for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(controller.enrich(data)).entrySet()) {
			System.out.println(entry.getKey() + " = " + entry.getValue());
		}
	}
}
