package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;

import java.util.Arrays;

/**
 * What the app knows about other installed packages: whether a caller is the agent or this app,
 * and how an installed package stands.
 */
public class PackageUtil {

    public static final TrustedPackages trustedPackages = new TrustedPackages();

    /**
     * The packages allowed to drive this app: this app itself and the agent's.
     */
    public static class TrustedPackages {

        public boolean isTrusted(String packageName) {
            if (packageName == null) {
                return false;
            }
            Context context = AppContext.getContext();
            return packageName.equals(context.getPackageName())
                    || (packageName.startsWith("com.zalrenex.maas360.android.control")
                            && isSignatureTrusted(context, packageName));
        }
    }

    /**
     * The secure viewer is part of the agent app.
     */
    public static String getSecureViewerPackage(String agentPackageName) {
        return agentPackageName;
    }

    /**
     * The agent's sibling app that edits documents: the agent's package with the editor's name in
     * place of the agent's.
     */
    public static String getSecureEditorPackage(String agentPackageName) {
        return agentPackageName == null ? null : agentPackageName.replace(".control", ".secureeditor");
    }

    /**
     * The doc store is part of the agent app.
     */
    public static String getDocStorePackage(String agentPackageName) {
        return agentPackageName;
    }

    public static boolean isDocStoreInstalled(Context context, String agentPackageName) {
        return isPackageInstalled(context, getDocStorePackage(agentPackageName));
    }

    public static boolean isSecureEditorInstalled(Context context, String agentPackageName) {
        return isPackageInstalled(context, getSecureEditorPackage(agentPackageName));
    }

    /**
     * Whether the secure viewer opens documents of the extension (office documents, text, PDF and
     * images).
     */
    public static boolean isSecureViewerSupported(Context context, String agentPackageName, String extension) {
        return DocumentTypes.documentExtensions.contains(extension)
                || AttachmentUtils.IMAGE_EXTENSIONS.contains(extension);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The package of the process that is calling in.
     */
    public static String getProcessName(Context context) {
        return context.getPackageManager().getNameForUid(Binder.getCallingUid());
    }

    /**
     * A package is trusted when it is signed with this app's own certificates.
     */
    public static boolean isSignatureTrusted(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            Signature[] other = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            return own != null && other != null && Arrays.equals(own, other);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Installed and not disabled.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        return isPackageInstalled(context, packageName) && !isPackageDisabled(context, packageName);
    }

    public static boolean isPackageDisabled(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return !info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static long getVersionCode(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
        return info.getLongVersionCode();
    }

    /**
     * Whether the package is the preferred one; no package is preferred when none is named.
     */
    public static boolean matchesPackage(String packageName, String preferredPackageName) {
        return preferredPackageName != null && preferredPackageName.equals(packageName);
    }

    /**
     * The agent's package: the one given, else the one of the agent that activated this app ("" when none did).
     */
    public static String resolvePackageName(String agentPackageName) {
        return agentPackageName != null ? agentPackageName : SdkActivator.getMaaS360PackageName2();
    }

    /**
     * Whether the agent app can be launched to take a document: installed and not disabled.
     */
    public static boolean isRemoteLaunchEnabled(Context context, String agentPackageName) {
        return isPackageInstalled(context, agentPackageName) && !isPackageDisabled(context, agentPackageName);
    }

    /**
     * Whether the agent that activated this app is recent enough to take mail from it.
     */
    public static boolean isRemoteLaunchAvailable(Context context) {
        return SdkActivator.isSdkVersionSufficient();
    }

    /**
     * This app's own package information, or null when the platform can't give it.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The agent's sibling apps: the agent's package with the sibling's name in place of the
     * agent's.
     */
    public static String getPimPackageName(String agentPackageName) {
        return agentPackageName.replace(".control", ".pim");
    }

    public static String getDocsPackageName(String agentPackageName) {
        return agentPackageName.replace(".control", ".docs");
    }

    public static String getBrowserPackageName(String agentPackageName) {
        return agentPackageName.replace(".control", ".browser");
    }

    public static boolean isKioskPackage(String agentPackageName, String packageName) {
        return agentPackageName.replace(".control", ".kiosk").equals(packageName);
    }

    /**
     * Whether the app is one of the agent's siblings rather than a third party's.
     */
    public static boolean isFirstPartyPackage(String packageName, String agentPackageName) {
        return getPimPackageName(agentPackageName).equals(packageName)
                || getDocsPackageName(agentPackageName).equals(packageName)
                || getBrowserPackageName(agentPackageName).equals(packageName)
                || isKioskPackage(agentPackageName, packageName);
    }

    /**
     * Names the caller of a request to the agent: its package and this app's version.
     */
    public static String toCallerInfo(String packageName) {
        PackageInfo info = getPackageInfo(AppContext.getContext());
        return packageName + ":" + (info != null ? info.versionName : "");
    }
}
