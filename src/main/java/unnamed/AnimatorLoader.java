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
     * Passes straight to AnimatorInflater, so id must be an animator resource id.
     */
    public static Animator loadAnimator(Context context, int id)
    {
        return AnimatorInflater.loadAnimator(context, id);
    }
}
