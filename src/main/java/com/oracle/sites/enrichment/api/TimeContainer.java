/*
 * Holds a time in milliseconds together with the ID of the timezone it belongs to, which may be
 * null, as one value of the enriched map.
 */
package com.oracle.sites.enrichment.api;

public class TimeContainer {

	private final Long millis;
	private final String timezone;

	public TimeContainer(Long millis, String timezone) {
		this.millis = millis;
		this.timezone = timezone;
	}

	@Override
	public String toString() {
		return "[millis:" + millis + " timezone:" + timezone + ']';
	}
}
