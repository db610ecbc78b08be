/*
 * Shared contract for plugins, with the request names, data keys and response names that plugins
 * and callers agree on.
 */
package com.oracle.sites.enrichment.api;

public interface EnrichmentPlugin {

	/**
	 * Request names, matched against PluginRequest.getName to pick which plugin reacts.
	 */
	public static final String REQUEST_CLIENT = "client";
	public static final String REQUEST_HEADER = "header";
	public static final String REQUEST_TIME = "time";

	/**
	 * Keys looked up inside a request's data map.
	 */
	public static final String PARAM_IP = "ip";
	public static final String PARAM_USER_AGENT = "user-agent";
	public static final String PARAM_REFERRER = "referrer";
	public static final String PARAM_DATETIME = "datetime";
	public static final String PARAM_TIMEZONE = "timezone";

	/**
	 * Names plugins give their responses; RESPONSE_TIME and REQUEST_TIME share the same text.
	 */
	public static final String RESPONSE_GEO = "geo";
	public static final String RESPONSE_REF = "ref";
	public static final String RESPONSE_UA = "ua";
	public static final String RESPONSE_TIME = "time";

	public PluginResponse enrich(PluginRequest request);
}
