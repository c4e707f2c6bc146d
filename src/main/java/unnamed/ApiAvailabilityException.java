/*
 * An exception that carries, for each queried API key, the Status it returned, and builds its
 * message from that map. getMessage renders every entry as "name: status" and joins the entries
 * with "; ". It picks the leading sentence by checking whether every status failed.
 */
package unnamed;

import com.google.android.gms.common.api.internal.ApiKey;

import com.google.android.gms.common.api.Status;
import androidx.collection.ArrayMap;

import com.google.android.gms.common.internal.Preconditions;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ApiAvailabilityException extends Exception {
	public ApiAvailabilityException(ArrayMap<ApiKey<?>, Status> availabilityMap) {
		this.availabilityMap = availabilityMap;
	}

	@Override
	public String getMessage() {
		List<String> messages = new ArrayList<>();
		// Stays true only while every status is unsuccessful. An empty map leaves it true, so the
		// message then starts with "None of the queried APIs are available."
		boolean noneAvailable = true;
		for (ApiKey<?> key : availabilityMap.keySet()) {
			// A key mapped to null makes checkNotNull throw, so getMessage itself fails instead of
			// printing that entry.
			Status status = Preconditions.checkNotNull(availabilityMap.get(key));
			noneAvailable &= !status.isSuccess();
			String name = key.zaa();
			String spec = String.valueOf(status);
			messages.add(new StringBuilder(2 + String.valueOf(name).length() + spec.length()).append(name).append(": ").append(spec).toString());
		}
		StringBuilder stringBuilder = new StringBuilder();
		if (noneAvailable) {
			stringBuilder.append("None of the queried APIs are available. ");
		} else {
			stringBuilder.append("Some of the queried APIs are unavailable. ");
		}
		stringBuilder.append(TextUtils.join("; ", messages));
		return stringBuilder.toString();
	}

	public final ArrayMap<ApiKey<?>, Status> availabilityMap;
}
