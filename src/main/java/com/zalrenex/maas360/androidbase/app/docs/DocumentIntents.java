/*
 * Decides how far a document passed in an Intent may be shared or exported, and turns that
 * decision into a list of explicit Intents, one per allowed activity. getExportRestriction and
 * getShareRestriction combine agent policy from AgentAppInfo with a whitelist of document
 * extensions to pick an enum level. buildShareTargets and buildExportTargets then query the
 * PackageManager and filter what it returns by that level. getFileExtension and isInWhitelist are
 * shared helpers used by both paths. Policy read failures are swallowed, so whitelists can stay
 * null, which means no extension matches and, under whitelist restriction, no app from another
 * package is allowed.
 */
package com.zalrenex.maas360.androidbase.app.docs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.AgentAppInfo;
import unnamed.AgentRegistry;
import unnamed.AuthException2;
import unnamed.FileIcons;
import unnamed.MimeTypes;
import unnamed.PackageUtil;

public class DocumentIntents
{
    /**
     * Three levels: RESTRICT_SHARE_ENABLED makes buildShareTargets return an empty list,
     * ENABLED_WITH_WHITELIST keeps activities from other packages only if their package is
     * whitelisted, and DISABLED applies no package filter.
     */
    public static enum ShareRestriction
    {
        RESTRICT_SHARE_DISABLED,
        RESTRICT_SHARE_ENABLED_WITH_WHITELIST,
        RESTRICT_SHARE_ENABLED;

        /**
         * Returns a new array each call, in declaration order.
         */
        public static ShareRestriction[] allValues()
        {
            return new ShareRestriction[] {
                RESTRICT_SHARE_DISABLED,
                RESTRICT_SHARE_ENABLED_WITH_WHITELIST,
                RESTRICT_SHARE_ENABLED };
        }
    }

    /**
     * Has no fully blocked level, so unlike sharing, export is never refused by the restriction
     * alone; the strictest level still admits the own package and whitelisted packages.
     */
    public static enum ExportRestriction
    {
        RESTRICT_EXPORT_DISABLED,
        RESTRICT_EXPORT_ENABLED_WITH_WHITELIST;

        public static ExportRestriction[] allValues()
        {
            return new ExportRestriction[] {
                RESTRICT_EXPORT_DISABLED,
                RESTRICT_EXPORT_ENABLED_WITH_WHITELIST
            };
        }
    }

    /**
     * A whitelisted extension wins over everything, including the rmsExportRestricted extra: ext
     * "pdf" with whitelist {"PDF"} gives DISABLED. If getPolicy throws before either read,
     * isAttachmentDisabled keeps its true default and whitelist stays null, so the result is
     * ENABLED_WITH_WHITELIST.
     */
    public static ExportRestriction getExportRestriction(Intent intent)
    {
        boolean isRmsExportRestricted = intent.getBooleanExtra("rmsExportRestricted", false);
        String ext = getFileExtension(intent);

        // stays restricted if the policy cannot be read
        boolean isAttachmentDisabled = true;
        Set<String> whitelist = null;
        try
        {
            // When the extra is true the || short-circuits and the sharing flag is not read, but
            // the whitelist is still fetched on the next line.
            isAttachmentDisabled = isRmsExportRestricted || AgentAppInfo.getPolicy().isMailAttachmentSharingDisabled();
            whitelist = AgentAppInfo.getPolicy().getWhitelistedDocTypes();
        }
        catch (AuthException2 authException) { }

        if (isInWhitelist(ext, whitelist))
        {
            return ExportRestriction.RESTRICT_EXPORT_DISABLED;
        }
        else if (isAttachmentDisabled)
        {
            return ExportRestriction.RESTRICT_EXPORT_ENABLED_WITH_WHITELIST;
        }
        return ExportRestriction.RESTRICT_EXPORT_DISABLED;
    }

    /**
     * With checkSdkFlags true the attachment flag is never read, so both booleans stay false and
     * the result is DISABLED for a whitelisted extension and ENABLED (share fully blocked)
     * otherwise. With it false, isSharingAllowed is the negation of isAttachmentDisabled, so
     * ENABLED is never returned. Unlike export, failures here default to false, and any Exception
     * is caught, not only AuthException2.
     */
    public static ShareRestriction getShareRestriction(String ext, boolean checkSdkFlags)
    {
        boolean isAttachmentDisabled = false;
        boolean isSharingAllowed = false;
        Set<String> whitelist = null;
        try
        {
            if(!checkSdkFlags)
            {
                isAttachmentDisabled = AgentAppInfo.getPolicy().isMailAttachmentSharingDisabled();
                isSharingAllowed = !isAttachmentDisabled;
            }
            whitelist = AgentAppInfo.getPolicy().getWhitelistedDocTypes();
        } catch (Exception e)
        {
        }
        
        if (isInWhitelist(ext, whitelist))
        {
            return ShareRestriction.RESTRICT_SHARE_DISABLED;
        }
        else if (isAttachmentDisabled)
        {
            return ShareRestriction.RESTRICT_SHARE_ENABLED_WITH_WHITELIST;
        }
        else if (isSharingAllowed)
        {
            return ShareRestriction.RESTRICT_SHARE_DISABLED;
        }
        return ShareRestriction.RESTRICT_SHARE_ENABLED;
    }

    /**
     * Each result is a copy of the given intent pinned to one resolved component. A component
     * appears at most once, foreign activities that are not exported are dropped, and with a null
     * whitelist under ENABLED_WITH_WHITELIST only own-package activities remain.
     */
    public static List<Intent> buildShareTargets(Context context, Intent intent, ShareRestriction shareRestriction)
    {
        List<Intent> targetIntents = new ArrayList<Intent>();
        if (shareRestriction == ShareRestriction.RESTRICT_SHARE_ENABLED)
        {
            return targetIntents;
        }
        Set<String> whitelist = null;

        try
        {
            whitelist = AgentAppInfo.getPolicy().getWhiteListedApps();
        } catch (Exception ex)
        {
        }

        PackageManager packageManager = context.getPackageManager();
        Set<ComponentName> addedComponents = new HashSet<ComponentName>();
        List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(intent, 0);

        for (ResolveInfo resolveInfo : resInfoList)
        {
            ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);

            if (addedComponents.contains(componentName))
            {
                continue;
            }
            Intent targetIntent = new Intent(intent);
            targetIntent.setComponent(componentName);

            // Own-package activities are added whatever the restriction or exported flag, and
            // without the read-URI grant that foreign targets get.
            if (resolveInfo.activityInfo.packageName.equals(context.getPackageName()))
            {
                targetIntents.add(targetIntent);
                addedComponents.add(componentName);
            } else if (resolveInfo.activityInfo.exported)
            {
                targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (shareRestriction == ShareRestriction.RESTRICT_SHARE_ENABLED_WITH_WHITELIST)
                {
                    if (whitelist != null && whitelist.contains(resolveInfo.activityInfo.packageName))
                    {
                        targetIntents.add(targetIntent);
                        addedComponents.add(componentName);
                    }
                } else
                {
                    targetIntents.add(targetIntent);
                    addedComponents.add(componentName);
                }
            }
        }
        return targetIntents;
    }

    /**
     * Builds a fresh ACTION_VIEW intent that carries only the data, type and three extras (id
     * defaulting to -1, fileName, decryptedContentUri), so other extras of the incoming intent do
     * not reach the targets. The secure viewer and editor packages are skipped here because the
     * delegator activity adds its own labeled entries for them.
     */
    public static List<Intent> buildExportTargets(Context context, Intent intent, ExportRestriction exportRestriction)
    {
        List<Intent> targetIntents = new ArrayList<Intent>();
        Set<String> whitelist = null;
        String maas360PackageName = "";
        try
        {
            whitelist = AgentAppInfo.getPolicy().getWhiteListedApps();
            maas360PackageName = AgentAppInfo.getAgentInfo().getMaaS360PackageName();
        } catch (AuthException2 e)
        {
        }

        Intent shareIntent = new Intent(Intent.ACTION_VIEW);
        shareIntent.setDataAndType(intent.getData(), intent.getType());
        shareIntent.putExtra("id", intent.getLongExtra("id", -1));
        shareIntent.putExtra("fileName", intent.getStringExtra("fileName"));
        // The cast selects the putExtra(String, Parcelable) overload.
        shareIntent.putExtra("decryptedContentUri", (Parcelable) intent.getParcelableExtra("decryptedContentUri"));

        String secureEditorPackage = PackageUtil.getSecureEditorPackage(maas360PackageName);
        String secureViewerPackage = PackageUtil.getSecureViewerPackage(maas360PackageName);
        PackageManager packageManager = context.getPackageManager();

        Set<ComponentName> addedComponents = new HashSet<ComponentName>();
        List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(shareIntent, 0);
        for (ResolveInfo resolveInfo : resInfoList)
        {
            final ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);

            if (addedComponents.contains(componentName))
            {
                continue;
            }
            else if(componentName.getPackageName().equals(secureViewerPackage) || componentName.getPackageName().equals(secureEditorPackage)) continue;

            Intent targetIntent = new Intent(shareIntent);
            targetIntent.setComponent(componentName);

            // Only own-package targets receive the emailAddress extra, and a "vcf" extension
            // switches their action to the vCard viewing action.
            if (resolveInfo.activityInfo.packageName.equals(context.getPackageName()))
            {
                String fileExtension = getFileExtension(intent);
                if ("vcf".equals(fileExtension))
                {
                    targetIntent.setAction("com.zalrenex.maas360.emailcommon.action.VIEW_VCARD");
                }
                targetIntent.putExtra("emailAddress", intent.getStringExtra("emailAddress"));
                targetIntents.add(targetIntent);
                addedComponents.add(componentName);
            } else if (resolveInfo.activityInfo.exported)
            {
                targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (exportRestriction == ExportRestriction.RESTRICT_EXPORT_ENABLED_WITH_WHITELIST)
                {
                    if (whitelist != null && whitelist.contains(resolveInfo.activityInfo.packageName))
                    {
                        targetIntents.add(targetIntent);
                        addedComponents.add(componentName);
                    }
                } else
                {
                    targetIntents.add(targetIntent);
                    addedComponents.add(componentName);
                }
            }
        }

        return targetIntents;
    }

    /**
     * Takes the extension of the Uri's last path segment and, when that is null or empty, the
     * extension of the name FileIcons derives from the Uri. The intent must carry a data Uri,
     * since getData() is dereferenced directly.
     */
    public static String getFileExtension(Intent intent)
    {
        String ext = MimeTypes.extensionOf(intent.getData().getLastPathSegment());
        if (TextUtils.isEmpty(ext))
        {
            ext = MimeTypes.extensionOf(FileIcons.getFileName(intent.getData()));
        }
        return ext;
    }

    /**
     * Case-insensitive linear scan: "docx" matches an entry "Docx". A null whitelist gives false,
     * and a null extension matches nothing because equalsIgnoreCase(null) is false.
     */
    public static boolean isInWhitelist(String fileExtension, Set<String> whitelist)
    {
        if (whitelist != null)
        {
            Iterator iterator = whitelist.iterator();
            while (true)
            {
                if (!iterator.hasNext())
                {
                    break;
                }

                String whitelistedExtension = (String) iterator.next();
                if (whitelistedExtension.equalsIgnoreCase(fileExtension))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
