package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.TextView;

/**
 * Shows one message at a time in the error banner of the mail screen.
 */
public class BannerController {
    public final Context context;
    public final TextView bannerView;
    public boolean shown;

    public BannerController(Context context, TextView bannerView) {
        this.context = context;
        this.bannerView = bannerView;
    }

    /**
     * Shows the message in the banner.
     *
     * @return true when the banner now shows it, false when it showed the same message already
     */
    public boolean show(String message) {
        if (shown && TextUtils.equals(message, bannerView.getText().toString())) {
            return false;
        }
        bannerView.setMovementMethod(null);
        bannerView.setText(message, TextView.BufferType.SPANNABLE);
        bannerView.setVisibility(View.VISIBLE);
        shown = true;
        return true;
    }

    public void hide() {
        shown = false;
        bannerView.setVisibility(View.GONE);
        bannerView.setText(null);
    }

    public void setMovementMethod(MovementMethod movementMethod) {
        bannerView.setMovementMethod(movementMethod);
    }

    public CharSequence getText() {
        return bannerView.getText();
    }
}
