/*
 * Supplies a value of type T on request.
 */
package com.oracle.sites.enrichment.core;

public interface Provider<T> {

	public T get();
}
