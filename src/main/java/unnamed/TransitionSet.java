/*
 * Groups child transitions and runs them either together or one after another. Targets, duration,
 * interpolator, epicenter, path motion and propagation are forwarded to each child. changeFlags
 * records which of the last four were set on the group (bits 1, 2, 4 and 8) so that addTransition
 * can copy them onto children added later. runAnimators attaches a shared ChildListener to every
 * child; it reports the group's start on the first child start and the group's end when the
 * pending-child count reaches zero. Capturing values, creating animators, pause, resume and cancel
 * are passed to each child in list order.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TransitionSet extends Transition2 {
    /**
     * Children in play order; addChild also sets each child's parent to this group.
     */
    public ArrayList<Transition2> transitions = new ArrayList<>();
    /**
     * True for ordering 0 (all children at once), false for ordering 1 (one after another).
     */
    public boolean playTogether = true;
    /**
     * Guards against reporting the group's start more than once while several children start.
     */
    public boolean started = false;
    /**
     * Count of children still running, reset to the child count by addChildListeners and lowered
     * as each one ends.
     */
    public int pendingChildren;
    /**
     * Bit 1 interpolator, bit 2 epicenter callback, bit 4 path motion, bit 8 propagation, each set
     * by the matching setter.
     */
    public int changeFlags = 0;

    @Override
    public TransitionSet addListener(Transition2.TransitionListener listener) {
        return (TransitionSet)super.addListener(listener);
    }

    @Override
    public TransitionSet addTarget(View view) {
        for(int i = 0; i < this.transitions.size(); ++i) {
            this.transitions.get(i).addTarget(view);
        }

        return (TransitionSet)super.addTarget(view);
    }

    /**
     * A child added after the shared settings were set still picks them up; a negative group
     * duration is not pushed to the child.
     */
    public TransitionSet addTransition(Transition2 transition) {
        this.addChild(transition);
        if(this.duration >= 0L) {
            transition.setDuration(this.duration);
        }

        if((this.changeFlags & 1) != 0) {
            transition.setInterpolator(this.getInterpolator());
        }

        if((this.changeFlags & 2) != 0) {
            transition.setEpicenterCallback(this.getEpicenterCallback());
        }

        if((this.changeFlags & 4) != 0) {
            transition.setPathMotion(this.getPathMotion());
        }

        if((this.changeFlags & 8) != 0) {
            transition.setPropagation(this.getPropagation());
        }

        return this;
    }

    public final void addChild(Transition2 transition) {
        this.transitions.add(transition);
        transition.parent = this;
    }

    public Transition2 getTransitionAt(int index) {
        // An out-of-range index returns null instead of throwing.
        return index < 0 || index >= this.transitions.size() ? null : this.transitions.get(index);
    }

    public int getTransitionCount() {
        return this.transitions.size();
    }

    @Override
    public TransitionSet removeListener(Transition2.TransitionListener listener) {
        return (TransitionSet)super.removeListener(listener);
    }

    @Override
    public TransitionSet removeTarget(View view) {
        for(int i = 0; i < this.transitions.size(); ++i) {
            this.transitions.get(i).removeTarget(view);
        }

        return (TransitionSet)super.removeTarget(view);
    }

    @Override
    public TransitionSet setDuration(long duration) {
        super.setDuration(duration);
        // Children are updated only when the duration the base stored is non-negative; for
        // example, if it stores 300, every child gets 300.
        if(this.duration >= 0L) {
            ArrayList<Transition2> children = this.transitions;
            if(children != null) {
                int size = children.size();
                for(int i = 0; i < size; ++i) {
                    this.transitions.get(i).setDuration(duration);
                }
            }
        }

        return this;
    }

    @Override
    public TransitionSet setInterpolator(TimeInterpolator interpolator) {
        // The flag is set first so children added later also receive this interpolator.
        this.changeFlags |= 1;
        ArrayList<Transition2> children = this.transitions;
        if(children != null) {
            int size = children.size();
            for(int i = 0; i < size; ++i) {
                this.transitions.get(i).setInterpolator(interpolator);
            }
        }

        return (TransitionSet)super.setInterpolator(interpolator);
    }

    /**
     * 0 plays children together and 1 plays them in sequence; any other value throws.
     */
    public TransitionSet setOrdering(int ordering) {
        switch(ordering) {
            case 0: {
                this.playTogether = true;
                return this;
            }
            case 1: {
                this.playTogether = false;
                return this;
            }
            default: {
                throw new AndroidRuntimeException("Invalid parameter for TransitionSet ordering: " + ordering);
            }
        }
    }

    @Override
    public TransitionSet setStartDelay(long startDelay) {
        return (TransitionSet)super.setStartDelay(startDelay);
    }

    /**
     * One listener instance is shared by all children, and the pending count must equal the child
     * count so the group's end fires after the last child ends.
     */
    public final void addChildListeners() {
        ChildListener childListener = new ChildListener(this);
        for(Transition2 child: this.transitions) {
            child.addListener(childListener);
        }

        this.pendingChildren = this.transitions.size();
    }

    @Override
    public void pause(View view) {
        super.pause(view);
        int size = this.transitions.size();
        for(int i = 0; i < size; ++i) {
            this.transitions.get(i).pause(view);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        int size = this.transitions.size();
        for(int i = 0; i < size; ++i) {
            this.transitions.get(i).cancel();
        }
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        // The view must be a valid target for both the group and the child; each child that
        // captures values is recorded in transitionValues.transitions.
        if(this.isValidTarget(transitionValues.view)) {
            for(Transition2 child : this.transitions) {
                if(child.isValidTarget(transitionValues.view)) {
                    child.captureEndValues(transitionValues);
                    transitionValues.transitions.add(child);
                }
            }
        }
    }

    @Override
    public void resume(View view) {
        super.resume(view);
        int size = this.transitions.size();
        for(int i = 0; i < size; ++i) {
            this.transitions.get(i).resume(view);
        }
    }

    @Override
    public void capturePropagationValues(TransitionValues transitionValues) {
        super.capturePropagationValues(transitionValues);
        int size = this.transitions.size();
        for(int i = 0; i < size; ++i) {
            this.transitions.get(i).capturePropagationValues(transitionValues);
        }
    }

    @Override
    public void runAnimators() {
        // With no children the group still reports start and then end, so its own listeners see a
        // complete run.
        if(this.transitions.isEmpty()) {
            this.start();
            this.end();
            return;
        }
        // Listeners are attached before any child runs, so the first child start is seen.
        this.addChildListeners();
        if(this.playTogether) {
            for(Transition2 child: this.transitions) {
                child.runAnimators();
            }

            return;
        }
        // Sequential ordering: each child starts when the previous one ends.
        for(int i = 1; i < this.transitions.size(); ++i) {
            Transition2 previous = this.transitions.get(i - 1);
            final Transition2 next = this.transitions.get(i);
            // The listener removes itself after starting the next child, so running the group
            // again does not add a second chain. With three children, only child 0 is started
            // directly, its end starts child 1, and child 1's end starts child 2.
            previous.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition2 transition) {
                    next.runAnimators();
                    transition.removeListener(this);
                }
            });
        }

        Transition2 first = this.transitions.get(0);
        if(first != null) {
            first.runAnimators();
        }
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        if(this.isValidTarget(transitionValues.view)) {
            for(Transition2 child : this.transitions) {
                if(child.isValidTarget(transitionValues.view)) {
                    child.captureStartValues(transitionValues);
                    transitionValues.transitions.add(child);
                }
            }
        }
    }

    @Override
    public void setPropagation(Transition2.TransitionPropagation propagation) {
        super.setPropagation(propagation);
        this.changeFlags |= 8;
        int size = this.transitions.size();
        for(int i = 0; i < size; ++i) {
            this.transitions.get(i).setPropagation(propagation);
        }
    }

    @Override
    public void setPathMotion(PathMotion pathMotion) {
        super.setPathMotion(pathMotion);
        this.changeFlags |= 4;
        if(this.transitions != null) {
            for(int i = 0; i < this.transitions.size(); ++i) {
                this.transitions.get(i).setPathMotion(pathMotion);
            }
        }
    }

    @Override
    public Transition2 clone() {
        // The copy gets its own list, and each child is cloned and reparented through addChild, so
        // the copy shares no children with the original.
        TransitionSet copy = (TransitionSet)super.clone();
        copy.transitions = new ArrayList<>();
        int size = this.transitions.size();
        for(int i = 0; i < size; ++i) {
            copy.addChild(this.transitions.get(i).clone());
        }

        return copy;
    }

    @Override
    public void setEpicenterCallback(EpicenterCallback epicenterCallback) {
        super.setEpicenterCallback(epicenterCallback);
        this.changeFlags |= 2;
        int size = this.transitions.size();
        for(int i = 0; i < size; ++i) {
            this.transitions.get(i).setEpicenterCallback(epicenterCallback);
        }
    }

    @Override
    public void createAnimators(ViewGroup sceneRoot, TransitionValuesMaps startValues, TransitionValuesMaps endValues, ArrayList<TransitionValues> startValuesList, ArrayList<TransitionValues> endValuesList) {
        long startDelay = this.getStartDelay();
        int size = this.transitions.size();
        for(int i = 0; i < size; ++i) {
            Transition2 child = this.transitions.get(i);
            // The group's delay is added to the children that start with the group: every child
            // when playing together, only the first one in sequence. For example, a group delay of
            // 100 with a child delay of 50 gives 150, and with a child delay of 0 it gives 100.
            if(startDelay > 0L && (this.playTogether || i == 0)) {
                long childStartDelay = child.getStartDelay();
                if(childStartDelay > 0L) {
                    child.setStartDelay(childStartDelay + startDelay);
                }
                else {
                    child.setStartDelay(startDelay);
                }
            }

            child.createAnimators(sceneRoot, startValues, endValues, startValuesList, endValuesList);
        }
    }

    @Override
    public String toString(String indent) {
        String result = super.toString(indent);
        for(int i = 0; i < this.transitions.size(); ++i) {
            // Each nesting level indents children by two more spaces.
            result = result + "\n" + this.transitions.get(i).toString(indent + "  ");
        }

        return result;
    }

    /**
     * Turns the children's start and end events into a single start and end for the owning group.
     */
    public static class ChildListener extends TransitionListenerAdapter {
        public TransitionSet owner;

        public ChildListener(TransitionSet owner) {
            this.owner = owner;
        }

        @Override
        public void onTransitionStart(Transition2 transition) {
            TransitionSet set = this.owner;
            // Every child reports its start, but only the first one starts the group.
            if(!set.started) {
                set.start();
                this.owner.started = true;
            }
        }

        @Override
        public void onTransitionEnd(Transition2 transition) {
            TransitionSet set = this.owner;
            --set.pendingChildren;
            // When the last child ends, started is cleared so a later run can report start again,
            // and then the group's end is reported.
            if(set.pendingChildren == 0) {
                set.started = false;
                set.end();
            }

            // Detaches from the finished child so a later run does not count it twice.
            transition.removeListener(this);
        }
    }

}
