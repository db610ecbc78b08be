/*
 * Derives a traffic source and a search phrase from a request's referrer URL and returns them as a
 * "ref" response. The host decides the source, and for search hosts a fixed query parameter holds
 * the search terms, which are URL-decoded. Each attribute is worked out by a separate parse of the
 * same referrer string.
 */
package com.oracle.sites.enrichment.internal;

import com.oracle.sites.enrichment.api.EnrichmentPlugin;
import com.oracle.sites.enrichment.api.PluginRequest;
import com.oracle.sites.enrichment.api.PluginResponse;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.logging.Logger;

public class ReferrerPlugin implements EnrichmentPlugin {

	public ReferrerPlugin(Logger log, Map<String, Map<String, Object>> config) {
	}
	
	private final String REFERRER_GOOGLE = "google";
	private final String REFERRER_YAHOO = "yahoo";
	private final String REFERRER_BING = "bing";
	private final String REFERRER_FACEBOOK = "facebook";
	private final String REFERRER_TWITTER = "twitter";
	
	/**
	 * Every failure path returns null: a null referrer throws inside new URI and is caught by the
	 * outer handler, and a malformed URI leaves the source unset.
	 */
	private String _getReferrerValue(String ref, String attribute) {
		try {
			String source = null;
			String host = null;
			String query = null;
			String param = null;
			try {
				URI uri = new URI(ref);
				host = uri.getHost();
				if (host != null) {
					// Hosts are matched by substring in this order, and the first hit wins.
					// Facebook and Twitter get a source but no parameter, so they never yield a
					// search phrase.
					if (host.contains("google")) {
						source = REFERRER_GOOGLE;
						param = "q";
					} else if (host.contains("yahoo")) {
						source = REFERRER_YAHOO;
						param = "p";
					} else if (host.contains("bing")) {
						source = REFERRER_BING;
						param = "q";
					} else if (host.contains("facebook")) {
						source = REFERRER_FACEBOOK;
					} else if (host.contains("twitter")) {
						source = REFERRER_TWITTER;
					}
				}

				// The raw, still-encoded query is kept so that separators encoded inside a value
				// are not split by mistake.
				query = uri.getRawQuery();
			} catch (URISyntaxException e) {
			}

			if ("source".equals(attribute)) {
				return source;
			} else if ("search".equals(attribute)) {
				if (source != null && !source.isEmpty() && query != null && param != null) {
					String[] queryparams = query.split("&");
					for (int i = 0; i < queryparams.length; i++) {
						String[] kv = queryparams[i].split("=");
						// Only pairs with exactly two parts count, so "q=" (one part) and "q=a=b"
						// (three parts) are skipped, and the first matching pair wins.
						if ((kv.length == 2) && (param.equals(kv[0]))) {
							try
							{
								return URLDecoder.decode(kv[1], "UTF-8");					
							}
							catch (UnsupportedEncodingException e)
							{
								return null;
							}
						}
					}
					return null;
				} else {
					return null;
				}
			}
			
			return null;
		} catch (Exception e) {
			return null;
		}

	}

	@Override
	public PluginResponse enrich(PluginRequest request) {
		PluginResponse.Builder responseBuilder = PluginResponse.newBuilder();
		responseBuilder.setName(RESPONSE_REF);

		if (REQUEST_HEADER.equals(request.getName())) {
			String ref = request.getData(PARAM_REFERRER);

			// Both values are put even when null; what the response builder does with a null is up
			// to PluginResponse.
			responseBuilder.put("source", _getReferrerValue(ref, "source"));
			responseBuilder.put("search", _getReferrerValue(ref, "search"));
		} 
		return responseBuilder.build();
	}
}
