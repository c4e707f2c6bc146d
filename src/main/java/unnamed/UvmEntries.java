/*
 * Safe-parcelable wrapper around a list of FIDO2 UvmEntry items. toJson emits each entry as a
 * three-element array: user verification method, key protection type and matcher protection type.
 * equals and hashCode treat the list as a set, ignoring order and duplicates. writeToParcel stores
 * the list as field 1, and CREATOR is supplied by UvmEntriesCreator.
 */
package unnamed;

import com.google.android.gms.fido.fido2.api.common.UvmEntry;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UvmEntries extends AbstractSafeParcelable
{
    public static final Parcelable.Creator<UvmEntries> CREATOR;
    /**
     * Raw list. toJson casts each element to UvmEntry, and getEntries returns it unchecked.
     */
    public final List entries;

    public UvmEntries(final List entries) {
        this.entries = entries;
    }

    public List<UvmEntry> getEntries() {
        return this.entries;
    }

    /**
     * A null list yields an empty JSON array. Any JSONException is rethrown unchecked.
     */
    public final JSONArray toJson() {
        try {
            final JSONArray jsonArray = new JSONArray();
            if (this.entries != null) {
                for (int i = 0; i < this.entries.size(); ++i) {
                    final UvmEntry entry = (UvmEntry) this.entries.get(i);
                    final JSONArray entryJson = new JSONArray();
                    entryJson.put(entry.getUserVerificationMethod());
                    entryJson.put(entry.getKeyProtectionType());
                    entryJson.put(entry.getMatcherProtectionType());
                    jsonArray.put(i, entryJson);
                }
            }
            return jsonArray;
        }
        catch (JSONException ex) {
            throw new RuntimeException("Error encoding UvmEntries to JSON object", ex);
        }
    }

    @Override
    public boolean equals(final Object o) {
        // Both lists null counts as equal and exactly one null as unequal. Otherwise mutual
        // containsAll decides, so [a, a, b] equals [b, a].
        if (!(o instanceof UvmEntries)) {
            return false;
        }
        final UvmEntries uvmEntries = (UvmEntries)o;
        if (this.entries == null && uvmEntries.entries == null) {
            return true;
        }
        if (this.entries == null) {
            return false;
        }
        if (uvmEntries.entries != null) {
            boolean b;
            if (this.entries.containsAll(uvmEntries.entries) && uvmEntries.entries.containsAll(this.entries)) {
                b = true;
            }
            else {
                b = false;
            }
            return b;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashing a HashSet copy keeps the hash consistent with the set-style equals above.
        return Objects.hashCode(this.entries == null ? null : new HashSet(this.entries));
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        final int a = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeList(parcel, 1, this.getEntries(), false);
        SafeParcelWriter.finishObjectHeader(parcel, a);
    }

    static {
        CREATOR = new UvmEntriesCreator();
    }
}
