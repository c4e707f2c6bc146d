package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Builds what the app needs to hand over to the assistant, which comes with the agent app: the
 * intent that opens it, and the part of the day its greeting names.
 */
public class AssistantIntentFactory {

    public static final String ACTION_ASSISTANT = "com.zalrenex.maas360.android.control.ASSISTANT";

    /**
     * @return the intent opening the assistant in the agent's package
     * @throws MaaS360SDKNotActivatedException when no agent activated the app
     */
    public static Intent createIntent(Context context) throws MaaS360SDKNotActivatedException {
        Intent intent = new Intent(ACTION_ASSISTANT);
        intent.setPackage(AgentAppInfo.getAgentInfo().maaS360PackageName);
        return intent;
    }

    /**
     * @param hourOfDay 0 to 23
     * @return 1 morning (5 to 11), 2 afternoon (12 to 16), 3 evening (17 to 21), 0 otherwise
     */
    public static int getTimeOfDay(int hourOfDay) {
        if (hourOfDay >= 5 && hourOfDay < 12) {
            return 1;
        } else if (hourOfDay >= 12 && hourOfDay < 17) {
            return 2;
        } else if (hourOfDay >= 17 && hourOfDay < 22) {
            return 3;
        }
        return 0;
    }
}
