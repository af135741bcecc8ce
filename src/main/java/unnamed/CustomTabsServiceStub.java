/*
 * Unpacks incoming Binder transactions for the interface token
 * "android.support.customtabs.ICustomTabsService" and forwards each one to code reached through
 * the concrete subclass it casts itself to. For every handled code, onTransact first checks the
 * token, then reads arguments from the request parcel in a fixed order and, where needed, builds a
 * SessionHandle from the callback binder. It then makes the call and writes a no-exception header
 * followed by the result into the reply. The interface query is answered with the token itself,
 * and codes outside 2 through 12 go to Binder's default handling.
 */
package unnamed;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Subclasses must be androidx.browser.customtabs.a or extend it, because every handled code casts
 * this to that type.
 */
public abstract class CustomTabsServiceStub extends Binder implements IInterface {
    @Override // android.os.IInterface
    public final IBinder asBinder() {
        // The stub is itself the Binder, so it returns this as the binder for the interface.
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel parcel, Parcel parcel2, int flags) throws RemoteException {
        Uri uri;
        // The standard interface query skips the switch and only writes the token into the reply,
        // letting a client confirm which interface this binder serves.
        if (code != IBinder.INTERFACE_TRANSACTION) {
            // Shared by every case: it stays null unless the request marks a bundle as present, so
            // both the handlers and the static call on the subclass type may receive a null
            // bundle.
            Bundle bundle = null;
            switch (code) {
                case 2:
                    // Parcel.enforceInterface throws a SecurityException if the caller's token
                    // differs, so nothing further is read from a mismatched request.
                    parcel.enforceInterface("android.support.customtabs.ICustomTabsService");
                    long readLong = parcel.readLong();
                    boolean warmup = ((androidx.browser.customtabs.a) this).a.warmup(readLong);
                    // The reply must start with the no-exception marker before the result, since a
                    // client reading it first checks that header for a thrown exception; booleans
                    // then go back as 1 or 0.
                    parcel2.writeNoException();
                    parcel2.writeInt(warmup ? 1 : 0);
                    break;
                case 3:
                    parcel.enforceInterface("android.support.customtabs.ICustomTabsService");
                    CustomTabsCallback callback = CustomTabsCallbackStub.asInterface(parcel.readStrongBinder());
                    // Makes the same call as code 10, but with null as the second argument because
                    // this request carries no bundle.
                    boolean b = ((androidx.browser.customtabs.a) this).b(callback, null);
                    parcel2.writeNoException();
                    parcel2.writeInt(b ? 1 : 0);
                    break;
                case 4:
                    parcel.enforceInterface("android.support.customtabs.ICustomTabsService");
                    CustomTabsCallback callback2 = CustomTabsCallbackStub.asInterface(parcel.readStrongBinder());
                    // Each nullable value is preceded by an int flag: zero means null and nothing
                    // more is read, anything else means the object follows. Reads must mirror the
                    // sender's write order, because a skipped or reordered read shifts every later
                    // field; with flags 1 then 0, a Uri is read and the bundle stays null.
                    if (parcel.readInt() != 0) {
                        uri = (Uri) Uri.CREATOR.createFromParcel(parcel);
                    } else {
                        uri = null;
                    }
                    if (parcel.readInt() != 0) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(parcel);
                    }
                    // The list of bundles follows the optional bundle; Parcel.createTypedArrayList
                    // returns null when the sender wrote a null list.
                    ArrayList<Bundle> bundles = parcel.createTypedArrayList(Bundle.CREATOR);
                    androidx.browser.customtabs.a service = (androidx.browser.customtabs.a) this;
                    // The session pairs the callback with a value the subclass type computes
                    // statically from the possibly null bundle.
                    SessionHandle session = new SessionHandle(callback2, androidx.browser.customtabs.a.a(bundle));
                    boolean mayLaunchUrl = service.a.mayLaunchUrl(session, uri, bundle, bundles);
                    parcel2.writeNoException();
                    parcel2.writeInt(mayLaunchUrl ? 1 : 0);
                    break;
                case 5:
                    parcel.enforceInterface("android.support.customtabs.ICustomTabsService");
                    String readString = parcel.readString();
                    if (parcel.readInt() != 0) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(parcel);
                    }
                    Bundle extraCommand = ((androidx.browser.customtabs.a) this).a.extraCommand(readString, bundle);
                    parcel2.writeNoException();
                    // A nullable Bundle result uses the same flag convention in the reply: 1
                    // followed by the bundle written with the return-value flag, or 0 alone.
                    if (extraCommand != null) {
                        parcel2.writeInt(1);
                        extraCommand.writeToParcel(parcel2, 1);
                        break;
                    } else {
                        parcel2.writeInt(0);
                        break;
                    }
                case 6:
                    parcel.enforceInterface("android.support.customtabs.ICustomTabsService");
                    CustomTabsCallback callback3 = CustomTabsCallbackStub.asInterface(parcel.readStrongBinder());
                    if (parcel.readInt() != 0) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(parcel);
                    }
                    androidx.browser.customtabs.a service2 = (androidx.browser.customtabs.a) this;
                    SessionHandle session2 = new SessionHandle(callback3, androidx.browser.customtabs.a.a(bundle));
                    boolean updateVisuals = service2.a.updateVisuals(session2, bundle);
                    parcel2.writeNoException();
                    parcel2.writeInt(updateVisuals ? 1 : 0);
                    break;
                case 7:
                    parcel.enforceInterface("android.support.customtabs.ICustomTabsService");
                    CustomTabsCallback callback4 = CustomTabsCallbackStub.asInterface(parcel.readStrongBinder());
                    if (parcel.readInt() != 0) {
                        uri = (Uri) Uri.CREATOR.createFromParcel(parcel);
                    } else {
                        uri = null;
                    }
                    androidx.browser.customtabs.a service3 = (androidx.browser.customtabs.a) this;
                    // Unlike code 11, this request has no bundle, so the session's second part is
                    // null; both codes end in the same requestPostMessageChannel call.
                    SessionHandle session3 = new SessionHandle(callback4, null);
                    boolean requestPostMessageChannel = service3.a.requestPostMessageChannel(session3, uri);
                    parcel2.writeNoException();
                    parcel2.writeInt(requestPostMessageChannel ? 1 : 0);
                    break;
                case 8:
                    parcel.enforceInterface("android.support.customtabs.ICustomTabsService");
                    CustomTabsCallback callback5 = CustomTabsCallbackStub.asInterface(parcel.readStrongBinder());
                    String readString2 = parcel.readString();
                    if (parcel.readInt() != 0) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(parcel);
                    }
                    androidx.browser.customtabs.a service4 = (androidx.browser.customtabs.a) this;
                    SessionHandle session4 = new SessionHandle(callback5, androidx.browser.customtabs.a.a(bundle));
                    int postMessage = service4.a.postMessage(session4, readString2, bundle);
                    parcel2.writeNoException();
                    // This result is written as the raw int, not reduced to 1 or 0.
                    parcel2.writeInt(postMessage);
                    break;
                case 9:
                    parcel.enforceInterface("android.support.customtabs.ICustomTabsService");
                    CustomTabsCallback callback6 = CustomTabsCallbackStub.asInterface(parcel.readStrongBinder());
                    // Here the int argument comes before the optional Uri, so it must be read
                    // first to keep the parcel aligned.
                    int readInt = parcel.readInt();
                    Uri uri2 = parcel.readInt() != 0 ? (Uri) Uri.CREATOR.createFromParcel(parcel) : null;
                    if (parcel.readInt() != 0) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(parcel);
                    }
                    androidx.browser.customtabs.a service5 = (androidx.browser.customtabs.a) this;
                    SessionHandle session5 = new SessionHandle(callback6, androidx.browser.customtabs.a.a(bundle));
                    boolean validateRelationship = service5.a.validateRelationship(session5, readInt, uri2, bundle);
                    parcel2.writeNoException();
                    parcel2.writeInt(validateRelationship ? 1 : 0);
                    break;
                case 10:
                    parcel.enforceInterface("android.support.customtabs.ICustomTabsService");
                    CustomTabsCallback callback7 = CustomTabsCallbackStub.asInterface(parcel.readStrongBinder());
                    if (parcel.readInt() != 0) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(parcel);
                    }
                    boolean b2 = ((androidx.browser.customtabs.a) this).b(callback7, androidx.browser.customtabs.a.a(bundle));
                    parcel2.writeNoException();
                    parcel2.writeInt(b2 ? 1 : 0);
                    break;
                case 11:
                    parcel.enforceInterface("android.support.customtabs.ICustomTabsService");
                    CustomTabsCallback callback8 = CustomTabsCallbackStub.asInterface(parcel.readStrongBinder());
                    if (parcel.readInt() != 0) {
                        uri = (Uri) Uri.CREATOR.createFromParcel(parcel);
                    } else {
                        uri = null;
                    }
                    if (parcel.readInt() != 0) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(parcel);
                    }
                    androidx.browser.customtabs.a service6 = (androidx.browser.customtabs.a) this;
                    SessionHandle session6 = new SessionHandle(callback8, androidx.browser.customtabs.a.a(bundle));
                    // The bundle read for this code only feeds the session; the call itself
                    // receives just the session and the Uri.
                    boolean requestPostMessageChannel2 = service6.a.requestPostMessageChannel(session6, uri);
                    parcel2.writeNoException();
                    parcel2.writeInt(requestPostMessageChannel2 ? 1 : 0);
                    break;
                case 12:
                    parcel.enforceInterface("android.support.customtabs.ICustomTabsService");
                    CustomTabsCallback callback9 = CustomTabsCallbackStub.asInterface(parcel.readStrongBinder());
                    if (parcel.readInt() != 0) {
                        uri = (Uri) Uri.CREATOR.createFromParcel(parcel);
                    } else {
                        uri = null;
                    }
                    // For this code the int sits between the optional Uri and the optional bundle.
                    int readInt2 = parcel.readInt();
                    if (parcel.readInt() != 0) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(parcel);
                    }
                    androidx.browser.customtabs.a service7 = (androidx.browser.customtabs.a) this;
                    SessionHandle session7 = new SessionHandle(callback9, androidx.browser.customtabs.a.a(bundle));
                    boolean receiveFile = service7.a.receiveFile(session7, uri, readInt2, bundle);
                    parcel2.writeNoException();
                    parcel2.writeInt(receiveFile ? 1 : 0);
                    break;
                default:
                    // Unhandled codes return whatever Binder's own onTransact decides.
                    return super.onTransact(code, parcel, parcel2, flags);
            }
        } else {
            parcel2.writeString("android.support.customtabs.ICustomTabsService");
        }
        // Returning true tells the Binder framework that the transaction was handled and the reply
        // is complete.
        return true;
    }
}
