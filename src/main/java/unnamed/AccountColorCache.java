package unnamed;

import android.content.Context;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

/**
 * The color chip of each account in the combined mail lists: the accounts take the nine
 * combined_view_account_color_n colors in turn by id.
 */
public class AccountColorCache {

    public static AccountColorCache instance;

    public final Context context;
    public final Map<Long, Paint> paints = new HashMap<Long, Paint>();

    public AccountColorCache(Context context) {
        this.context = context;
    }

    public static synchronized AccountColorCache getInstance(Context context) {
        if (instance == null) {
            instance = new AccountColorCache(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized Paint getPaint(long accountId) {
        Paint paint = paints.get(accountId);
        if (paint == null) {
            int index = (int) (Math.abs(accountId - 1) % 9);
            paint = new Paint();
            paint.setColor(context.getResources().getColor(ColorResources7.combined_view_account_color_1 + index));
            paints.put(accountId, paint);
        }
        return paint;
    }
}
