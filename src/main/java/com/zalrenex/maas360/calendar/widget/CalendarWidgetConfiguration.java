/*
 * Runs as the configure step when a calendar widget is added and shows no screen of its own. It
 * first sets a cancelled result, then checks the launch action, whether widgets are allowed and
 * that at least one account exists. It finishes at once if any check fails. Otherwise it returns
 * the widget id from the intent with an OK result and finishes.
 */
package com.zalrenex.maas360.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import com.zalrenex.maas360.android.pim.R;

import unnamed.BaseActivity;
import unnamed.FileLogger;
import unnamed.SyncOptions;
import unnamed.EmailAccount;

public class CalendarWidgetConfiguration extends BaseActivity {

	public int appWidgetId;
	public static final String TAG = "CalendarWidgetConfiguration";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set first so that every early finish below leaves the widget unconfigured.
		setResult(RESULT_CANCELED);

		FileLogger.logInfo(TAG, "CalendarWidgetConfiguration initiated");

		if (!AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(getIntent()
				.getAction())) {
			finish();
			return;
		}

		if (!SyncOptions
				.areWidgetsAllowed(getApplicationContext())) {
			Toast.makeText(this, R.string.widgets_blocked,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// A widget cannot be configured without at least one account
		Cursor c = null;
		try {
			c = getContentResolver().query(EmailAccount.ACCOUNT_URI,
							new String[] {"_id"},null,null,
							null);
			// A null cursor does not count as having no accounts, so setup continues.
			if (c != null && c.getCount() == 0) {
				FileLogger.logWarning(TAG,
						"Started CalendarWidgetConfiguration with no accounts");
				Toast.makeText(this,
						getString(R.string.widget_missing_accounts),
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		// Find the widget id from the intent.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// With no extras, appWidgetId keeps its previous value, which is 0 on a fresh activity.
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, resultValue);

		finish();
	}

}
