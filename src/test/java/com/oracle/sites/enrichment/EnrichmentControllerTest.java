/*
 * Runs the controller as a caller joins it, with the real plugins and the GeoLite2 City database
 * that the build unpacks into target/geoip. Surefire fixes the JVM default zone to UTC.
 */
package com.oracle.sites.enrichment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableMap;
import com.oracle.sites.enrichment.api.EnrichmentPlugin;
import com.oracle.sites.enrichment.internal.GeoLocationPlugin;
import com.oracle.sites.enrichment.internal.ReferrerPlugin;
import com.oracle.sites.enrichment.internal.TimePlugin;
import com.oracle.sites.enrichment.internal.UserAgentPlugin;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test gets a fresh controller from setUp, wired with the geo, referrer, time and user-agent
 * plugins over one shared config map; only the geo plugin has a config entry, the path of the
 * database file.
 */
public class EnrichmentControllerTest {

	private static final String CHROME = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.77 Safari/537.36";
	/**
	 * 12:00 UTC on 1 July, when New York keeps daylight time at UTC-4; the client-side checks
	 * below depend on that offset.
	 */
	private static final Date NOON_UTC = new DateTime(2026, 7, 1, 12, 0, DateTimeZone.UTC).toDate();

	private EnrichmentController controller;

	@Before
	public void setUp() {
		Logger log = Logger.getLogger(getClass().getName());
		// The geo plugin's entry holds the database path; the other three plugins find nothing of
		// their own in this map.
		Map<String, Map<String, Object>> config = ImmutableMap.<String, Map<String, Object>>of(EnrichmentPlugin.RESPONSE_GEO,
				ImmutableMap.<String, Object>of("databasePath", "target/geoip/GeoLite2-City.mmdb"));
		controller = EnrichmentController.get(log, config);
		controller.setEnrichmentPlugins(new EnrichmentPlugin[] { new GeoLocationPlugin(log, config),
				new ReferrerPlugin(log, config), new TimePlugin(log, config), new UserAgentPlugin(log, config) });
	}

	/**
	 * Builds one input map from alternating key and value arguments; an odd count fails at
	 * keysAndValues[i + 1] and a non-String key fails the cast.
	 */
	private Map<String, Object> enrich(String name, Object... keysAndValues) {
		Map<String, Object> input = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			input.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		// ImmutableMap.of lets the controller see exactly one named input map.
		return controller.enrich(ImmutableMap.of(name, input));
	}

	/**
	 * Linear scan over the keys, so a single matching key such as "geo-timezone" makes the result
	 * true.
	 */
	private static boolean hasPrefix(Map<String, Object> result, String prefix) {
		for (String key : result.keySet()) {
			if (key.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void mergesInputsAndAllPluginsIntoOneMap() {
		Map<String, Map<String, Object>> data = new HashMap<String, Map<String, Object>>();
		data.put("client", ImmutableMap.<String, Object>of("ip", "81.2.69.142", "visits", 5, "score", 1.5));
		data.put("header", ImmutableMap.<String, Object>of("user-agent", CHROME, "referrer", "https://www.google.com/search?q=blue+shoes"));
		data.put("time", ImmutableMap.<String, Object>of("datetime", NOON_UTC, "timezone", "America/New_York"));
		data.put("q", ImmutableMap.<String, Object>of("page", "home"));

		// The result is one flat map: each input key comes out as name-key, except keys of the "q"
		// map, which keep their bare name.
		Map<String, Object> result = controller.enrich(data);

		assertEquals("81.2.69.142", result.get("client-ip"));
		// The Integer 5 comes back as the string "5", while the Double 1.5 stays a Double, so the
		// two number types are not handled alike.
		assertEquals("5", result.get("client-visits"));
		assertEquals(1.5, result.get("client-score"));
		assertEquals("home", result.get("page"));
		assertEquals(CHROME, result.get("header-user-agent"));
		assertEquals("America/New_York", result.get("time-timezone"));

		assertEquals("GB", result.get("geo-countrycode"));
		assertEquals("United Kingdom", result.get("geo-countryname"));
		assertEquals("Abingdon", result.get("geo-cityname"));
		assertEquals("Europe/London", result.get("geo-timezone"));
		assertTrue(result.get("geo-latitude") instanceof Double);
		assertTrue(result.get("geo-longitude") instanceof Double);
		// The location's toString joins latitude and longitude with a comma, so it must match the
		// two separate entries exactly.
		assertEquals(result.get("geo-latitude") + "," + result.get("geo-longitude"), result.get("geo-location").toString());

		assertEquals("google", result.get("ref-source"));
		// The "+" in the query is read as a space, turning q=blue+shoes into "blue shoes".
		assertEquals("blue shoes", result.get("ref-search"));

		// The server entry carries zone UTC because Surefire sets the JVM default zone to UTC.
		assertEquals("[millis:" + NOON_UTC.getTime() + " timezone:UTC]", result.get("time-server").toString());
		assertEquals("12", result.get("time-server.hourofday"));
		assertEquals("[millis:" + NOON_UTC.getTime() + " timezone:America/New_York]", result.get("time-client").toString());
		// 12:00 UTC at UTC-4 gives 8 for the client hour.
		assertEquals("8", result.get("time-client.hourofday"));
		// Time of day only, with no zone: 8 h × 3,600,000 ms = 28,800,000.
		assertEquals("[millis:28800000 timezone:null]", result.get("time-client.time").toString());

		assertEquals("Personal computer", result.get("ua-devicecategory"));
		assertEquals("Chrome", result.get("ua-name"));
		assertEquals("Browser", result.get("ua-type"));
		assertEquals("Chrome", result.get("ua-family"));
		assertEquals("Google Inc.", result.get("ua-producer"));
		assertEquals("70", result.get("ua-version"));
		assertEquals("Windows", result.get("ua-os"));
		assertEquals("10.0", result.get("ua-osversion"));
	}

	@Test
	public void nullInputValueAndCollidingKeysThrow() {
		try {
			// A null input value makes enrich throw NullPointerException rather than skip the key.
			enrich("client", "ip", null);
			fail("null value accepted");
		} catch (NullPointerException expected) {
		}
		Map<String, Map<String, Object>> data = new HashMap<String, Map<String, Object>>();
		data.put("client", ImmutableMap.<String, Object>of("ip", "x"));
		// The "q" map's bare key "client-ip" equals the prefixed key made from client.ip, so the
		// merge meets the same key twice and throws.
		data.put("q", ImmutableMap.<String, Object>of("client-ip", "y"));
		try {
			controller.enrich(data);
			fail("duplicate key accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void unknownOrInvalidAddressAddsNoGeoEntry() {
		// A loopback address and a string that is not an address both yield no geo-prefixed key,
		// and neither throws.
		assertFalse(hasPrefix(enrich("client", "ip", "127.0.0.1"), "geo-"));
		assertFalse(hasPrefix(enrich("client", "ip", "not-an-ip"), "geo-"));
	}

	@Test
	public void referrerSourcesAndSearchPhrases() {
		// The Yahoo phrase comes from p, with %20 decoded to a space; q=other is ignored.
		Map<String, Object> yahoo = enrich("header", "referrer", "https://search.yahoo.com/search?p=red%20hat&q=other");
		assertEquals("yahoo", yahoo.get("ref-source"));
		assertEquals("red hat", yahoo.get("ref-search"));

		Map<String, Object> facebook = enrich("header", "referrer", "https://www.facebook.com/?q=x");
		assertEquals("facebook", facebook.get("ref-source"));
		// A source with no search phrase still gets a ref-search entry, set to the empty string.
		assertEquals("", facebook.get("ref-search"));

		Map<String, Object> broken = enrich("header", "referrer", "http://bad host/ q");
		// A URL that cannot be parsed gives empty strings for both entries rather than an
		// exception or missing keys.
		assertEquals("", broken.get("ref-source"));
		assertEquals("", broken.get("ref-search"));
	}

	@Test
	public void timeWithoutTimezoneHasServerEntriesOnly() {
		// With no timezone, only the server-side entries appear; no time-client key is added at
		// all.
		Map<String, Object> result = enrich("time", "datetime", NOON_UTC);
		assertEquals("12", result.get("time-server.hourofday"));
		assertFalse(result.containsKey("time-client"));
		assertFalse(result.containsKey("time-client.hourofday"));
		assertFalse(result.containsKey("time-client.time"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownTimezoneThrows() {
		// An unknown zone ID fails the whole enrich call with IllegalArgumentException instead of
		// dropping the client entries.
		enrich("time", "datetime", NOON_UTC, "timezone", "Nowhere/Atlantis");
	}

	@Test
	public void headerWithoutUserAgentAddsNoUaEntry() {
		// A header map that has no user-agent key yields no ua-prefixed entries.
		assertFalse(hasPrefix(enrich("header", "referrer", "https://www.bing.com/search?q=x"), "ua-"));
	}
}
