/*
 * Wraps the system ClipboardManager so that, while copy-paste is restricted, copied text is kept
 * through ClipboardCrypto and only the policy message reaches the real clipboard. When a paste
 * finds empty text or that message, the stored text is put back in its place. The restriction
 * checker is static and is passed on to SamsungClipboardManager as well. A checker that is unset
 * counts as restricted, and setInstance and getInstance share one static instance.
 */
package com.zalrenex.maas360.copyblocker;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.ServiceManager;
import android.text.TextUtils;

import unnamed.ClipboardCrypto;

public class CustomClipboardManager extends ClipboardManager {
    public static String MAAS_360_MIME_TYPE_IDENTIFIER = "maas360:content:clipboard:";
    private static ICopypasteRestrictChecker copyPasteRestrictChecker;
    private static CustomClipboardManager instance;
    /**
     * Set only by the public constructor; the private one alone leaves it null and every clipboard
     * call would fail.
     */
    private ClipboardManager delegatingClipboard = null;
    private Context mContext;

    private CustomClipboardManager(Context context, Handler handler) throws ServiceManager.ServiceNotFoundException {
        super(context, handler);
        this.mContext = context;
    }

    public static CustomClipboardManager getInstance() {
        return instance;
    }

    /**
     * Builds the base manager with a handler on the main looper, then wraps the given clipboard.
     */
    public CustomClipboardManager(Context context, ClipboardManager clipboard)
            throws ServiceManager.ServiceNotFoundException {
        this(context, new Handler(context.getMainLooper()));
        this.delegatingClipboard = clipboard;
    }

    @Override
    public ClipData getPrimaryClip() {
        // A null checker is treated as restricted, so protection applies until a checker says
        // otherwise.
        if (copyPasteRestrictChecker == null || copyPasteRestrictChecker.isDataProtectionRestrictCopyPaste()) {
            ClipData clip = this.delegatingClipboard.getPrimaryClip();
            if (clip == null) {
                return null;
            }
            // Only the first item is checked; a rebuilt clip holds just one item and keeps only
            // the first MIME type and the label.
            CharSequence copiedText = clip.getItemAt(0) == null ? "" : clip.getItemAt(0).getText();
            if (TextUtils.isEmpty(copiedText) || TextUtils.equals(ClipboardCrypto.getPolicyMessage(this.mContext), copiedText)) {
                String clipText = ClipboardCrypto.readClipboard(this.mContext);
                ClipData.Item item = new ClipData.Item(clipText);
                return new ClipData(clip.getDescription().getLabel(), new String[]{clip.getDescription().getMimeType(0)}, item);
            }
            return clip;
        }
        return this.delegatingClipboard.getPrimaryClip();
    }

    @Override
    public void setPrimaryClip(ClipData item) {
        if (item == null) {
            return;
        }
        if (copyPasteRestrictChecker == null || copyPasteRestrictChecker.isDataProtectionRestrictCopyPaste()) {
            String copiedText = item.getItemAt(0).getText() == null ? "" : item.getItemAt(0).getText().toString();
            String policy_msg = ClipboardCrypto.getPolicyMessage(this.mContext);
            if (policy_msg.equals(copiedText)) {
                return;
            }
            ClipboardCrypto.writeClipboard(this.mContext, copiedText);
            ClipData.Item policyItem = new ClipData.Item(policy_msg);
            ClipData clipData = new ClipData(item.getDescription().getLabel(), new String[]{item.getDescription().getMimeType(0)}, policyItem);
            this.delegatingClipboard.setPrimaryClip(clipData);
            return;
        }
        this.delegatingClipboard.setPrimaryClip(item);
    }

    /**
     * Also passes the checker to the Samsung manager so both apply the same rule.
     */
    public static void setCopyPasteRestrictChecker(ICopypasteRestrictChecker checker) {
        copyPasteRestrictChecker = checker;
        SamsungClipboardManager.setCopyPasteRestrictChecker(checker);
    }

    public static void setInstance(CustomClipboardManager clipboardManager) {
        instance = clipboardManager;
    }
}
