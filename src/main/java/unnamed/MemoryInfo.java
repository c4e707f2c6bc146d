package unnamed;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The device's memory.
 */
public final class MemoryInfo {

    /**
     * @return the total memory the kernel can reach, in bytes
     */
    public static long totalMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }
}
