/*
 * Builds NamedMapData and NamedListData with and without a name.
 */
package com.oracle.sites.enrichment.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import org.junit.Test;

/**
 * Checks that the builders keep the name and data they were given, and that build refuses a null
 * or empty name.
 */
public class NamedDataTest {

	@Test
	public void builtInstancesHoldNameAndData() {
		// The builder calls chain, so the name and each entry can be set in one expression.
		NamedMapData<String, Integer> map = NamedMapData.<String, Integer>newBuilder().name("m").put("a", 1).build();
		assertEquals("m", map.getName());
		assertEquals(ImmutableMap.of("a", 1), map.getData());
		assertEquals(Integer.valueOf(1), map.getData("a"));

		NamedListData<String> list = NamedListData.<String>newBuilder().name("l").add("x").add("y").build();
		assertEquals("l", list.getName());
		assertEquals(ImmutableList.of("x", "y"), list.getData());
		// getData(1) is zero-based and returns the second added element, "y".
		assertEquals("y", list.getData(1));
	}

	@Test
	public void missingOrEmptyNameThrows() {
		// Null and the empty string are both rejected, each with IllegalStateException, by both
		// builders.
		for (String name : new String[] { null, "" }) {
			try {
				NamedMapData.<String, Integer>newBuilder().name(name).build();
				fail("map built without a name");
			} catch (IllegalStateException expected) {
			}
			try {
				NamedListData.<String>newBuilder().name(name).build();
				fail("list built without a name");
			} catch (IllegalStateException expected) {
			}
		}
	}
}
