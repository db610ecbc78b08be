/*
 * Turns any object into text, mapping null to the empty string.
 */
package com.oracle.sites.enrichment.core;

public class NullTransformer implements Transformer<Object, String> {

	public static final String EMPTY = "";

	@Override
	public String transform(Object input) {
		return input == null ? EMPTY : input.toString();
	}
}
