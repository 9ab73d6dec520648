/*
 * Zero-argument function whose invoke builds a new CoordinateTransform on every call;
 * GrayVersionManager hands its shared INSTANCE to LazyKt.lazy, so the transform is built once, on
 * first use.
 */
package com.syvonix.lib.applet.modules.grayversion;

import com.syvonix.lib.applet.location.CoordinateTransform;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CoordinateConverterFactory extends Lambda<CoordinateTransform> implements Function0<CoordinateTransform> {

    public static final CoordinateConverterFactory INSTANCE = new CoordinateConverterFactory();

    public CoordinateConverterFactory() {
        super(0);
    }

    @Override
    public final CoordinateTransform invoke() {
        return new CoordinateTransform();
    }
}
