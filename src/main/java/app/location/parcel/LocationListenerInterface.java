/*
 * Binder stub and proxy for the location-listener descriptor. The stub registers itself as the
 * local interface when constructed, so asInterface returns it directly when it is found locally.
 * Otherwise asInterface wraps the binder in a proxy that only hands it back from asBinder.
 * Transaction 1 carries an optional Location, which is posted to the listener's handler as message
 * 1.
 */
package app.location.parcel;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import app.location.parcel.client.LocationClientHelper;

public interface LocationListenerInterface extends IInterface {
	abstract class LocationListenerStub extends Binder implements LocationListenerInterface {
		public static LocationListenerInterface asInterface(IBinder binder) {
			LocationListenerInterface result;
			if(binder == null) {
				result = null;
			} else {
				//查询回调
				IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.location.ILocationListener");
				if(localInterface != null && localInterface instanceof LocationListenerInterface) {
					result = (LocationListenerInterface)localInterface;
				} else {
					result = new LocationListenerProxy(binder);
				}
			}

			return result;
		}

		public IBinder asBinder() {
			return this;
		}

		public LocationListenerStub() {
			// Without this attachment queryLocalInterface finds nothing, and local callers would
			// get a proxy around the stub.
			this.attachInterface(this, "com.google.android.gms.location.ILocationListener");
		}

		public static class LocationListenerProxy implements LocationListenerInterface {
			public IBinder remote;

			public LocationListenerProxy(IBinder binder) {
				remote = binder;
			}

			public IBinder asBinder() {
				return remote;
			}
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean handled = true;
			switch(code) {
			case 1:
				data.enforceInterface("com.google.android.gms.location.ILocationListener");
				Location location = 0 != data.readInt() ? (Location)Location.CREATOR.createFromParcel(data) : null;
				LocationClientHelper.ListenerStub listener = (LocationClientHelper.ListenerStub)this;
				// With no handler, the location is logged as arriving after removeLocationUpdates
				// and is dropped instead of delivered.
				if(listener.handler == null) {
					Log.e("LocationClientHelper", "Received a location in client after calling removeLocationUpdates.");
				} else {
					// The handler receives a pooled message whose what is 1 and whose obj is the
					// Location, which may be null.
					Message message = Message.obtain();
					message.what = 1;
					message.obj = location;
					listener.handler.sendMessage(message);
				}
				break;
			case 1598968902:
				reply.writeString("com.google.android.gms.location.ILocationListener");
				break;
			default:
				handled = super.onTransact(code, data, reply, flags);
			}

			return handled;
		}
	}
}
