package unnamed;

/**
 * Passes exactly one browser: the one described when the filter was made.
 */
public class BrowserFilter implements Filter2 {

    public final AppSignatureInfo appSignatureInfo;

    public BrowserFilter(AppSignatureInfo appSignatureInfo) {
        this.appSignatureInfo = appSignatureInfo;
    }

    @Override
    public boolean matchesNone(AppSignatureInfo appSignatureInfo) {
        return this.appSignatureInfo.equals(appSignatureInfo);
    }
}
