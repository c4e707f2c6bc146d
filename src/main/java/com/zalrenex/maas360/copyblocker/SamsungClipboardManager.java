/*
 * Wraps Samsung's extended clipboard with the same rule as CustomClipboardManager. While
 * restricted, setData keeps the copied text through ClipboardCrypto and gives the delegate only
 * the policy message. getData fills the stored text back into what the delegate returns. Both
 * getData overloads go through dataToPaste, which handles plain text, HTML fragments and any other
 * type differently. The restriction checker is static and set through CustomClipboardManager or
 * directly.
 */
package com.zalrenex.maas360.copyblocker;

import android.content.Context;
import android.os.Handler;
import android.sec.clipboard.ClipboardExManager;
import android.sec.clipboard.data.ClipboardData;
import android.sec.clipboard.data.list.ClipboardDataHTMLFragment;
import android.sec.clipboard.data.list.ClipboardDataText;
import android.text.TextUtils;

import java.lang.reflect.Field;

import unnamed.FileLogger;
import unnamed.ClipboardCrypto;

public class SamsungClipboardManager extends ClipboardExManager {
    private static final String TAG = "SamsungClipboardManager";
    private static ICopypasteRestrictChecker copyPasteRestrictChecker;
    private static SamsungClipboardManager instance;
    /**
     * Set only by the public constructor; calls fail while it is null.
     */
    private ClipboardExManager delegatingClipboardManager = null;
    private Context mContext;

    private SamsungClipboardManager(Context context, Handler handler) {
        super(context, handler);
        this.mContext = context;
    }

    public static SamsungClipboardManager getInstance() {
        return instance;
    }

    public SamsungClipboardManager(Context context, Handler handler, ClipboardExManager customClipboard) {
        this(context, handler);
        this.delegatingClipboardManager = customClipboard;
    }

    /**
     * Returns null when the delegate has no data or when any exception is thrown, including a
     * failed reflective access. Text and HTML data from the delegate are changed in place rather
     * than copied.
     */
    private ClipboardData dataToPaste(int formatType) {
        try {
            if (copyPasteRestrictChecker == null || copyPasteRestrictChecker.isDataProtectionRestrictCopyPaste()) {
                ClipboardData data = this.delegatingClipboardManager.getData(this.mContext.getApplicationContext(), formatType);
                if (data != null) {
                    if (data instanceof ClipboardDataText) {
                        if (TextUtils.isEmpty(((ClipboardDataText) data).GetText()) || TextUtils.equals(ClipboardCrypto.getPolicyMessage(this.mContext), ((ClipboardDataText) data).GetText())) {
                            String clipText = ClipboardCrypto.readClipboard(this.mContext);
                            ((ClipboardDataText) data).SetText(clipText);
                            return data;
                        }
                        return data;
                    } else if (!(data instanceof ClipboardDataHTMLFragment)) {
                        String clipText = ClipboardCrypto.readClipboard(this.mContext);
                        ClipboardDataText item = new ClipboardDataText();
                        item.SetText(clipText);
                        return item;
                    } else {
                        // The HTML fragment keeps its plain text in a private field read by
                        // reflection; if the field is missing, the exception is logged below and
                        // null is returned.
                        Field mValuePlainText = data.getClass().getDeclaredField("mValuePlainText");
                        mValuePlainText.setAccessible(true);
                        String stringData = (String) mValuePlainText.get(data);
                        if (TextUtils.isEmpty(stringData) || TextUtils.equals(ClipboardCrypto.getPolicyMessage(this.mContext), stringData)) {
                            String clipText = ClipboardCrypto.readClipboard(this.mContext);
                            mValuePlainText.set(data, clipText);
                            return data;
                        }
                        return data;
                    }
                }
            } else {
                return this.delegatingClipboardManager.getData(this.mContext.getApplicationContext(), formatType);
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Could not set paste data to clipboard: ");
        }
        return null;
    }

    /**
     * The passed context is ignored; both overloads use this manager's application context.
     */
    @Override // android.sec.clipboard.ClipboardExManager
    public ClipboardData getData(Context context, int formatType) {
        return dataToPaste(formatType);
    }

    @Override // android.sec.clipboard.ClipboardExManager
    public ClipboardData getData(int formatType) {
        return dataToPaste(formatType);
    }

    /**
     * Non-text, non-HTML data is stored as an empty string. The method returns true on both paths
     * without checking what the delegate did.
     */
    @Override // android.sec.clipboard.ClipboardExManager
    public boolean setData(Context context, ClipboardData pasteData) {
        CharSequence copiedText;
        if (copyPasteRestrictChecker == null || copyPasteRestrictChecker.isDataProtectionRestrictCopyPaste()) {
            if (pasteData instanceof ClipboardDataText) {
                copiedText = ((ClipboardDataText) pasteData).GetText();
            } else {
                copiedText = pasteData instanceof ClipboardDataHTMLFragment ? ((ClipboardDataHTMLFragment) pasteData).getText() : "";
            }
            String data = "";
            if (copiedText != null) {
                data = copiedText.toString();
            }
            ClipboardCrypto.writeClipboard(this.mContext, data);
            String policyMsg = ClipboardCrypto.getPolicyMessage(this.mContext);
            ClipboardDataText item = new ClipboardDataText();
            item.SetText(policyMsg);
            // The delegate always receives a plain text item holding the policy message, whatever
            // type was copied.
            this.delegatingClipboardManager.setData(context.getApplicationContext(), item);
            return true;
        }
        this.delegatingClipboardManager.setData(context, pasteData);
        return true;
    }

    /**
     * Sets only this class's checker; CustomClipboardManager's setter calls this one so both stay
     * in step.
     */
    public static void setCopyPasteRestrictChecker(ICopypasteRestrictChecker checker) {
        copyPasteRestrictChecker = checker;
    }

    public static void setInstance(SamsungClipboardManager clipboardManager) {
        instance = clipboardManager;
    }
}
