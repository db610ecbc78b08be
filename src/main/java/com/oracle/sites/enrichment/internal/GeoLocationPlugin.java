/*
 * Looks up geographic details for a client IP address in a GeoIP2 city database and returns them
 * as a "geo" response. The database path comes from the "geo" section of the config. The first
 * call opens a reader that is then shared by every instance, because it is stored statically. Each
 * lookup copies only the non-null fields of the city record into an immutable map. Any failure,
 * including an unknown address, yields no entries rather than an exception.
 */
package com.oracle.sites.enrichment.internal;

import com.google.common.collect.ImmutableMap;
import com.google.common.net.InetAddresses;
import com.maxmind.db.Reader;
import com.maxmind.geoip2.DatabaseReader;
import com.maxmind.geoip2.exception.AddressNotFoundException;
import com.maxmind.geoip2.model.CityResponse;
import com.oracle.sites.enrichment.api.EnrichmentPlugin;
import com.oracle.sites.enrichment.api.PluginRequest;
import com.oracle.sites.enrichment.api.PluginResponse;
import com.oracle.sites.enrichment.api.PointContainer;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class GeoLocationPlugin implements EnrichmentPlugin {
	
	/**
	 * Stays null when the config has no "geo" section or no "databasePath" entry, in which case no
	 * lookup is ever attempted.
	 */
	private String databasePath = null;

	/**
	 * Keys of the returned map; the controller later prefixes them with the response name, giving
	 * keys such as "geo-countrycode".
	 */
	private final String COUNTRYNAME = "countryname";
	private final String COUNTRYCODE = "countrycode";
	private final String REGIONNAME = "regionname";
	private final String REGIONCODE = "regioncode";
	private final String CITYNAME = "cityname";
	private final String POSTALCODE = "postalcode";
	private final String TIMEZONE = "timezone";
	private final String LATITUDE = "latitude";
	private final String LONGITUDE = "longitude";
	private final String LOCATION = "location";
	
	/**
	 * Static, so the first instance whose path opens successfully sets the reader for all
	 * instances.
	 */
	private static DatabaseReader _reader = null;

	private static Map<String, Object> _ipCache = Collections.synchronizedMap(new HashMap<String, Object>());

	private Logger log;

	public GeoLocationPlugin(Logger log, Map<String, Map<String, Object>> config) {
		this.log = log;
		Map<String, Object> myConfig = config.get(RESPONSE_GEO);
		if (myConfig != null) {
			databasePath = (String) myConfig.get("databasePath");
		}
	}

	/**
	 * Loads the whole database into memory once. If the file is missing or opening fails, _reader
	 * stays null, so the next call tries again; a failed open is logged.
	 */
	private void _initGeoIP() {
		try {
			if (_reader == null && databasePath != null) {
				File database = new File(databasePath);
				if (database.exists()) {
					_reader = new DatabaseReader.Builder(database).fileMode(Reader.FileMode.MEMORY).build();
				}
			}
		} catch (Exception e) {
			log.warning("Cannot open GeoIP database " + databasePath + ": " + e);
		}
	}
	/**
	 * Returns null when no reader is available, when the string is not an IP literal that
	 * InetAddresses accepts, or when the address is not in the database.
	 */
	private Map<String, Object> _getIPMap(String ip) {
		_initGeoIP();

		try {
			if (_reader == null) {
				return null;
			}

			CityResponse response = _reader.city(InetAddresses.forString(ip));
			if (response == null) {
				return null;
			}
			ImmutableMap.Builder<String, Object> builder = new ImmutableMap.Builder<String,Object>();
			String countryname = null;
			String countrycode = null;
			String regionname = null;
			String regioncode = null;
		    String cityname = null;
		    String postalcode = null;
		    String timezone = null;
		    Double latitude = null;
		    Double longitude = null;
		    PointContainer location = null;
		    
	        // Each part of the record may be absent, so every getter chain is guarded before it is
	        // read.
	        if (response.getCountry() != null) {
                countryname = response.getCountry().getName();
                countrycode = response.getCountry().getIsoCode();
            }
	        if (response.getMostSpecificSubdivision() != null) {
                regionname = response.getMostSpecificSubdivision().getName();
                regioncode = response.getMostSpecificSubdivision().getIsoCode();
            }
	        if (response.getCity() != null) {
                cityname = response.getCity().getName();
            }
	        if (response.getPostal() != null) {
                postalcode = response.getPostal().getCode();
            }
	        if (response.getLocation() != null) {
                timezone = response.getLocation().getTimeZone();
                latitude = response.getLocation().getLatitude();
                longitude = response.getLocation().getLongitude();
                // A PointContainer is built only when both coordinates exist; a record with a
                // latitude but no longitude still gets the separate latitude entry.
                if (latitude != null && longitude != null) {
                	location = new PointContainer(latitude,longitude);
                }
            }
	        // Nulls are left out because ImmutableMap.Builder throws on a null value.
	        if (countryname != null) {
	        	builder.put(COUNTRYNAME, countryname);
	        }
	        if (countrycode != null) {
	        	builder.put(COUNTRYCODE, countrycode);
	        }
	        if (regionname != null) {
	        	builder.put(REGIONNAME, regionname);
	        }
	        if (regioncode != null) {
	        	builder.put(REGIONCODE, regioncode);
	        }
	        if (cityname != null) {
	        	builder.put(CITYNAME, cityname);
	        }
	        if (postalcode != null) {
	        	builder.put(POSTALCODE, postalcode);
	        }
	        if (timezone != null) {
	        	builder.put(TIMEZONE, timezone);
	        }
	        if (latitude != null) {
	        	builder.put(LATITUDE, latitude);
	        }
	        if (longitude != null) {
	        	builder.put(LONGITUDE, longitude);
	        }
	        if (location != null) {
	        	builder.put(LOCATION, location);
	        }
	        
			return builder.build();
		} catch (AddressNotFoundException e) {
			System.out.println(e);
			return null;
		} catch (Exception e) {
			System.out.println(e);
			return null;
		}
	}

	@Override
	public PluginResponse enrich(PluginRequest request) {
		PluginResponse.Builder responseBuilder = PluginResponse.newBuilder();
		responseBuilder.setName(RESPONSE_GEO);

		// Only "client" requests are looked up; any other request gets a "geo" response with no
		// entries.
		if (REQUEST_CLIENT.equals(request.getName())) {
			String ip = request.getData(PARAM_IP);
			Map <String, Object> map = _getIPMap(ip);
			if (map != null) {
		    	responseBuilder.putAll(map);
			}
		} 
		return responseBuilder.build();
	}
}
