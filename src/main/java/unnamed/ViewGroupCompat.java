/*
 * Static helpers that call ViewGroup methods through the nested Impl class; only isTransitionGroup
 * is exposed at the outer level.
 */
package unnamed;

import android.view.ViewGroup;

/**
 * Helper for accessing features in {@link android.view.ViewGroup}.
 */
public final class ViewGroupCompat {
    public static boolean isTransitionGroup(ViewGroup group) {
        return Impl.isTransitionGroup(group);
    }

    /**
     * Each method forwards straight to the ViewGroup method of the same name, with no version
     * check.
     */
    public static class Impl {
        public static int getNestedScrollAxes(ViewGroup group) {
            return group.getNestedScrollAxes();
        }

        public static boolean isTransitionGroup(ViewGroup group) {
            return group.isTransitionGroup();
        }

        public static void setTransitionGroup(ViewGroup group, boolean isTransitionGroup) {
            group.setTransitionGroup(isTransitionGroup);
        }
    }
}
