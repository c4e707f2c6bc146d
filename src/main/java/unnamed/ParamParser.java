/*
 * Turns a JSON array text into a list of Param objects. parse walks the array and hands each
 * element to parseParam, which reads the common name, type and score and then reads "value" in the
 * shape that type needs. A missing required key or an unknown type ends the parse with a
 * JSONException, so one bad element fails the whole list.
 */
package unnamed;

import com.zalrenex.maas360.assistantsdk.models.server.params.AttachmentParam;
import com.zalrenex.maas360.assistantsdk.models.server.params.BooleanParam;
import com.zalrenex.maas360.assistantsdk.models.server.params.DurationParam;
import com.zalrenex.maas360.assistantsdk.models.server.params.Param;
import com.zalrenex.maas360.assistantsdk.models.server.params.PersonParam;
import com.zalrenex.maas360.assistantsdk.models.server.params.StringParam;
import com.zalrenex.maas360.assistantsdk.models.server.params.TimeRangeParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the parameters of an intent: a JSON array of objects with name, type, score and value,
 * each type giving its own Param (STRING, BOOLEAN, PERSON, TIMERANGE, DURATION, ATTACHMENT).
 */
public class ParamParser {

    /**
     * Elements keep the array's order, and an empty array gives an empty list.
     */
    public List<Param> parse(String paramsString) throws JSONException {
        List<Param> params = new ArrayList<Param>();
        JSONArray array = new JSONArray(paramsString);
        for (int i = 0; i < array.length(); i++) {
            params.add(parseParam(array.getJSONObject(i)));
        }
        return params;
    }

    public Param parseParam(JSONObject json) throws JSONException {
        String name = json.getString("name");
        String type = json.getString("type");
        double score = json.getDouble("score");
        // Type names are matched exactly, so a lower-case "string" falls through to the
        // unknown-type exception.
        if ("STRING".equals(type)) {
            return new StringParam(name, score, json.getString("value"));
        } else if ("BOOLEAN".equals(type)) {
            return new BooleanParam(name, score, json.getBoolean("value"));
        } else if ("PERSON".equals(type)) {
            JSONObject person = json.getJSONObject("value");
            // Name parts missing from the person object become null and a missing self flag
            // becomes false, but the value object itself must be present.
            return new PersonParam(name, score, new PersonParam.Person(person.optString("fullName", null),
                    person.optString("firstName", null), person.optString("middleName", null),
                    person.optString("lastName", null), person.optBoolean("self")));
        } else if ("TIMERANGE".equals(type)) {
            JSONObject range = json.getJSONObject("value");
            // A missing startDate or endDate reads as 0 instead of failing.
            return new TimeRangeParam(name, score, new TimeRangeParam.TimeRange(range.optLong("startDate"),
                    range.optLong("endDate")));
        } else if ("DURATION".equals(type)) {
            // Here, unlike the person and time range fields, duration and hasAttachment are
            // required inside value.
            return new DurationParam(name, score,
                    new DurationParam.Duration(json.getJSONObject("value").getLong("duration")));
        } else if ("ATTACHMENT".equals(type)) {
            return new AttachmentParam(name, score,
                    new AttachmentParam.Attachment(json.getJSONObject("value").getBoolean("hasAttachment")));
        }
        throw new JSONException("Unknown parameter type: " + type);
    }
}
