/*
 * Shows a list of the host's selectable email accounts between two fixed rows and sends the user's
 * choice back to the host. The flow runs from a content observer on the account URI, which
 * restarts loader 0. The loader filters the accounts in the background, and onLoadFinished then
 * swaps the shared accounts list and refreshes the adapter, which reads that field directly.
 * onCreate must run before onCreateView, because the view code needs the context and loaderManager
 * that it sets. The observer and the loader are both started in onCreateView and released in
 * onDestroyView, so they follow the view's lifecycle.
 */
package unnamed;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrenex.maas360.email.activity.ManageAccountsActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The host activity must implement AccountSelectionListener and be a BaseActivity2; both casts
 * throw otherwise. Row 0 is general settings, the last row is manage accounts, and accounts sit in
 * between.
 */
public class AccountSelectorFragment extends PreferenceFragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Tag for the debug log written in onCreate.
	 */
	public static final String TAG = "hr0";

	public Activity activity;
	/**
	 * Application context of the host, used for the content resolver and the loader.
	 */
	public Context context;
	
	public LoaderManager loaderManager;
	public ListView listView;
	/**
	 * Starts empty, so the list shows only the two fixed rows until the first load finishes. Each
	 * load replaces the whole list rather than changing it in place.
	 */
	public List<EmailAccount> accounts = new ArrayList<EmailAccount>();
	/**
	 * The handler is bound to the main looper, so onChange runs on the main thread, where
	 * restartLoader may be called. Restarting id 0 drops any load in progress and reads the
	 * accounts again.
	 */
	public ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
		@Override
		public void onChange(boolean selfChange) {
			loaderManager.restartLoader(0, null, loaderCallbacks);
		}
	};
	
	public LoaderManager.LoaderCallbacks<List<EmailAccount>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<EmailAccount>>() {

		@Override
		public Loader<List<EmailAccount>> onCreateLoader(int id, Bundle args) {
			return new AccountsLoader(context, (AccountSelectionListener) activity);
		}

		@Override
		public void onLoadFinished(Loader<List<EmailAccount>> loader, List<EmailAccount> data) {
			// The adapter reads the accounts field at every call, so swapping the reference and
			// notifying is enough to redraw the list.
			accounts = data;
			if (listView != null) {
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
		}

		@Override
		public void onLoaderReset(Loader<List<EmailAccount>> loader) {
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		FileLogger.logDebug(TAG, "SettingsAccountSelector onCreate");
		super.onCreate(savedInstanceState);		
		// The cast checks the host type early. The activity field is kept for building intents and
		// inflating rows.
		activity = (BaseActivity2) getActivity();
		context = activity.getApplicationContext();
		loaderManager = getLoaderManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing true also reports changes to URIs below the account URI. This registration is
		// paired with the unregister call in onDestroyView.
		context.getContentResolver().registerContentObserver(EmailAccount.PROVIDER_ACCOUNT_URI, true, observer);
		View view = inflater.inflate(R.layout.settings_account_selector_fragment, container,	false);
		listView = (ListView) view.findViewById(ResourceIds3.listView);
		listView.setAdapter(new SettingsListAdapter());
		listView.setOnItemClickListener(this);
		// initLoader reuses an existing loader 0 and its last result if there is one. Otherwise it
		// builds a new one through onCreateLoader.
		loaderManager.initLoader(0, null, loaderCallbacks);
		return view;
	}

	@Override
	public void onDestroyView() {
		context.getContentResolver().unregisterContentObserver(observer);
		// Destroying loader 0 here makes the next onCreateView start a fresh loader instead of
		// reusing this one.
		loaderManager.destroyLoader(0);
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example with 3 accounts: position 0 is general settings (null account), positions 1 to 3
		// map to indexes 0 to 2, and position 4 opens manage accounts.
		if (position == 0) {
			((AccountSelectionListener) activity).onAccountSelected(null);
		} else if (position == accounts.size() + 1) {
			Intent intent = new Intent(activity, ManageAccountsActivity.class);
			activity.startActivity(intent);
		} else {
			EmailAccount account = accounts.get(position - 1);
			// A null entry in the list is ignored, and the listener is not called.
			if (account == null) {
				return;
			}
			((AccountSelectionListener)activity).onAccountSelected(account);
		}
	}

	/**
	 * Loads all accounts that the listener accepts.
	 */
	public static class AccountsLoader extends AsyncTaskLoader<List<EmailAccount>> {
		
		public AccountSelectionListener listener;

		public AccountsLoader(Context context, AccountSelectionListener listener) {
			super(context);
			this.listener = listener;
		}

		@Override
		public void onStartLoading() {
			// No result is cached, so every start forces a new query.
			forceLoad();
		}

		@Override
		public List<EmailAccount> loadInBackground() {
			// Rejected accounts are removed in place through the iterator, so the list that
			// getAllAccounts returns must support removal.
			List<EmailAccount> accounts = EmailAccount.getAllAccounts(getContext());
			Iterator<EmailAccount> iterator = accounts.iterator();
			while (iterator.hasNext()) {
				if (!listener.isSelectable(iterator.next())) {
					iterator.remove();
				}
			}
			return accounts;
		}
		
	}
	
	/**
	 * Lists the general settings entry, the accounts and the manage accounts entry.
	 */
	public class SettingsListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Two extra rows, for general settings and for manage accounts.
			return accounts.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			// The fixed rows have no backing account.
			if (position == 0 || position == accounts.size() + 1) {
				return null;
			}
			return accounts.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row uses the same built-in layout, so any recycled view can be reused as it
			// is.
			if (convertView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			}
			
			TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
			if (position == 0) {
				textView.setText(R.string.general_preferences_title);
			} else if (position == accounts.size() + 1) {
				textView.setText(R.string.general_preferences_manage_accounts);
			} else {
				EmailAccount account = (EmailAccount) getItem(position);
				textView.setText(account.emailAddress);
			}
			return convertView;
		}

	}

	/**
	 * The loader calls isSelectable on a background thread. onAccountSelected receives null when
	 * the general settings row is clicked.
	 */
	public static interface AccountSelectionListener {
		void onAccountSelected(EmailAccount account);
		boolean isSelectable(EmailAccount account);
	}

}
