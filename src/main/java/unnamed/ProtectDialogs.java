/*
 * Builds and shows a dialog about a message's protection. If the message's rights management JSON
 * yields a template, the dialog names that template; otherwise it shows a no-protection text. A
 * blocked-images line is appended when asked for, and the only button is an OK that just closes
 * the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.text.TextUtils;

import com.zalrenex.maas360.emailcommon.adrms.RightsManagementTemplate;

/**
 * Tells how a shown message is protected: by the rights management template it carries, and
 * whether its images are blocked by policy.
 */
public class ProtectDialogs {

    public static void show(BaseActivity2 activity, Account2.EmailMessage2 message, boolean isBlockImage) {
        // Empty or null info skips parsing; a null template, from either path, takes the
        // no-protection branch below.
        RightsManagementTemplate template = TextUtils.isEmpty(message.rightsManagementInfo) ? null
                : RightsManagementTemplate.fromJson(message.rightsManagementInfo);
        StringBuilder text = new StringBuilder();
        if (template != null) {
            text.append(activity.getString(R.string.protect_notice, template.mName));
        } else {
            text.append(activity.getString(R.string.protect_dialog_none_description));
        }
        // The image note goes on its own line after the protection text.
        if (isBlockImage) {
            text.append('\n').append(activity.getString(R.string.block_image_always));
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.protect_dialog_title)
                .setMessage(text)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
