package unnamed;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;

public class AnimatorLoader
{

    public AnimatorLoader()
    {
    }

    /**
     * Passes straight to AnimatorInflater, so i must be an animator resource id.
     */
    public static Animator loadAnimator(Context context, int i)
    {
        return AnimatorInflater.loadAnimator(context, i);
    }
}
