/*
 * Reads a Scope from a safe-parcel layout. After the object header gives the end position, it
 * walks each field header up to that end, keeps the string field as the scope URI, and then checks
 * that reading stopped exactly at the end.
 */
package app.scopes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ScopeCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String scopeUri = null;
        int version = 0;
        // Fields may come in any order. If field 2 is missing, scopeUri stays null when the Scope
        // is built.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Field 1 is the int, field 2 the string, and any other id is skipped.
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                version = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                scopeUri = SafeParcelReader.createString(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new Scope(scopeUri);
    }

    public final Object[] newArray(int size) {
        return new Scope[size];
    }
}
