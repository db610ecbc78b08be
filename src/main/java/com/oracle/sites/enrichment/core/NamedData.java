/*
 * Pairs a name with a payload of type T.
 */
package com.oracle.sites.enrichment.core;

public interface NamedData<T> {

	public String getName();

	public T getData();
}
