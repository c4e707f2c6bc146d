package unnamed;

import com.zalrenex.maas360.assistantsdk.models.server.Command;
import com.zalrenex.maas360.assistantsdk.models.server.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a command as the assistant sends it: a JSON object whose "intents" array holds each
 * intent's name, confidence, threshold (confidence and score) and parameters. The parameters stay
 * JSON text for ParamParser.
 */
public class CommandParser {

    public static Command parseCommand(String commandStr) throws JSONException {
        JSONObject json = new JSONObject(commandStr);
        JSONArray intents = json.optJSONArray("intents");
        if (intents == null) {
            return new Command(null);
        }
        List<Intent> intentList = new ArrayList<Intent>();
        for (int i = 0; i < intents.length(); i++) {
            JSONObject intent = intents.getJSONObject(i);
            JSONObject threshold = intent.getJSONObject("threshold");
            JSONArray params = intent.optJSONArray("params");
            intentList.add(new Intent(intent.getString("name"), intent.getDouble("confidence"),
                    new Intent.Threshold(threshold.getDouble("confidence"), threshold.getDouble("score")),
                    params != null ? params.toString() : "[]"));
        }
        return new Command(intentList);
    }
}
