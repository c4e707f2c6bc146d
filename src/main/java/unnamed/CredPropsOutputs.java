/*
 * Carries one resident-key flag of a credential-properties extension output, written as JSON under
 * "rk" or into a safe parcel as field 1; equality and hashing follow that flag alone.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CredPropsOutputs extends AbstractSafeParcelable
{

    public CredPropsOutputs(boolean residentKey)
    {
        this.residentKey = residentKey;
    }

    public boolean getResidentKey()
    {
        return residentKey;
    }

    public final JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        // The checked JSONException is wrapped in an unchecked RuntimeException so callers need
        // not handle it.
        try
        {
            json.put("rk", residentKey);
        }
        catch(JSONException e)
        {
            throw new RuntimeException("Error encoding AuthenticationExtensionsCredPropsOutputs to JSON object", e);
        }
        return json;
    }

    /**
     * Objects and hashCode both depend only on residentKey.
     */
    @Override
    public boolean equals(Object obj)
    {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if(!(obj instanceof CredPropsOutputs))
        {
            return false;
        } else
        {
            CredPropsOutputs other = (CredPropsOutputs)obj;
            return residentKey == other.residentKey;
        }
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(new Object[] {
            Boolean.valueOf(residentKey)
        });
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // The header position returned by beginObjectHeader must be handed to finishObjectHeader,
        // which completes the object's length after field 1 is written; the reading side must
        // expect field 1 as a boolean.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBoolean(parcel, 1, getResidentKey());
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    public static final Parcelable.Creator<CredPropsOutputs> CREATOR = new BooleanParcelCreator();
    public final boolean residentKey;

}
