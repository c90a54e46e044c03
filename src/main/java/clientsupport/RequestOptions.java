/*
 * Carries request options as a Bundle and writes them into a Parcel.
 */
package clientsupport;

import android.os.Bundle;
import android.os.Parcel;

public class RequestOptions {

    public final Bundle values;

    public RequestOptions(Bundle values) {
        this.values = values;
    }

    /**
     * Writes the bundle.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // flags is not used. Only the bundle is written, so a reader must read exactly one bundle
        // back.
        dest.writeBundle(values);
    }
}
