/*
 * Holds one request parameter as strings; the builder keeps parameters in the order they were
 * added.
 */
package com.dornemex.eas.eclite.support.net;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数（名称/值）。Pair.p("a", x).p("b", y).get() 按书写顺序给出参数数组。
 */
public class Pair {
	private final String name;
	private final String value;

	public Pair(String name, Object value) {
		this.name = name;
		// A null value stays null, so encodeParams omits the pair; any other value goes through
		// String.valueOf, so 5 becomes "5".
		this.value = value == null ? null : String.valueOf(value);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public static Builder p(String name, Object value) {
		return new Builder().p(name, value);
	}

	public static class Builder {
		private final List<Pair> pairs = new ArrayList<Pair>();

		public Builder p(String name, Object value) {
			pairs.add(new Pair(name, value));
			return this;
		}

		public Pair[] get() {
			return pairs.toArray(new Pair[pairs.size()]);
		}
	}
}
