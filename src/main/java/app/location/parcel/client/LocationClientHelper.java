package app.location.parcel.client;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import app.location.parcel.LocationCallbackInterface;
import app.location.parcel.LocationChangeListener;
import app.location.parcel.LocationListenerInterface;

/**
 * The client ends of the location binder interfaces: each stub hands what arrives to the
 * caller's listener.
 */
public class LocationClientHelper {

    /**
     * Code 0 carries a LocationResult, code 1 a LocationAvailability.
     */
    public static class CallbackStub extends LocationCallbackInterface.LocationCallbackStub {

        private final LocationCallback callback;

        public CallbackStub(LocationCallback callback) {
            this.callback = callback;
        }

        public void dispatch(int code, Object value) {
            if (code == 0) {
                callback.onLocationResult((LocationResult) value);
            } else if (code == 1) {
                callback.onLocationAvailability((LocationAvailability) value);
            }
        }
    }

    /**
     * Locations are posted to handler (message 1) and delivered on its looper. Setting handler
     * to null once updates are removed makes later locations only logged.
     */
    public static class ListenerStub extends LocationListenerInterface.LocationListenerStub {

        public Handler handler;

        public ListenerStub(final LocationChangeListener listener, Looper looper) {
            this.handler = new Handler(looper) {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == 1) {
                        listener.onLocationChanged((Location) message.obj);
                    }
                }
            };
        }
    }
}
