package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.format.Formatter;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * View lookups and small screen helpers shared by the mail screens.
 */
public final class ViewFinder {

    /**
     * 1 forces one pane, 2 forces two panes (set from a debug launch); 0 follows the resources.
     */
    public static int paneMode;

    /**
     * Finds a view that the layout must hold; a missing one throws.
     */
    public static View find(View parent, int viewId) {
        return checkView(parent.findViewById(viewId), viewId);
    }

    public static View find(Activity parent, int viewId) {
        return checkView(parent.findViewById(viewId), viewId);
    }

    public static View checkView(View view, int viewId) {
        if (view == null) {
            throw new IllegalArgumentException("View 0x" + Integer.toHexString(viewId) + " not found");
        }
        return view;
    }

    /**
     * Finds a view that the layout may leave out.
     */
    public static View findOptional(View parent, int viewId) {
        return parent.findViewById(viewId);
    }

    public static View findOptional(Activity parent, int viewId) {
        return parent.findViewById(viewId);
    }

    /**
     * Does nothing for a null view.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Sets the visibility of the parent's child view with that id, if it has one.
     */
    public static void setVisibility(View parent, int viewId, int visibility) {
        setVisibility(parent.findViewById(viewId), visibility);
    }

    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    public static String formatCount(Context context, int count, boolean replaceZeroWithBlank) {
        return replaceZeroWithBlank && count == 0 ? "" : Integer.toString(count);
    }

    public static void setPaneMode(int mode) {
        paneMode = mode;
    }

    public static boolean isTwoPane(Context context) {
        if (paneMode != 0) {
            return paneMode == 2;
        }
        return context.getResources().getBoolean(BoolResourceIds.use_two_pane);
    }

    /**
     * True where search results show beside the list.
     */
    public static boolean isWideScreen(Context context) {
        return context.getResources().getBoolean(BoolResourceIds.show_two_pane_search_result);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Tells the fragment's activity, when it hosts fragments, that the fragment is ready.
     */
    public static void register(Fragment fragment) {
        if (fragment.getActivity() instanceof FragmentHost) {
            ((FragmentHost) fragment.getActivity()).installFragment(fragment);
        }
    }

    public static void unregister(Fragment fragment) {
        if (fragment.getActivity() instanceof FragmentHost) {
            ((FragmentHost) fragment.getActivity()).uninstallFragment(fragment);
        }
    }
}
