/*
 * Parses a request's user-agent header into device, browser and operating-system fields and
 * returns them as a "ua" response. One parser, loaded lazily from UADetector's bundled resource
 * module, is shared statically. Parsed results are kept in a static cache keyed by the raw
 * user-agent string.
 */
package com.oracle.sites.enrichment.internal;

import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableMap;
import com.oracle.sites.enrichment.api.EnrichmentPlugin;
import com.oracle.sites.enrichment.api.PluginRequest;
import com.oracle.sites.enrichment.api.PluginResponse;

import java.util.Map;
import java.util.logging.Logger;

import net.sf.uadetector.ReadableUserAgent;
import net.sf.uadetector.UserAgentStringParser;
import net.sf.uadetector.service.UADetectorServiceFactory;

public class UserAgentPlugin implements EnrichmentPlugin {
	// UA Plugin fields
	private static final String AGENTDEVICECATEGORY = "devicecategory";
	/**
	 * Keys of the returned map; the controller prefixes them with "ua-".
	 */
	private static final String AGENTNAME = "name";
	private static final String AGENTTYPE = "type";
	private static final String AGENTFAMILY = "family";
	private static final String AGENTPRODUCER = "producer";
	private static final String AGENTVERSION = "version";
	private static final String AGENTOS = "os";
	private static final String AGENTOSVERSION = "osversion";

	public UserAgentPlugin(Logger log, Map<String, Map<String, Object>> config) {
	}

	private static UserAgentStringParser _uaparser = null;

	/**
	 * Soft values let the garbage collector drop entries under memory pressure; a dropped entry is
	 * simply parsed again on its next request.
	 */
	private static Map<String, Object> _uaCache = CacheBuilder.newBuilder().softValues().<String, Object>build().asMap();

	/**
	 * If loading fails, the error is printed and _uaparser stays null, so every later call tries
	 * again.
	 */
	private void _initUAParser() {
		try {
			if (_uaparser == null)
				_uaparser = UADetectorServiceFactory.getResourceModuleParser();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	private Map<String, Object> _getUAMap(String ua) {
		_initUAParser();

		try {
			if ((_uaparser == null) || (ua == null)) {
				return null;
			}
			// A cache miss and a collected soft value both read as null and lead to a fresh parse.
			Map<String, Object> map = (Map<String, Object>) _uaCache.get(ua);
			if (map == null) {
				ImmutableMap.Builder<String, Object> builder = new ImmutableMap.Builder<String, Object>();
				ReadableUserAgent userAgent = _uaparser.parse(ua);
				// ImmutableMap rejects nulls, so any getter returning null throws. The catch then
				// returns null, and nothing is cached for that string.
				builder.put(AGENTDEVICECATEGORY, userAgent.getDeviceCategory().getName());
				builder.put(AGENTNAME, userAgent.getName());
				builder.put(AGENTTYPE, userAgent.getType().getName());
				builder.put(AGENTFAMILY, userAgent.getFamily().getName());
				builder.put(AGENTPRODUCER, userAgent.getProducer());
				// Only the major version is kept; the OS version below keeps its full version
				// string.
				builder.put(AGENTVERSION, userAgent.getVersionNumber().getMajor());
				builder.put(AGENTOS, userAgent.getOperatingSystem().getName());
				builder.put(AGENTOSVERSION, userAgent.getOperatingSystem().getVersionNumber().toVersionString());
				map = builder.build();
				_uaCache.put(ua, map);
			}
			return map;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public PluginResponse enrich(PluginRequest request) {
		PluginResponse.Builder responseBuilder = PluginResponse.newBuilder();
		responseBuilder.setName(RESPONSE_UA);

		// Only "header" requests are parsed; a null user-agent or a parse failure leaves the "ua"
		// response with no entries.
		if (REQUEST_HEADER.equals(request.getName())) {
			String ua = request.getData(PARAM_USER_AGENT);
			Map<String, Object> map = _getUAMap(ua);
			if (map != null) {
				responseBuilder.putAll(map);
			}
		}
		return responseBuilder.build();
	}
}
