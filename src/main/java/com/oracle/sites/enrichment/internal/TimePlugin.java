/*
 * Builds server-side and optional client-side time details for "time" requests. It takes the
 * request's date, or the current time when none is given, and reads it in the JVM default zone. If
 * the request names a client timezone, it also reports the client's wall-clock time and time of
 * day.
 */
package com.oracle.sites.enrichment.internal;

import com.oracle.sites.enrichment.api.EnrichmentPlugin;
import com.oracle.sites.enrichment.api.PluginRequest;
import com.oracle.sites.enrichment.api.PluginResponse;
import com.oracle.sites.enrichment.api.TimeContainer;

import java.util.Date;
import java.util.Map;
import java.util.logging.Logger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

public class TimePlugin implements EnrichmentPlugin {

	public TimePlugin(Logger log, Map<String, Map<String, Object>> config) {
	}
	
	private String _getTimeValue(String ref, String attribute) {
		return null;
	}

	@Override
	public PluginResponse enrich(PluginRequest request) {
		PluginResponse.Builder responseBuilder = PluginResponse.newBuilder();
		responseBuilder.setName(RESPONSE_TIME);

		if (REQUEST_TIME.equals(request.getName())) {
			Date datetime = request.getData(PARAM_DATETIME);
			// A missing datetime falls back to the moment of the call.
			if (datetime == null) datetime = new Date();
			String timezone = request.getData(PARAM_TIMEZONE);
			// new DateTime(Date) uses the JVM default zone, so "server" carries the real instant's
			// millis together with that zone's ID.
			DateTime serverTime = new DateTime(datetime);
			responseBuilder.put("server", new TimeContainer(Long.valueOf(serverTime.getMillis()), serverTime.getZone().getID()));
			// hourOfDay().getAsText() gives the hour as text, for example "14".
			responseBuilder.put("server.hourofday", serverTime.hourOfDay().getAsText());

			if (timezone != null) {
				// DateTimeZone.forID throws IllegalArgumentException for an unknown ID; nothing
				// here catches it, so it propagates out of the controller's enrich.
				DateTimeZone clientZone = DateTimeZone.forID(timezone);
				DateTime clientTime = serverTime.withZone(clientZone);
				LocalDateTime localDateTime = clientTime.toLocalDateTime();
				// clientTime is the same instant as serverTime, so "client" carries the real instant's
				// millis together with the client zone's ID.
				responseBuilder.put("client", new TimeContainer(Long.valueOf(clientTime.getMillis()), timezone));
				responseBuilder.put("client.hourofday", localDateTime.hourOfDay().getAsText());
				// Milliseconds since local midnight; 08:00 gives 28,800,000.
				responseBuilder.put("client.time", new TimeContainer(Long.valueOf(localDateTime.toLocalTime().getMillisOfDay()), null));
			}
		} 
		return responseBuilder.build();
	}
}
