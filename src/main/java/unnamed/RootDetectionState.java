package unnamed;

import android.app.Application;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is responsible for maintaining the current state of the Device Security.
 */

public class RootDetectionState {

    /**
     * RootState singleton object
     */
    public static volatile RootDetectionState instance;

    public final SecurityDetector detector;

    /**
     * The SDK version.
     */
    public final int sdkVersion;

    /**
     * The application of the app for which Device Security should be checked.
     */
    public final Application application;

    /**
     * The package id of the app for which Device Security should be checked.
     */
    public final String packageId;

    /**
     * Status of the Root detection.
     *
     * Only {@link RootStatus#ROOTED_DEVICE} makes isRootedDevice return true.
     */
    public RootStatus rootStatus = RootStatus.ROOT_INFO_NOT_EXIST;

    /**
     * Allow list.
     */
    public List<String> allowList;

    public boolean emulatorDetected;

    public boolean tamperDetected;

    public boolean rootAccess;

    public boolean bootloaderUnlocked;

    public boolean magiskDetected;

    public boolean xposedDetected;

    public boolean vpnActive;

    public boolean debuggable;

    public boolean hookDetected;

    public boolean wifiSecure;

    public boolean testKeys;

    public boolean adbEnabled;

    public boolean unknownSources;

    public boolean frida;

    public boolean developerOptions;

    public boolean debugEnabled;

    public boolean instrumented;

    /**
     * Trusted package IDs; initially the app's own package.
     */
    public Set<String> trustedPackages;

    /**
     * List of trusted signatures.
     */
    public Set<String> trustedSignatures;


    /**
     * Constructs new instances of this class.
     *
     * @param application  The application of the app for which the device should be checked.
     * @param detector     The detector.
     * @param settings     Settings (not used here).
     * @param packageId    The package id of the app for which the rooting should be checked.
     * @param sdkVersion   The SDK version.
     */
    public RootDetectionState(final Application application,
                       final SecurityDetector detector,
                       final SecuritySettings settings,
                       final String packageId,
                       final int sdkVersion) {
        instance = this;
        this.detector = detector;
        this.application = application;
        this.packageId = packageId;
        this.sdkVersion = sdkVersion;
        initTrustedPackages();

    }

    public static RootDetectionState getInstance() {
        return instance;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setInstrumented(boolean instrumented) {
        this.instrumented = instrumented;
    }

    public void setTrustedSignatures(Set<String> trustedSignatures) {
        this.trustedSignatures = trustedSignatures;
    }

    /**
     * Initialize and populate trustedPackages list by adding packageName of our app.
     */
    public final void initTrustedPackages() {
        Set<String> trustedPackages = new HashSet<>();
        trustedPackages.add(application.getPackageName());
        setTrustedPackages(trustedPackages);
    }

    public void setEmulatorDetected(boolean emulatorDetected) {
        this.emulatorDetected = emulatorDetected;
    }

    public void setTamperDetected(boolean tamperDetected) {
        this.tamperDetected = tamperDetected;
    }

    public void setRootAccess(boolean rootAccess) {
        this.rootAccess = rootAccess;
    }

    public void setBootloaderUnlocked(boolean bootloaderUnlocked) {
        this.bootloaderUnlocked = bootloaderUnlocked;
    }

    public void setMagiskDetected(boolean magiskDetected) {
        this.magiskDetected = magiskDetected;
    }

    public void setXposedDetected(boolean xposedDetected) {
        this.xposedDetected = xposedDetected;
    }

    public void setVpnActive(boolean vpnActive) {
        this.vpnActive = vpnActive;
    }

    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    public void setHookDetected(boolean hookDetected) {
        this.hookDetected = hookDetected;
    }

    public void setWifiSecure(boolean wifiSecure) {
        this.wifiSecure = wifiSecure;
    }

    public void setRootStatus(RootStatus rootStatus) {
        this.rootStatus = rootStatus;
    }

    public void setTestKeys(boolean testKeys) {
        this.testKeys = testKeys;
    }

    public void setTrustedPackages(Set<String> trustedPackages) {
        this.trustedPackages = trustedPackages;
    }

    public void setAllowList(List<String> allowList) {
        this.allowList = allowList;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public SecurityDetector getDetector() {
        return detector;
    }

    public Set<String> getTrustedSignatures() {
        return trustedSignatures;
    }

    public String getPackageId() {
        return packageId;
    }

    public RootStatus getRootStatus() {
        return rootStatus;
    }

    public Set<String> getTrustedPackages() {
        return trustedPackages;
    }

    public List<String> getAllowList() {
        return allowList;
    }

    public boolean isInstrumented() {
        return instrumented;
    }

    public boolean isRootedDevice() {
        return RootStatus.ROOTED_DEVICE.equals(getRootStatus());
    }

    public boolean isCompromised() {
        return isRootedDevice() || EnvironmentChecks.isCompromised();
    }

    public boolean isEmulatorDetected() {
        return this.emulatorDetected;
    }

    public boolean isTamperDetected() {
        return tamperDetected;
    }

    public boolean isRootAccess() {
        return rootAccess;
    }

    public boolean isMagiskDetected() {
        return magiskDetected;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public boolean isHookDetected() {
        return hookDetected;
    }

    public boolean isWifiSecure() {
        return wifiSecure;
    }

    public boolean isAdbEnabled() {
        return adbEnabled;
    }

    public boolean isUnknownSources() {
        return unknownSources;
    }

    public boolean isFrida() {
        return frida;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDeveloperOptions(boolean developerOptions) {
        this.developerOptions = developerOptions;
    }

    public void setAdbEnabled(boolean adbEnabled) {
        this.adbEnabled = adbEnabled;
    }

    public void setUnknownSources(boolean unknownSources) {
        this.unknownSources = unknownSources;
    }

    public void setFrida(boolean frida) {
        this.frida = frida;
    }
}
