/*
 * Supplies a new CoordinateTransform each time invoke() runs. LocationApi passes the shared
 * INSTANCE to a Kotlin lazy, so each LocationApi builds one transform on first use.
 */
package com.syvonix.lib.applet.api.location;

import com.syvonix.lib.applet.location.CoordinateTransform;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class CoordinateConverterFactory extends Lambda<CoordinateTransform> implements Function0<CoordinateTransform> {

	public static final CoordinateConverterFactory INSTANCE = new CoordinateConverterFactory();

	public CoordinateConverterFactory() {
		super(0);
	}

	@NotNull
	@Override
	public final CoordinateTransform invoke() {
		return new com.syvonix.lib.applet.location.CoordinateTransform();
	}

}
