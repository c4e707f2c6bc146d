/*
 * Shows a "what's new" screen: a view pager with a header naming the app, a subheader adding its
 * version name, and one button. On the first page the button moves to the second page; on any
 * other page it closes the screen. The theme, app name, finish intent and model for the pager
 * adapter arrive as extras built by createIntent, are read back from saved state after recreation,
 * and are saved again in onSaveInstanceState. Closing the screen resets the shared
 * PermissionRegistry and starts the finish intent if one was given. Lifecycle callbacks and system
 * service lookups are passed to an optional hook from that registry.
 */
package com.zalrenex.maas360.android.maas360whatsnew.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalrenex.maas360.android.pim.R;

import unnamed.ActionBarBase;
import unnamed.ActivityLifecycleHook;
import unnamed.FileLogger;
import unnamed.BaseActivity2;
import unnamed.PermissionRegistry;
import unnamed.ViewIds4;
import unnamed.WhatsNewModel;
import unnamed.WhatsNewPagerAdapter;

public class WhatsNewActivity extends BaseActivity2 {
	public static final String TAG = WhatsNewActivity.class.getSimpleName();

	/**
	 * Each key carries the class's simple name as a prefix. createIntent, onCreate and
	 * onSaveInstanceState all use these same keys, so the values survive both launch and
	 * recreation.
	 */
	private static final String WHATS_NEW_MODEL = TAG + ".WhatsNewModel";
	private static final String APP_NAME = TAG + ".AppName";
	private static final String THEME = TAG + ".Theme";
	private static final String FINISH_INTENT = TAG + ".FinishIntent";

	public ViewPager pager;
	/**
	 * -1 means no theme override, and onCreate calls setTheme only for other values.
	 */
	public int theme = -1;
	public String appName = null;
	public Intent finishIntent = null;
	public WhatsNewModel whatsNewModel = null;

	/**
	 * The hook comes from PermissionRegistry and may be null. Every forwarding method checks it
	 * first, so the activity runs the same without one.
	 */
	public ActivityLifecycleHook lifecycleHook;

	private ViewPager getPager() {
		return pager;
	}

	/**
	 * Copies the config's theme, app name and finish intent into the intent, together with the
	 * model. onCreate reads them back under the same keys.
	 */
	public static Intent createIntent(Context context, PermissionRegistry.Config config, WhatsNewModel whatsNewModel) {
		Intent intent = new Intent(context, WhatsNewActivity.class);

		intent.putExtra(THEME, config.getTheme());
		intent.putExtra(APP_NAME, config.getAppName());
		intent.putExtra(FINISH_INTENT, config.getFinishIntent());
		intent.putExtra(WHATS_NEW_MODEL, whatsNewModel);

		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hook is fetched right after super.onCreate. Any service lookup made before this line
		// is returned without passing through the hook.
		lifecycleHook = PermissionRegistry.getInstance(getApplicationContext()).getLifecycleHook();
		if (lifecycleHook != null) {
			lifecycleHook.onCreate(this, savedInstanceState);
		}

		// Saved state is read before the intent, so values restored after recreation are not
		// overwritten by the original launch extras.
		if (savedInstanceState != null) {
			theme = savedInstanceState.getInt(THEME);
			appName = savedInstanceState.getString(APP_NAME);
			finishIntent = savedInstanceState.getParcelable(FINISH_INTENT);
			whatsNewModel = savedInstanceState.getParcelable(WHATS_NEW_MODEL);
		} else {
			if (getIntent() != null && getIntent().getExtras() != null) {
				theme = getIntent().getExtras().getInt(THEME);
				appName = getIntent().getExtras().getString(APP_NAME);
				finishIntent = getIntent().getExtras().getParcelable(FINISH_INTENT);
				whatsNewModel = getIntent().getExtras().getParcelable(WHATS_NEW_MODEL);
			}
		}

		// Without a model the adapter has nothing to show, so the activity finishes before it
		// inflates any layout.
		if (whatsNewModel == null) {
			FileLogger.logError(TAG, "Missing what's new information, aborting");
			finish();
			return;
		}

		// setTheme must run before setContentView so that the inflated views use the chosen theme.
		if (theme != -1) {
			setTheme(theme);
		}
		setContentView(R.layout.whats_new_activity_layout);
		initViews();
	}

	@SuppressWarnings("deprecation")
	public final void initViews() {
		// Either action bar may be null. The framework bar is hidden, and the support bar only has
		// its options menu invalidated.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.invalidateOptionsMenu();
		}

		final Button nextButton = (Button) findViewById(ViewIds4.whats_new_activity_button);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On page 0 the pager scrolls to page 1 with animation. On any other page the tap
				// acts like back, which resets the registry and starts the finish intent.
				if (getPager().getCurrentItem() == 0) {
					getPager().setCurrentItem(1, true); // navigate to next page.
				} else {
					onBackPressed();
				}
			}

		});

		// A configured name takes priority; otherwise the app label from its application info is
		// used. This label is the first format argument of both header strings.
		CharSequence applicationLabel = appName;
		if (applicationLabel == null) {
			applicationLabel = getApplicationInfo().loadLabel(getPackageManager());
		}
		// The version stays empty if the package lookup fails, so the subheader still formats,
		// just with a blank version.
		String appVersion = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			FileLogger.logError(TAG, e, "Could not determine app version");
		}

		TextView header = (TextView) findViewById(ViewIds4.whats_new_activity_header);
		header.setText(String.format(getString(R.string.whats_new_header), applicationLabel));

		TextView subheader = (TextView) findViewById(ViewIds4.whats_new_activity_subheader);
		subheader.setText(String.format(getString(R.string.whats_new_subheader), applicationLabel, appVersion));

		WhatsNewPagerAdapter adapter = new WhatsNewPagerAdapter(this, getSupportFragmentManager(), whatsNewModel);

		nextButton.setText(R.string.whats_new_next_button);
		nextButton.setVisibility(View.VISIBLE);

		pager = (ViewPager) findViewById(ViewIds4.whats_new_activity_pager);
		// The button label follows the current page, whether it changes by swipe or by tap: "Next"
		// on page 0 and "Finish" on any other page. The listener is added before the adapter is
		// set.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				nextButton.setText(position == 0 ? R.string.whats_new_next_button
						: R.string.whats_new_finish_button);
			}
		});
		pager.setAdapter(adapter);

		// The branding image is filled and made visible only when the registry holds a bitmap.
		// Otherwise it keeps its visibility from the layout.
		PermissionRegistry instance = PermissionRegistry.getInstance(this);
		if (instance.getBrandingBitmap() != null) {
			ImageView imageView = (ImageView) findViewById(ViewIds4.whats_new_activity_branding_image);
			imageView.setImageBitmap(instance.getBrandingBitmap());
			imageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first. After it, the shared registry is reset and the
		// finish intent, if any, is started from this activity.
		super.onBackPressed();
		PermissionRegistry.getInstance(this).reset();
		if (finishIntent != null) {
			startActivity(finishIntent);
		}
	}

	@Override
	public Object getSystemService(String name) {
		// When a hook is present, every lookup passes through it, and it may return a replacement
		// for the framework service.
		Object service = super.getSystemService(name);
		if (lifecycleHook != null) {
			service = lifecycleHook.wrapSystemService(this, service, name);
		}
		return service;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the same four keys that onCreate reads when it is given saved state.
		outState.putInt(THEME, theme);
		outState.putString(APP_NAME, appName);
		outState.putParcelable(FINISH_INTENT, finishIntent);
		outState.putParcelable(WHATS_NEW_MODEL, whatsNewModel);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (lifecycleHook != null) {
			lifecycleHook.onNewIntent(this, intent);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (lifecycleHook != null) {
			lifecycleHook.onPause(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (lifecycleHook != null) {
			lifecycleHook.onResume(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (lifecycleHook != null) {
			lifecycleHook.onDestroy(this);
		}
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		super.onActionModeStarted(mode);
		if (lifecycleHook != null) {
			lifecycleHook.onActionModeStarted(this, mode);
		}
	}

	/**
	 * onMultiWindowModeChanged only exists on newer platform levels; the lint suppression lets it
	 * compile against a lower minimum SDK.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		if (lifecycleHook != null) {
			lifecycleHook.onMultiWindowModeChanged(this, isInMultiWindowMode);
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		if (lifecycleHook != null) {
			lifecycleHook.onUserInteraction(this);
		}
	}
}
