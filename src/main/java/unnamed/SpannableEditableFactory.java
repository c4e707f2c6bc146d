/*
 * A lazily created, process-wide Editable factory. When the platform's internal DynamicLayout
 * change-watcher class can be loaded, it builds emoji2 SpannableBuilder instances tied to that
 * class. Otherwise it builds the platform's plain Editables.
 */
package unnamed;

import androidx.emoji2.text.SpannableBuilder;

import android.annotation.SuppressLint;
import android.text.Editable;

public final class SpannableEditableFactory extends Editable.Factory {
    public static final Object LOCK = new Object();
    public static volatile android.text.Editable.Factory instance;
    public static Class<?> changeWatcherClass;

    @SuppressLint("PrivateApi")
    public SpannableEditableFactory() {
        try {
            // The class is looked up without being initialised. Any failure leaves
            // changeWatcherClass null, and newEditable then falls back to the platform default.
            changeWatcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, SpannableEditableFactory.class.getClassLoader());
        } catch (Throwable t) {
        }
    }

    public static android.text.Editable.Factory getInstance() {
        // Double-checked locking on a volatile field, so at most one instance is built even when
        // threads race.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new SpannableEditableFactory();
                }
            }
        }
        return instance;
    }

    @Override
    public Editable newEditable(CharSequence source) {
        return changeWatcherClass != null ? SpannableBuilder.create(changeWatcherClass, source) : super.newEditable(source);
    }
}
