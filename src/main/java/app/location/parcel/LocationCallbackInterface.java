/*
 * Binder plumbing for the location-callback interface descriptor. asInterface returns the local
 * object when one is registered for the binder; otherwise it wraps the binder in a proxy that only
 * exposes asBinder. onTransact unpacks incoming transactions and forwards them to
 * LocationClientHelper.CallbackStub.dispatch. Code 1 carries a LocationResult under key 0, and
 * code 2 carries a LocationAvailability under key 1.
 */
package app.location.parcel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import app.location.parcel.client.LocationClientHelper;

public interface LocationCallbackInterface  extends IInterface {
	abstract class LocationCallbackStub extends Binder implements LocationCallbackInterface {
		public static LocationCallbackInterface asInterface(IBinder binder) {
			LocationCallbackInterface result;
			//binder是null
			if(binder == null) {
				result = null;
			} else {
				//直接转换
				IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.location.ILocationCallback");
				//接口一致
				if(localInterface != null && localInterface instanceof LocationCallbackInterface) {
					result = (LocationCallbackInterface)localInterface;
				}
				//代理
				else {
					result = new LocationCallbackProxy(binder);
				}
			}

			return result;
		}

		public IBinder asBinder() {
			return this;
		}

		public static class LocationCallbackProxy implements LocationCallbackInterface {
			public IBinder remote;

			public LocationCallbackProxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}
		}

		@Override
		public boolean onTransact(int flag, Parcel up, Parcel re, int flags) throws RemoteException {
			boolean v = true;
			switch(flag) {
			case 1:
				// Both cases cast this to LocationClientHelper.CallbackStub, so every concrete
				// subclass must be one, or a ClassCastException is thrown.
				up.enforceInterface("com.google.android.gms.location.ILocationCallback");
				// A leading int says whether an object follows; zero gives null, and that null is
				// still dispatched.
				Object locationResult = 0 != up.readInt() ? (LocationResult)LocationResult.CREATOR.createFromParcel(up) : null;
				((LocationClientHelper.CallbackStub)this).dispatch(0, locationResult);
				break;
			case 2:
				up.enforceInterface("com.google.android.gms.location.ILocationCallback");
				Object locatAvailable = 0 != up.readInt() ? LocationAvailability.CREATOR.createFromParcel(up) : null;
				((LocationClientHelper.CallbackStub)this).dispatch(1, locatAvailable);
				break;
			case 1598968902:
				// Answers the descriptor query with the interface name only.
				re.writeString("com.google.android.gms.location.ILocationCallback");
				break;
			default:
				v = super.onTransact(flag, up, re, flags);
			}

			return v;
		}
	}
}
