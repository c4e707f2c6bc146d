/*
 * A navigation bar that inflates a fixed button row into itself and wires each button: the
 * launcher opens the agent, email, calendar and contacts switch sections, and docs opens or
 * installs a document app. selectedPackage picks which section icon is highlighted and which
 * button only shows a toast. The account row's text can be filled from the default account on a
 * background thread or set directly, and both setAccountName overloads post the change to the main
 * thread. The handlers cast the context to Activity, so the view needs an Activity context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

public class NavigationButtons extends LinearLayout{
	public TextView accountDisplayName;
	public ImageView expandIcon;
	public View accountRow;

    /**
     * Shows the default account name, as the second constructor does when passed true.
     */
    public NavigationButtons(Context context, String selectedPackage, DrawerLayout drawerLayout){
        super(context);
        setupViews(context, null, selectedPackage, drawerLayout, true);
    }

    public NavigationButtons(Context context, String selectedPackage, DrawerLayout drawerLayout, boolean shouldShowAccountEmail){
        super(context);
        setupViews(context, null, selectedPackage, drawerLayout, shouldShowAccountEmail);
    }

	public final void setupViews(final Context context, AttributeSet attributeSet,
                            final String selectedPackage, final DrawerLayout drawerLayout, boolean isDefaultAccountName){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
		        Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout becomes this view's children and the returned view
		// is this LinearLayout.
		View view = inflater.inflate(R.layout.navigation_buttons, this, true);
		accountDisplayName = (TextView)view.findViewById(ViewIds4.accountDisplayName);
		expandIcon = (ImageView)view.findViewById(ViewIds4.expandedStateImage);
		accountRow = view.findViewById(ViewIds4.accountAndStateParent);
		// When true, a background lookup fills in the default account's address once it is found.
		if(isDefaultAccountName) {
            setDefaultAccountName(context);
        }

		ImageView navigationIcon = (ImageView)view.findViewById(ViewIds4.navigation_launcher);
		navigationIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SdkActivator.openMaaSAgent((Activity) getContext());
			}
		});

		ImageView emailIcon = (ImageView)view.findViewById(ViewIds4.navigation_email);
        // Putting the constant first also handles a null selectedPackage, which draws the plain
        // icon.
        if("com.zalrenex.maas360.android.APP_EMAIL".equals(selectedPackage)){
            emailIcon.setImageResource(DrawableResources2.navigator_email_selected);
        }else {
            emailIcon.setImageResource(DrawableResources2.navigator_email);
        }
		emailIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Tapping the section already shown only shows a toast instead of relaunching it.
                if(selectedPackage!= null && selectedPackage.equals("com.zalrenex.maas360.android.APP_EMAIL")) {
                    Toast.makeText(getContext(), getResources().getString(R.string.view_already_open), Toast.LENGTH_LONG).show();
                }else{
					// An implicit MAIN intent limited to this app's own package and tagged with
					// the section's category; the current activity is finished afterwards so the
					// sections replace one another.
					Intent i = new Intent();
					i.setPackage(getContext().getPackageName());
					i.addCategory("com.zalrenex.maas360.android.APP_EMAIL");
					i.setAction(Intent.ACTION_MAIN);
					getContext().startActivity(i);
					((Activity) getContext()).finish();
                }
			}
		});

		ImageView calendarIcon = (ImageView)view.findViewById(ViewIds4.navigation_calendar);
        // Same pattern as email: highlighted icon, a toast on a repeat tap, otherwise launch and
        // finish.
        if("com.zalrenex.maas360.android.APP_CALENDAR".equals(selectedPackage)){
            calendarIcon.setImageResource(DrawableResources2.navigator_calendar_selected);
        }else {
            calendarIcon.setImageResource(DrawableResources2.navigator_calendar);
        }
		calendarIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if(selectedPackage!= null && selectedPackage.equals("com.zalrenex.maas360.android.APP_CALENDAR")){
                    Toast.makeText(getContext(), getResources().getString(R.string.view_already_open), Toast.LENGTH_LONG).show();
                }else {
					Intent i = new Intent();
					i.setPackage(getContext().getPackageName());
					i.addCategory("com.zalrenex.maas360.android.APP_CALENDAR");
					i.setAction(Intent.ACTION_MAIN);
					getContext().startActivity(i);
					((Activity) getContext()).finish();
                }
			}
		});

		ImageView contactIcon = (ImageView)view.findViewById(ViewIds4.navigation_contact);
        // Contacts follows the same pattern as email and calendar.
        if("com.zalrenex.maas360.android.APP_CONTACTS".equals(selectedPackage)){
            contactIcon.setImageResource(DrawableResources2.navigator_contact_selected);
        }else {
            contactIcon.setImageResource(DrawableResources2.navigator_contact);
        }
		contactIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if(selectedPackage!= null && selectedPackage.equals("com.zalrenex.maas360.android.APP_CONTACTS")){
                    Toast.makeText(getContext(), getResources().getString(R.string.view_already_open), Toast.LENGTH_LONG).show();
                }else {
					Intent i = new Intent();
					i.setPackage(getContext().getPackageName());
					i.addCategory("com.zalrenex.maas360.android.APP_CONTACTS");
					i.setAction(Intent.ACTION_MAIN);
					getContext().startActivity(i);
					((Activity) getContext()).finish();
                }
			}
		});

		ImageView docsIcon = (ImageView)view.findViewById(ViewIds4.navigation_docs);
		docsIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String agentPackageName = SdkActivator.getMaaS360PackageName2();
				// The docs app's package is derived from the agent package; if that app is
				// missing, the agent is asked to install it instead.
				if (PackageUtil.isDocStoreInstalled(getContext().getApplicationContext(), agentPackageName)) {
					Intent intent = new Intent();
					intent.setPackage(PackageUtil.getDocStorePackage(agentPackageName));
					intent.setAction("com.zalrenex.maas360.android.docs.OPEN_DOCS_CONTAINER");
					// This intent targets another package and is started in a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				} else {
					Intent install = new Intent("com.zalrenex.maas360.INSTALL_FIRST_PARTY_APP");
					install.setPackage(agentPackageName);
					install.putExtra("INSTALL_ACTIVITY_APP_IDENTIFIER", 1);
					getContext().startActivity(install);
				}
			}
		});
	}

	private void setDefaultAccountName(final Context context){
		// The account lookup runs off the main thread; setAccountName then moves the text update
		// back onto it.
		BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
				EmailAccount defaultAccount = EmailAccount.getDefaultAccount(context);
				if(defaultAccount != null){
					setAccountName(defaultAccount);
				}
            }
        });

	}
	public void setExpandedState(boolean expand){
		// Shows the collapse arrow when expanded and the expand arrow otherwise.
		expandIcon.setImageResource(expand ? DrawableResources2.ic_navigation_expand_less : DrawableResources2.ic_navigation_expand_more);
	}

	public void setShowExpandIcon(boolean show){
		// GONE rather than INVISIBLE, so the hidden icon frees its space.
		expandIcon.setVisibility(show ? VISIBLE : GONE);
	}
	
	public void setAccountName(final EmailAccount account){
		// Posting to the main looper lets this be called from any thread, including the background
		// lookup, since views must be changed on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				accountDisplayName.setText(account.emailAddress);
			}
		});
	}

    /**
     * The same main-thread posting, for a plain string name.
     */
    public void setAccountName(final String accountName){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                accountDisplayName.setText(accountName);
            }
        });
    }
	public void setAccountNameClickListener(View.OnClickListener clickListener){
		// The listener goes on the whole account row, not only its text.
		accountRow.setOnClickListener(clickListener);
	}

}
