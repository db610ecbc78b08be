/*
 * Holds a name together with an immutable list, built step by step through its Builder.
 */
package com.oracle.sites.enrichment.core;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class NamedListData<E> implements NamedData<List<E>> {

	private final String name;
	private final List<E> data;

	public static <E> Builder<E> newBuilder() {
		return new Builder<E>(ImmutableList.<E>builder());
	}

	NamedListData(String name, List<E> data) {
		this.name = name;
		this.data = data;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<E> getData() {
		return data;
	}

	public E getData(int i) {
		// Returns null only when the list itself is null; an index outside the list still throws.
		return data == null ? null : data.get(i);
	}

	public static class Builder<E> {

		private String name;
		private final ImmutableList.Builder<E> builder;

		Builder(ImmutableList.Builder<E> builder) {
			this.builder = builder;
		}

		public Builder<E> name(String name) {
			this.name = name;
			return this;
		}

		/**
		 * ImmutableList.Builder rejects null elements, so adding null throws at once.
		 */
		public Builder<E> add(E element) {
			builder.add(element);
			return this;
		}

		public NamedListData<E> build() {
			// A missing or empty name throws IllegalStateException, so every built instance
			// carries a non-empty name.
			Preconditions.checkState(!Strings.isNullOrEmpty(name), "name [%s] is null or empty", name);
			return new NamedListData<E>(name, builder.build());
		}
	}
}
