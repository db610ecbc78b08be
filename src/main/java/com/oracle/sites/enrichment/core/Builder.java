/*
 * Generic factory step that produces a finished value of type T.
 */
package com.oracle.sites.enrichment.core;

public interface Builder<T> {

	public T build();
}
