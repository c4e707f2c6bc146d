package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.MenuItem;

/**
 * Not AndroidX code: the fragment manager of unnamed.HostCallback, which unnamed.FragmentHostController drives. It
 * stands in AndroidX's package only to open to that controller the served FragmentManager's package-private host
 * calls; each one goes unchanged to the served manager.
 */
public class HostFragmentManager extends FragmentManager {

    @Override
    public void attachController(FragmentHostCallback<?> host, FragmentContainer container, Fragment parent) {
        super.attachController(host, container, parent);
    }

    @Override
    public void dispatchCreate() {
        super.dispatchCreate();
    }

    @Override
    public boolean dispatchOptionsItemSelected(MenuItem item) {
        return super.dispatchOptionsItemSelected(item);
    }

    @Override
    public void dispatchStart() {
        super.dispatchStart();
    }

    @Override
    public void dispatchResume() {
        super.dispatchResume();
    }

    @Override
    public void dispatchPause() {
        super.dispatchPause();
    }

    @Override
    public void dispatchStop() {
        super.dispatchStop();
    }

    @Override
    public void dispatchDestroyView() {
        super.dispatchDestroyView();
    }

    @Override
    public void dispatchDestroy() {
        super.dispatchDestroy();
    }

    @Override
    public boolean execPendingActions(boolean allowStateLoss) {
        return super.execPendingActions(allowStateLoss);
    }

    @Override
    public void dispatchLowMemory(boolean recursive) {
        super.dispatchLowMemory(recursive);
    }

    @Override
    public LayoutInflater.Factory2 getLayoutInflaterFactory() {
        return super.getLayoutInflaterFactory();
    }
}
