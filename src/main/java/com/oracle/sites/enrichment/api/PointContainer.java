/*
 * Holds a latitude and longitude pair as one value of the enriched map.
 */
package com.oracle.sites.enrichment.api;

public class PointContainer {

	private final Double latitude;
	private final Double longitude;

	public PointContainer(Double latitude, Double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
