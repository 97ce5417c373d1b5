/*
 * Named key-value parameters whose value is a String or a long, as the two factories allow; the
 * two shared constants both use the key "method" and differ only in value.
 */
package ru.quavinia.android.firebase;

import java.io.Serializable;

public class Param {

	public static final Param swipeMenu = Param.create("method", "swipe_menu");
	public static final Param contextMenu = Param.create("method", "context_menu");

	public final String key;
	public final Serializable value;

	private Param(final String key, final Serializable value) {
		this.key = key;
		this.value = value;
	}

	public static Param create(final String key, final String value) {
		return new Param(key, value);
	}

	/**
	 * The long is boxed to a Long so it fits the Serializable value field.
	 */
	public static Param create(final String key, final long value) {
		return new Param(key, value);
	}

}
