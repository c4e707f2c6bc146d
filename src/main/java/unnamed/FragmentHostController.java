/*
 * Thin wrapper that sends lifecycle, menu, memory and view-inflation calls to the FragmentManager
 * held by a HostCallback. Each method forwards one call and adds no logic of its own, so any rules
 * on call order or state are whatever the FragmentManager enforces. attachFragment passes the host
 * as both the first and second argument, together with the parent fragment.
 */
package unnamed;

import androidx.core.util.Preconditions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

public class FragmentHostController {
    public final HostCallback<?> host;

    public FragmentHostController(HostCallback<?> host) {
        this.host = host;
    }

    /**
     * Unlike the plain constructor, this factory throws a NullPointerException with the message
     * "callbacks == null" when host is null.
     */
    public static FragmentHostController create(HostCallback<?> host) {
        return new FragmentHostController(Preconditions.checkNotNull(host, "callbacks == null"));
    }

    public void attachFragment(Fragment parentFragment) {

        this.host.fragmentManager.attachController(this.host, this.host, parentFragment);
    }

    public void dispatchCreate() {

        this.host.fragmentManager.dispatchCreate();
    }

    public boolean dispatchOptionsItemSelected(MenuItem item) {

        return this.host.fragmentManager.dispatchOptionsItemSelected(item);
    }

    public void dispatchStart() {

        this.host.fragmentManager.dispatchStart();
    }

    public void dispatchResume() {

        this.host.fragmentManager.dispatchResume();
    }

    public void dispatchPause() {

        this.host.fragmentManager.dispatchPause();
    }

    public void dispatchStop() {

        this.host.fragmentManager.dispatchStop();
    }

    public void dispatchDestroyView() {

        this.host.fragmentManager.dispatchDestroyView();
    }

    public void dispatchDestroy() {

        this.host.fragmentManager.dispatchDestroy();
    }

    public boolean execPendingActions() {

        // Passes true, and returns its result unchanged.
        return this.host.fragmentManager.execPendingActions(true);
    }

    public androidx.fragment.app.FragmentManager getSupportFragmentManager() { return this.host.fragmentManager; }

    public void dispatchLowMemory() {

        this.host.fragmentManager.dispatchLowMemory(true);
    }

    public View onCreateView2(View view, String name, Context context, AttributeSet attrs) {
        // The view is built by the manager's layout inflater factory, and its result is returned
        // unchanged.
        return this.host.fragmentManager.getLayoutInflaterFactory().onCreateView(view, name, context, attrs);
    }
}
