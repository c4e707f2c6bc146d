package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import java.util.List;

public class AnimatorSetHelper
{

    // Prepends a no-op animator lasting as long as the longest child, so the set runs until every child has finished.
    public static void playTogetherPadded(AnimatorSet parent, List<Animator> children)
    {
        int length = children.size();
        long start = 0L;
        for(int i = 0; i < length; i++)
        {
            Animator animator = children.get(i);
            // A child with a 100 delay and 200 duration and one with 0 and 250 give a padding of
            // 300.
            start = Math.max(start, animator.getStartDelay() + animator.getDuration());
        }

        Animator padder = ValueAnimator.ofInt(new int[] {
            0, 0
        });
        padder.setDuration(start);
        // Inserts into the caller's list, so that list must be mutable.
        children.add(0, padder);
        parent.playTogether(children);
    }
}
