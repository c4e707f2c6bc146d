package unnamed;

import com.zalrenex.maas360.assistantsdk.models.server.Intent;

/**
 * Tells which app an assistant intent is for, by the area its name starts with: mail, calendar,
 * contacts, the scheduler and the mail settings belong to this app.
 */
public class IntentAppMapper {

    public static AppType getAppType(Intent intent) {
        String name = intent.getName();
        if (name != null && (name.startsWith("MAIL_") || name.startsWith("CAL_") || name.startsWith("CONTACT_")
                || name.startsWith("SCHEDULER_") || name.startsWith("EMAIL_"))) {
            return AppType.PIM;
        }
        return AppType.UNKNOWN;
    }
}
