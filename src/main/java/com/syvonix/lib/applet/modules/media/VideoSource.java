/*
 * Pairs a string type tag with an arbitrary source value in final fields, with value-based
 * equality so two instances holding equal type and source compare equal and hash alike.
 */
package com.syvonix.lib.applet.modules.media;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class VideoSource<T> {
    @NonNull
    public final String type;
    public final T source;

    public VideoSource(@NonNull String type, T source) {
        this.type = type;
        this.source = source;
    }

    public T getSource() {
        return source;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoSource)) return false;
        VideoSource<?> that = (VideoSource<?>) o;
        // A null source equals only another null source, and type is dereferenced directly, so it
        // must be non-null as its annotation states.
        return type.equals(that.type) && (source == null ? that.source == null : source.equals(that.source));
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (source != null ? source.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VideoSource(type=" + type + ", source=" + source + ")";
    }
}
