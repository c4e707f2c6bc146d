/*
 * A dialog in which the user picks a destination folder for a set of messages. newInstance stores
 * the message ids and source mailbox in the arguments and records the calling fragment as both
 * listener and target. onCreateDialog builds a searchable folder list and starts a
 * MoveMessagesTask. That task's onItemsReady callback fills the adapter, or dismisses the dialog
 * when no folder list comes back. Choosing a folder leads to moveMessages, which dismisses the
 * dialog and forwards the ids to the listener. The static instance field tracks the latest
 * attached dialog, and attaching a new one dismisses the previous one.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

public class MoveMailFragment extends DialogFragment implements MoveMessagesTask.MoveResultListener,
		FolderMoveAdapter.MoveListener, SearchView.OnQueryTextListener
{
	/**
	 * An empty id array or a null fragment throws IllegalArgumentException. The listener is set
	 * directly here; after recreation onCreateDialog recovers it from the target fragment instead.
	 */
	public static <T extends Fragment & FolderMoveAdapter.MoveListener> MoveMailFragment newInstance(long[] messageIds, long conversationMailboxId, T fragment) {
				if (messageIds.length == 0)
				{
					throw new IllegalArgumentException();
				}
				if (fragment == null) {
					throw new IllegalArgumentException();
				}
		MoveMailFragment moveMailFragment = new MoveMailFragment();
		moveMailFragment.listener = (FolderMoveAdapter.MoveListener) fragment;
				Bundle args = new Bundle();
				args.putLongArray("message_ids", messageIds);
				args.putLong("conversation_mailbox_id", conversationMailboxId);
				moveMailFragment.setArguments(args);
				moveMailFragment.setTargetFragment(fragment, 0);
		return moveMailFragment;
			}

	public static final String TAG = "g10";
	
	public FolderMoveAdapter.MoveListener listener;
	public SearchView searchView;
	public FolderMoveAdapter adapter;
	public RecyclerView recyclerView;
	public LinearLayoutManager layoutManager;
	/**
	 * Set in onDestroy and checked by the posted dismiss, so a dismiss that runs after destruction
	 * does nothing.
	 */
	public boolean destroyed;
	/**
	 * The ID of the mailbox where the conversation currently resides.
	 */
	public long mailboxId;
	/**
	 * Read from the arguments in onCreate; these ids, not the parameter of moveMessages, are what
	 * gets moved.
	 */
	public long[] messageIds;
	public long conversationMailboxId;
	public static MoveMailFragment instance;
	
	public static boolean isDestroyed(MoveMailFragment fragment)
	{
		return fragment.destroyed;
	}
	
	/**
	 * The dismiss is posted and skipped if the fragment is destroyed by then; its host may be
	 * stopping by then (the moved message's view is left), so the dismiss allows a saved state.
	 * Collapsed state is saved at once.
	 */
	public final void dismissDialog()
	{
		CollectionUtils.getMainHandler().post(
			new Runnable()
			{
				@Override
				public void run()
				{
					if(MoveMailFragment.isDestroyed(MoveMailFragment.this))
						return;
					else
						MoveMailFragment.this.dismissAllowingStateLoss();
				}
			});
		// adapter stays null until onCreateDialog has run.
		if(adapter != null)
			adapter.saveCollapsedState();
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The previous dialog is only asked to dismiss, and its dismiss is posted, so both can be
		// attached for a moment.
		if(instance != null)
			instance.dismissDialog();
		instance = this;
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared only if it still points at this fragment, so an older dialog's detach does not
		// wipe a newer one's registration.
		if(instance == this)
		{
			instance = null;
			return;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if (FileLogger.isVerboseEnabled())
			FileLogger.logDebug("Email", this + " onCreate " + " target=" + getTargetFragment());
		super.onCreate(savedInstanceState);
		// Requires the arguments bundle written by newInstance.
		messageIds = getArguments().getLongArray("message_ids");
		conversationMailboxId = getArguments().getLong("conversation_mailbox_id");
	}
	
	@Override
	public boolean onQueryTextChange(String newText)
	{
		// An empty query turns filtering off and redraws the full list; any other text filters the
		// list by it. Returning true marks the change as handled.
		if (TextUtils.isEmpty(newText))
		{
			adapter.setFilterActive(false);
			adapter.notifyDataSetChanged();
		} else
		{
			adapter.setFilterActive(true);
			adapter.filter(newText);
		}
		return true;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query)
	{
		// Returning false leaves submit handling to the SearchView itself.
		return false;
	}
	
	@Override
	public void onItemsReady(List<MailboxItem> allFolders, long mailboxId, List<MailboxItem> filteredFolders)
	{
		// Stored before the null check, so moveMessages can compare the chosen folder against the
		// current mailbox.
		this.mailboxId = mailboxId;
		// The dismissal is posted, so this call returns without showing the dialog.
		if (allFolders == null)
		{
			dismissDialog();
			return;
		}
		// Without a dialog the data is dropped. show() undoes the hide that onStart applied while
		// folders were still loading.
		if (getDialog() != null)
		{
			getDialog().show();
			adapter.setSelectedFolderId(this.mailboxId);
			adapter.setData(allFolders, filteredFolders);
		}
	};
	
	@Override
	public void moveMessages(final long newMailboxId, long messageIds[])
	{
		FileLogger.logInfo(TAG, "Move mail: Moving from mMailboxId=" + mailboxId + " to newMailboxId=" + newMailboxId + " messageIds=" + Arrays.toString(this.messageIds));
		// Choosing the current mailbox only shows a toast and leaves the dialog open.
		if (mailboxId == newMailboxId)
		{
			FileLogger.logInfo(TAG, "Move mail: Cannot move to the same folder, aborting");
			CollectionUtils.showToast(getContext(), R.string.cannot_move_same_folder);
			return;
		}
		dismissDialog();
		listener.moveMessages(newMailboxId, this.messageIds);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle bundle)
	{
		FragmentActivity activity = getActivity();
		layoutManager = new LinearLayoutManager(activity);
		AlertDialog.Builder aled = new AlertDialog.Builder(activity);
	          		aled.setTitle(activity.getResources().getString(R.string.move_to_folder_dialog_title));
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialog = inflater.inflate(R.layout.recycler_list, null);
		aled.setView(dialog).setCancelable(true);
		searchView = dialog.findViewById(ResourceIds3.search_view);
		searchView.setOnQueryTextListener(this);
		recyclerView = dialog.findViewById(ResourceIds3.nav_recycler_view);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new FolderMoveAdapter(activity, this);
		recyclerView.setAdapter(adapter);
		// This fragment is passed as the task's result listener and receives its folders through
		// onItemsReady.
		new MoveMessagesTask(messageIds, conversationMailboxId, -1L, activity, this).execute(new Void[0]);
		Dialog instance = aled.create();
		Window mWindow=instance.getWindow();
		// Widens the dialog to the full window width; height follows the content.
		mWindow.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// After recreation newInstance has not run, so the listener is taken from the target
		// fragment that onSaveInstanceState stored.
		if(listener == null)
			listener = (FolderMoveAdapter.MoveListener) getTargetFragment();
		return instance;
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		// Re-registers the listener as the target fragment before saving, so onCreateDialog can
		// recover it on recreation; newInstance guarantees it is a Fragment.
		setTargetFragment((Fragment) listener, -1);
		super.onSaveInstanceState(bundle);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// The dialog stays hidden until the adapter has folders; onItemsReady shows it once they
		// arrive.
		if(adapter.getFolders() == null)
			getDialog().hide();
		getDialog().setCanceledOnTouchOutside(true);
	}
	
	@Override
	public void onDestroy()
	{
		// Set before super.onDestroy, so any dismiss posted earlier finds it and skips.
		destroyed = true;
		super.onDestroy();
	}
}
