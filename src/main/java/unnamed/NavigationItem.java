/*
 * Read-only view of one navigation entry (icon, texts, key and intents) usable as an item in
 * ListDiff comparisons.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public interface NavigationItem extends ListDiff.Item<NavigationItem>
{
	Drawable getIcon();

	int getIconResId();

	CharSequence getSubtitle();
	Intent getIntent();
	Intent getActionIntent();
	String getKey();
	String getSummary();
	CharSequence getTitle();
}
