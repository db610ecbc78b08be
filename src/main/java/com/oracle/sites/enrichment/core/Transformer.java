package com.oracle.sites.enrichment.core;

public interface Transformer<I, O> {

	public O transform(I input);
}
