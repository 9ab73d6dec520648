package com.syvonix.lib.applet.modules.grayversion;

import com.syvonix.lib.applet.location.CoordinateTransform;

import f.k.c.j;

public final class CoordinateConverterFactory extends j<CoordinateTransform> implements f.k.b.a_2<CoordinateTransform> {

    public static final CoordinateConverterFactory INSTANCE = new CoordinateConverterFactory();

    public CoordinateConverterFactory() {
        super(0);
    }

    /**
     * Supplies the converter for GrayVersionManager's lazy holder. Each call builds a new
     * instance.
     */
    @Override
    public final CoordinateTransform invoke() {
        return new CoordinateTransform();
    }
}
