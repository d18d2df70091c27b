package app.scopes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ScopeCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int e = SafeParcelReader.validateObjectHeader(parcel);
        // A field that never appears leaves the string null and the int 0.
        String str = null;
        int i = 0;
        while (parcel.dataPosition() < e) {
            int readInt = parcel.readInt();
            // The low 16 bits of the header are the field id. Field 1 is the int, field 2 the
            // string, and any other id is skipped.
            int i2 = (char) readInt;
            if (i2 == 1) {
                i = SafeParcelReader.readInt(parcel, readInt);
            } else if (i2 != 2) {
                SafeParcelReader.skipUnknownField(parcel, readInt);
            } else {
                str = SafeParcelReader.createString(parcel, readInt);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, e);
        return new Scope(str);
    }

    public final Object[] newArray(int i) {
        return new Scope[i];
    }
}
