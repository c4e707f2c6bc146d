package unnamed;

/**
 * A transition listener that hears nothing; subclasses override the events they want.
 */
public class TransitionListenerAdapter implements Transition2.TransitionListener {
    @Override
    public void onTransitionStart(Transition2 transition) {
    }

    @Override
    public void onTransitionEnd(Transition2 transition) {
    }

    @Override
    public void onTransitionCancel(Transition2 transition) {
    }

    @Override
    public void onTransitionPause(Transition2 transition) {
    }

    @Override
    public void onTransitionResume(Transition2 transition) {
    }
}
