/*
 * Reads and writes four integer contact settings (display order, sort order, title order and a
 * default folder) in a private SharedPreferences file, and falls back to values from boolean
 * resources when nothing is stored. Each setter caches the value in a field, commits it
 * synchronously and then posts a change callback through a Handler to the single registered
 * ChangeListener. The Handler is created in the constructor, so the object has to be built on a
 * thread with a Looper, and callbacks run on that thread.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

public final class ContactPreferences {
    
    public static final String TAG = "pl";
    public ChangeListener listener;
    public SharedPreferences preferences;
    public Context context;
    /**
     * Cached copies of the stored values, set to -1 by the constructor until the matching getter
     * or setter runs.
     */
    public int displayOrder;
    public Handler handler;
    public int defaultFolder;

    public int sortOrder;
    public int titleOrder;

    public interface ChangeListener
    {
        void onChanged();
    }
    
    public ContactPreferences(Context context)
        {
            sortOrder = -1;
            displayOrder = -1;
            titleOrder = -1;
            defaultFolder = -1;
            listener = null;
            preferences = null;
            this.context = context;
            handler = new Handler();
            preferences = this.context.getSharedPreferences("contacts_preferences", Context.MODE_PRIVATE);
        }

    public static ChangeListener getListener(ContactPreferences preferences)
        {
            return preferences.listener;
        }

    public int getDefaultDisplayOrder()
        {
            // Yields 1 when the resource is true and 2 otherwise; getDisplayOrder also uses it as
            // the getInt fallback.
            return context.getResources().getBoolean(BoolResourceIds.config_default_display_order_primary) ? 1 : 2;
        }

    public int loadDefaultFolder()
        {
            defaultFolder = preferences.getInt("com.zalrenex.maas360.providers.contacts.DEFAULT_FOLDER", -1);
            return defaultFolder;
        }

    public int getDefaultSortOrder()
        {
            return context.getResources().getBoolean(BoolResourceIds.config_default_sort_order_primary) ? 1 : 2;
        }

    public int getDefaultTitleOrder()
        {
            // This mapping is the reverse of the other defaults: a true resource gives 2 and false
            // gives 1.
            return context.getResources().getBoolean(BoolResourceIds.config_default_title_order_suffix) ? 2 : 1;
        }

    public int getDisplayOrder()
        {
            // When the resource forbids user changes, any stored value is ignored and the field is
            // not refreshed.
            if(!isDisplayOrderUserChangeable())
            {
                return getDefaultDisplayOrder();
            } else
            {
                displayOrder = preferences.getInt("com.zalrenex.maas360.providers.contacts.DISPLAY_ORDER", getDefaultDisplayOrder());
                // The getInt fallback applies only when the key is absent, so -1 here means -1 was
                // stored explicitly; it is mapped back to the resource default.
                if(displayOrder == -1)
                    displayOrder = getDefaultDisplayOrder();
                return displayOrder;
            }
        }

    public int getSortOrder()
        {
            sortOrder = preferences.getInt("com.zalrenex.maas360.providers.contacts.SORT_ORDER", getDefaultSortOrder());
            // A stored 3 is returned even when sort order is not user-changeable, and any other
            // value is replaced by the resource default in that case. Example: stored 2, not
            // changeable, resource true gives 1.
            if(sortOrder != 3 && !isSortOrderUserChangeable())
                return getDefaultSortOrder();
            else
                return sortOrder;
        }

    public int getTitleOrder()
        {
            // Unlike the other orders, this one gets no changeability check and no -1 handling.
            titleOrder = preferences.getInt("com.zalrenex.maas360.providers.contacts.TITLE_ORDER", getDefaultTitleOrder());
            return titleOrder;
        }

    public boolean isDisplayOrderUserChangeable()
        {
            return context.getResources().getBoolean(BoolResourceIds.config_display_order_user_changeable);
        }

    public boolean isSortOrderUserChangeable()
        {
            return context.getResources().getBoolean(BoolResourceIds.config_sort_order_user_changeable);
        }

    public final void notifyListeners()
        {
            FileLogger.logError(TAG, "Notify Listeners");
            // The listener is read when the Runnable runs, not when it is posted, so clearing it
            // before then means no callback, and a replacement receives it instead.
            handler.post(new Runnable() {

                @Override
                public void run()
                {
                    if(ContactPreferences.getListener(ContactPreferences.this) != null)
                        getListener(ContactPreferences.this).onChanged();
                }

            });
        }

    public void setListener(ChangeListener changeListener)
        {
            // Only one listener is kept, so a new one replaces the old.
            if(listener != null)
                clearListener();
            listener = changeListener;
        }

    public void setDefaultFolder(int folder)
        {
            defaultFolder = folder;
            // commit() writes synchronously before the callback is posted, so a listener that
            // reads the preference back sees the new value.
            preferences.edit().putInt("com.zalrenex.maas360.providers.contacts.DEFAULT_FOLDER", folder).commit();
            notifyListeners();
        }

    public void setDisplayOrder(int order)
        {
            displayOrder = order;
            preferences.edit().putInt("com.zalrenex.maas360.providers.contacts.DISPLAY_ORDER", order).commit();
            notifyListeners();
        }

    public void setSortOrder(int order)
        {
            sortOrder = order;
            preferences.edit().putInt("com.zalrenex.maas360.providers.contacts.SORT_ORDER", order).commit();
            notifyListeners();
        }

    public void setTitleOrder(int order)
        {
            titleOrder = order;
            preferences.edit().putInt("com.zalrenex.maas360.providers.contacts.TITLE_ORDER", order).commit();
            notifyListeners();
        }

    public void clearListener()
        {
            if(listener != null)
                listener = null;
        }
}
