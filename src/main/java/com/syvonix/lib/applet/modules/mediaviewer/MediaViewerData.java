package com.syvonix.lib.applet.modules.mediaviewer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of the media viewer: type 1 is an image, 2 a video; url is a network URL or a local
 * path. Parcelable so that a list of them travels in the viewer's intent.
 */
public final class MediaViewerData implements Parcelable {
    public static final Creator<MediaViewerData> CREATOR = new Creator<MediaViewerData>() {
        @Override
        public MediaViewerData createFromParcel(Parcel in) {
            return new MediaViewerData(in.readInt(), in.readString());
        }

        @Override
        public MediaViewerData[] newArray(int size) {
            return new MediaViewerData[size];
        }
    };

    private final int type;
    private final String url;

    public MediaViewerData(int type, String url) {
        this.type = type;
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(url);
    }
}
