package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A transition: it captures values of its target views at the start and end of a scene change,
 * makes animators from them and runs them, telling its listeners when it starts and ends. Start and
 * end are counted, so a transition that runs several animators ends once, after the last of them.
 */
public abstract class Transition2 implements Cloneable {
    /** Negative until set: the animators then keep their own values. */
    public long startDelay = -1;
    public long duration = -1;
    public TimeInterpolator interpolator;
    public ArrayList<View> targets = new ArrayList<>();
    public ArrayList<TransitionListener> listeners = new ArrayList<>();
    public TransitionSet parent;
    public EpicenterCallback epicenterCallback;
    public PathMotion pathMotion;
    public TransitionPropagation propagation;
    /** Made by createAnimators, started by runAnimators. */
    public ArrayList<Animator> animators = new ArrayList<>();
    /** Animators that have started and not yet ended. */
    public ArrayList<Animator> currentAnimators = new ArrayList<>();
    public int numInstances = 0;
    public boolean paused = false;

    public interface TransitionListener {
        void onTransitionStart(Transition2 transition);

        void onTransitionEnd(Transition2 transition);

        void onTransitionCancel(Transition2 transition);

        void onTransitionPause(Transition2 transition);

        void onTransitionResume(Transition2 transition);
    }

    /**
     * Captures into the values what the transition's start delay is worked out from.
     */
    public interface TransitionPropagation {
        void captureValues(TransitionValues transitionValues);
    }

    public abstract void captureStartValues(TransitionValues transitionValues);

    public abstract void captureEndValues(TransitionValues transitionValues);

    /**
     * The animator for one view's change; a transition that animates nothing gives null.
     */
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        return null;
    }

    public Transition2 addListener(TransitionListener listener) {
        listeners.add(listener);
        return this;
    }

    public Transition2 removeListener(TransitionListener listener) {
        listeners.remove(listener);
        return this;
    }

    public Transition2 addTarget(View view) {
        targets.add(view);
        return this;
    }

    public Transition2 removeTarget(View view) {
        targets.remove(view);
        return this;
    }

    /**
     * With no targets every view is a target.
     */
    public boolean isValidTarget(View view) {
        return targets.isEmpty() || targets.contains(view);
    }

    public Transition2 setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Transition2 setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    public Transition2 setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    public long getStartDelay() {
        return startDelay;
    }

    public EpicenterCallback getEpicenterCallback() {
        return epicenterCallback;
    }

    public void setEpicenterCallback(EpicenterCallback epicenterCallback) {
        this.epicenterCallback = epicenterCallback;
    }

    public PathMotion getPathMotion() {
        return pathMotion;
    }

    public void setPathMotion(PathMotion pathMotion) {
        this.pathMotion = pathMotion;
    }

    public TransitionPropagation getPropagation() {
        return propagation;
    }

    public void setPropagation(TransitionPropagation propagation) {
        this.propagation = propagation;
    }

    public void capturePropagationValues(TransitionValues transitionValues) {
        if (propagation != null) {
            propagation.captureValues(transitionValues);
        }
    }

    /**
     * Makes an animator for each pair of start and end values that this transition captured.
     */
    public void createAnimators(ViewGroup sceneRoot, TransitionValuesMaps startValues, TransitionValuesMaps endValues, ArrayList<TransitionValues> startValuesList, ArrayList<TransitionValues> endValuesList) {
        int count = startValuesList.size();
        for (int i = 0; i < count; i++) {
            TransitionValues start = startValuesList.get(i);
            TransitionValues end = endValuesList.get(i);
            if (start != null && !start.transitions.contains(this)) {
                start = null;
            }
            if (end != null && !end.transitions.contains(this)) {
                end = null;
            }
            if (start == null && end == null) {
                continue;
            }
            Animator animator = createAnimator(sceneRoot, start, end);
            if (animator != null) {
                animators.add(animator);
            }
        }
    }

    /**
     * Starts the animators made by createAnimators with this transition's duration, delay and
     * interpolator; each counts as a start, and its end as an end.
     */
    public void runAnimators() {
        start();
        for (Animator animator : animators) {
            if (duration >= 0) {
                animator.setDuration(duration);
            }
            if (startDelay >= 0) {
                animator.setStartDelay(startDelay + animator.getStartDelay());
            }
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    currentAnimators.add(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    currentAnimators.remove(animation);
                    animation.removeListener(this);
                    end();
                }
            });
            animator.start();
        }
        animators.clear();
        end();
    }

    /**
     * The first start of a run tells the listeners.
     */
    public void start() {
        if (numInstances == 0) {
            for (TransitionListener listener : new ArrayList<>(listeners)) {
                listener.onTransitionStart(this);
            }
        }
        numInstances++;
    }

    /**
     * The end matching the first start tells the listeners.
     */
    public void end() {
        numInstances--;
        if (numInstances == 0) {
            for (TransitionListener listener : new ArrayList<>(listeners)) {
                listener.onTransitionEnd(this);
            }
        }
    }

    public void pause(View sceneRoot) {
        if (paused || numInstances == 0) {
            return;
        }
        for (Animator animator : currentAnimators) {
            animator.pause();
        }
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionPause(this);
        }
        paused = true;
    }

    public void resume(View sceneRoot) {
        if (!paused) {
            return;
        }
        for (Animator animator : currentAnimators) {
            animator.resume();
        }
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionResume(this);
        }
        paused = false;
    }

    public void cancel() {
        for (Animator animator : new ArrayList<>(currentAnimators)) {
            animator.cancel();
        }
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionCancel(this);
        }
    }

    /**
     * The copy shares the settings and targets but has its own lists, no listeners and nothing
     * running.
     */
    @Override
    public Transition2 clone() {
        try {
            Transition2 copy = (Transition2) super.clone();
            copy.targets = new ArrayList<>(targets);
            copy.listeners = new ArrayList<>();
            copy.animators = new ArrayList<>();
            copy.currentAnimators = new ArrayList<>();
            copy.numInstances = 0;
            copy.paused = false;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String toString(String indent) {
        StringBuilder result = new StringBuilder(indent).append(getClass().getSimpleName()).append('@')
                .append(Integer.toHexString(hashCode())).append(':');
        if (duration != -1) {
            result.append(" dur(").append(duration).append(')');
        }
        if (startDelay != -1) {
            result.append(" dly(").append(startDelay).append(')');
        }
        if (interpolator != null) {
            result.append(" interp(").append(interpolator).append(')');
        }
        if (!targets.isEmpty()) {
            result.append(" tgts(").append(targets).append(')');
        }
        return result.toString();
    }

    @Override
    public String toString() {
        return toString("");
    }
}
