package unnamed;

import android.content.Context;

/**
 * Whether the assistant can be offered: the agent the app is activated with has it installed.
 */
public class AssistantManager {

    public static final AssistantManager INSTANCE = new AssistantManager();

    public static AssistantManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        Context context = AppContext.getContext();
        try {
            return context.getPackageManager().resolveActivity(AssistantIntentFactory.createIntent(context), 0) != null;
        } catch (MaaS360SDKNotActivatedException e) {
            return false;
        }
    }
}
