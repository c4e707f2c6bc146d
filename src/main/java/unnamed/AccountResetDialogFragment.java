/*
 * Runs a three-step account reset through one DialogFragment whose arguments Bundle carries the
 * account, the step ordinal and the account-type ordinal. showResetDialog opens at confirmation.
 * Confirming writes the resetting step into the same Bundle and shows a new instance as a progress
 * dialog, which starts the static ResetTask. The task sets the type's reset bit, stops the
 * account's sync and asks ExchangeService to reset it. Its callback then swaps the progress dialog
 * for a success dialog, found by the shared tag, and clears the static task.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zalrenex.maas360.exchange.ExchangeService;

public class AccountResetDialogFragment
	extends DialogFragment
{

	public static final String TAG = "A2";
	/**
	 * Shared across instances, so a progress dialog that is recreated during a reset reuses the
	 * running task instead of starting another; the task's completion callback clears it.
	 */
	public static ResetTask resetTask;

	public static String getLogTag()
	{
		// The completion callback finds dialogs by this value, so it must stay equal to the tag
		// used when showing them.
		return TAG;
	}

	public static void setResetTask(ResetTask resetTask)
	{
		AccountResetDialogFragment.resetTask = resetTask;
	}

	public static void showDialog(FragmentManager manager, Bundle args)
	{
		newInstanceAndShow(manager, args);
	}

	private static void newInstanceAndShow(FragmentManager manager, Bundle args)
	{
		AccountResetDialogFragment dialog = new AccountResetDialogFragment();
		dialog.setArguments(args);
		dialog.show(manager, TAG);
	}

	public static void showResetDialog(FragmentManager manager,
	EmailAccount account, AccountType type)
	{
		Bundle args = new Bundle();
		args.putParcelable("account", account);
		// Steps and types travel as enum ordinals, so reordering either enum changes how stored
		// Bundles are read back.
		args.putInt("step", ResetStep.STEP_CONFIRMATION.ordinal());
		args.putInt("type", type.ordinal());
		newInstanceAndShow(manager, args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		EmailAccount account = getArguments().getParcelable("account");
		Context context = getActivity();
		if (context == null || account == null)
		{
			return null;
		}
		// values()[ordinal] turns the stored int back into its constant; an out-of-range int
		// throws instead of reaching the null return.
		ResetStep step = ResetStep.values()[
			getArguments().getInt("step")];
		AccountType type = AccountType.values()[
			getArguments().getInt("type")];

		FileLogger.logInfo(TAG, "onCreateDialog step="
			+ step + " account=" + account.emailAddress);

		switch (step)
		{
			case STEP_CONFIRMATION:
			{
				final AlertDialog.Builder builder = new AlertDialog.Builder(context);
				String message = String.format(context.getString(
					getConfirmationMessageRes(type)), account.emailAddress);
				builder.setMessage(message);
				builder.setNegativeButton(R.string.cancel, null);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The same Bundle is changed and passed on, so the new instance opens at
						// the resetting step; the confirmation dialog dismisses itself on the
						// click.
						getArguments().putInt("step", ResetStep.STEP_RESETTING.ordinal());
						showDialog(getFragmentManager(), getArguments());
					}
				});
				return builder.create();
			}
			case STEP_RESETTING:
			{
				final ProgressDialog dialog = new ProgressDialog(context);
				dialog.setIndeterminate(true);
				String message = String.format(context.getString(
					getProgressMessageRes(type)), account.emailAddress);
				dialog.setMessage(message);
				// Both the fragment and the dialog are made non-cancelable, so only the task's
				// callback removes the progress view.
				setCancelable(false);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				// A null task means no reset is in flight, so one starts; otherwise the running
				// task is given this fragment manager so its callback reaches the current dialog.
				if (resetTask == null)
				{
					resetTask = new ResetTask(context.getApplicationContext(),
						getFragmentManager(), getArguments());
					resetTask.execute();
				}
				else
				{
					resetTask.setFragmentManager(getFragmentManager());
				}
				return dialog;
			}
			case STEP_RESET_COMPLETE:
			{
				final AlertDialog.Builder builder = new AlertDialog.Builder(context);
				String message = String.format(context.getString(
					getSuccessMessageRes(type)), account.emailAddress);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.ok, null);
				return builder.create();
			}
		}
		return null;
	}

	public final int getConfirmationMessageRes(AccountType type)
	{
		// Every AccountType constant has a case, so the -1 below is reached only if a constant is
		// added without one; the progress and success lookups work the same way.
		switch (type)
		{
			case EMAIL:
			{
				return R.string.email_account_settings_reset_confirmation_message;
			}
			case CALENDAR:
			{
				return R.string.calendar_account_settings_reset_confirmation_message;
			}
			case CONTACTS:
			{
				return R.string.contacts_account_settings_reset_confirmation_message;
			}
			case TASKS:
			{
				return R.string.tasks_account_settings_reset_confirmation_message;
			}
			case NOTES:
			{
				return R.string.notes_account_settings_reset_confirmation_message;
			}
		}
		return -1;
	}

	public final int getProgressMessageRes(AccountType type)
	{
		switch (type)
		{
			case EMAIL:
			{
				return R.string.email_account_settings_reset_progress_message;
			}
			case CALENDAR:
			{
				return R.string.calendar_account_settings_reset_progress_message;
			}
			case CONTACTS:
			{
				return R.string.contacts_account_settings_reset_progress_message;
			}
			case TASKS:
			{
				return R.string.tasks_account_settings_reset_progress_message;
			}
			case NOTES:
			{
				return R.string.notes_account_settings_reset_progress_message;
			}
		}
		return -1;
	}

	public final int getSuccessMessageRes(AccountType type)
	{
		switch (type)
		{
			case EMAIL:
			{
				return R.string.email_account_settings_reset_success_message;
			}
			case CALENDAR:
			{
				return R.string.calendar_account_settings_reset_success_message;
			}
			case CONTACTS:
			{
				return R.string.contacts_account_settings_reset_success_message;
			}
			case TASKS:
			{
				return R.string.tasks_account_settings_reset_success_message;
			}
			case NOTES:
			{
				return R.string.notes_account_settings_reset_success_message;
			}
		}
		return -1;
	}

	public enum ResetStep
	{
		STEP_CONFIRMATION,
		STEP_RESETTING,
		STEP_RESET_COMPLETE;

		public static ResetStep[] allSteps()
		{
			return new ResetStep[]{
				STEP_CONFIRMATION,
				STEP_RESETTING,
				STEP_RESET_COMPLETE
			};
		}
	}

	public enum AccountType
	{
		EMAIL,
		CALENDAR,
		CONTACTS,
		TASKS,
		NOTES;

		public static AccountType[] allTypes()
		{
			return new AccountType[]{
				EMAIL,
				CALENDAR,
				CONTACTS,
				TASKS,
				NOTES
			};
		}
	}

	/**
	 * Holds the same Bundle the fragment was given, so the complete step written here also changes
	 * the arguments the dialogs were created with.
	 */
	public static class ResetTask
		extends AsyncTask<Void, Void, Void>
	{
		public FragmentManager fragmentManager;
		public Context context;
		public Bundle arguments;

		public ResetTask(Context context, FragmentManager fragmentManager, Bundle arguments)
		{
			this.context = context;
			this.fragmentManager = fragmentManager;
			this.arguments = arguments;
		}

		@Override
		public Void doInBackground(Void... params)
		{
			EmailAccount account = arguments.getParcelable("account");
			AccountType type = AccountType.values()[arguments.getInt("type")];
			FileLogger.logInfo(AccountResetDialogFragment.getLogTag(), "Reset started for type: ",
				type.name(), " account: ", account.emailAddress);
			// The type's bit is merged into the stored flags and saved before sync is stopped and
			// the reset requested.
			int flags = applyAccountFlag(account.resetFlags, type);
			ContentValues values = new ContentValues();
			values.put("resetFlags", flags);
			account.update(context, values);
			ExchangeService.stopAccountSync(account.id);

			ExchangeService.resetAccount(context, account.id, true, false, new ExchangeService.Callback()
			{
				@Override
				public void onComplete()
				{
					try
					{
						// The progress dialog is dismissed and the completion dialog added, both
						// allowing state loss, so the swap does not throw if the activity's state
						// was already saved.
						if (fragmentManager.findFragmentByTag(AccountResetDialogFragment.getLogTag()) != null)
						{
							((DialogFragment) fragmentManager.
								findFragmentByTag(AccountResetDialogFragment.getLogTag())).dismissAllowingStateLoss();
						}
						arguments.putInt("step", ResetStep.STEP_RESET_COMPLETE.ordinal());
						AccountResetDialogFragment dialog = new AccountResetDialogFragment();
						dialog.setArguments(arguments);
						fragmentManager.beginTransaction()
							.add(dialog, AccountResetDialogFragment.getLogTag()).commitAllowingStateLoss();
					}
					catch (Exception e)
					{
						FileLogger.logError(AccountResetDialogFragment.getLogTag(), e);
					}
					// Cleared even when the swap failed, so the next resetting dialog starts a
					// fresh task.
					resetTask = null;
				}
			});
			return null;
		}

		// Adds the reset bit of the given type to the flags.
		public final int applyAccountFlag(int flags, AccountType type)
		{
			// Each type owns one bit, 1, 2, 4, 8 and 16 in enum order, and existing bits are kept:
			// flags 1 with CALENDAR gives 3, and the same type applied twice changes nothing.
			switch (type)
			{
				case EMAIL:
				{
					flags |= 1;
					break;
				}
				case CALENDAR:
				{
					flags |= 2;
					break;
				}
				case CONTACTS:
				{
					flags |= 4;
					break;
				}
				case TASKS:
				{
					flags |= 8;
					break;
				}
				case NOTES:
				{
					flags |= 0x10;
					break;
				}
			}
			return flags;
		}

		public void setFragmentManager(FragmentManager fragmentManager)
		{
			// Replaced when a recreated progress dialog finds the task still running, so the
			// callback uses the live fragment manager.
			this.fragmentManager = fragmentManager;
		}

	}

}
