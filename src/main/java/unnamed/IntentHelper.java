/*
 * Static helpers for intents and app choosers: they turn implicit service intents into explicit
 * ones before binding, schedule delayed broadcasts through alarms, read display names of content
 * URIs, build per-component lists of capture and pick-content intents, and show custom chooser
 * dialogs. Both dialogs turn intents into ChooserItem rows. A preferred group comes first, then a
 * divider, then the rest, and ChooserAdapter draws these rows. The static selectedIndex links the
 * default-apps dialog's list taps, the adapter's row highlight and the dialog's buttons. The
 * SharedPreferences file that showDefaultAppsDialog reads and writes is the same one
 * clearDefaultApps wipes.
 */
package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ComponentInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IntentHelper {

    // Packages of known gallery apps
    public static final Set<String> galleryPackages = new HashSet<String>() {
        // The set is an anonymous HashSet subclass, which is Serializable, so it declares its own
        // serialVersionUID.
        private static final long serialVersionUID = 1L;

        {
            // isGalleryPackage matches these names exactly. buildChooserIntents uses that match to
            // offer gallery apps only when isSlidePassinPublicMode is true.
            add("com.android.gallery");
            add("com.android.gallery3d");
            add("com.google.android.gallery3d");
            add("com.google.android.apps.photos");
            add("com.google.android.apps.plus");
            add("com.amazon.photos");
            add("com.motorola.MotGallery2");
            add("com.motorola.gallery");
            add("com.htc.album");
            add("com.sec.android.gallery3d");
            add("com.cooliris.media");
            add("com.lenovo.scgqc");
            add("com.miui.gallery");
            add("com.asus.gallery");
            add("com.cyngn.gallerynext");
        }
    };
    /**
     * Passed as the tag to every log call and alarm helper call in this class.
     */
    public static final String TAG = "AM";
    // Position selected in the default apps dialog, -1 if none
    public static int selectedIndex = -1;

    /**
     * Static, so a single value is shared by every ChooserAdapter and default-apps dialog in the
     * process. showDefaultAppsDialog sets it on each row tap and resets it to -1 on dismiss.
     */
    public static int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns the stored value so a caller can set and read it in one expression.
     */
    public static int setSelectedIndex(int index) {
        selectedIndex = index;
        return selectedIndex;
    }

    /**
     * For sending an implicit intent to bind service, you must resolve the component
     * @return <code>true</code> if the component can be resolved for the implicit service intent
     */
    public static boolean resolveComponent(Context context, Intent implicitServiceIntent) {

        // Retrieve the component for the implicit intent
        ComponentName componentName = implicitServiceIntent.getComponent();

        // An intent that already names a component returns true untouched. Only an intent without
        // one goes through the package manager.
        if (componentName == null) {

            ComponentInfo componentInfo = null;
            PackageManager packageManager = context.getPackageManager();

            // Get the component using the package manager's service resolver
            ResolveInfo resolvedService = packageManager.resolveService(implicitServiceIntent, 0);

            // resolveService gives null when no service matches. That case logs a warning and
            // returns false, and the intent stays implicit.
            if (resolvedService != null) {

                // The first non-null of activityInfo, serviceInfo and providerInfo supplies the
                // package and class name for the explicit component.
                componentInfo = (resolvedService.activityInfo != null) ?
                        resolvedService.activityInfo : resolvedService.serviceInfo;

                if (componentInfo == null) {
                    componentInfo = resolvedService.providerInfo;
                }

                // Update the component
                componentName = new ComponentName(componentInfo.applicationInfo.packageName,
                        componentInfo.name);

                // Changes the caller's Intent object in place, so after a true return that same
                // object is explicit.
                implicitServiceIntent.setComponent(componentName);

                return true;
            }

            FileLogger.logWarning(TAG, "Unable to resolve service info for implicit intent "
                    + implicitServiceIntent);

            return false;
        }

        // Component is already known, nothing to do
        return true;
    }

    /**
     * This method will call resolveComponent method to return an explicit intent from an implicit
     * intent to be passed to bind service call
     *
     * @param context               current context
     * @param serviceIntent         to be make explicit
     * @param serviceConnection     of the service
     * @param flag                  bind flags
     * @return <code>true</code> if binding was successful
     */
    public static boolean bindServiceSafely(Context context, Intent serviceIntent,
                                            ServiceConnection serviceConnection,
                                            int flag) {

        boolean isBound;

        // bindService is tried only after resolveComponent has made the intent explicit. Otherwise
        // false is returned and nothing is bound.
        if (resolveComponent(context, serviceIntent)) {

            // The fixed 0x200 bit is OR'd into the caller's flags, so the flags a caller passes
            // cannot clear it.
            isBound = context.bindService(serviceIntent, serviceConnection,
                    0x200 | flag);

        } else {
            isBound = false;
        }

        return isBound;
    }

    /**
     * Removes every saved default-app choice from the same preferences file that
     * showDefaultAppsDialog reads and writes.
     */
    public static void clearDefaultApps(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFERENCES_DEFAULT_APPS"
                , Context.MODE_PRIVATE);
        if (prefs != null) {
            // apply() writes to disk asynchronously. The in-memory preferences are cleared at
            // once.
            prefs.edit().clear().apply();
        }
    }

    /**
     * Use this method to schedule a broadcast to be received and processed by a receiver after some delay
     * @param context Application context
     * @param delayTime The delay between now and the time after which the broadcast needs to be scheduled.
     * @param action The action for the broadcast
     * @param broadcastReceiverClass The class of the broadcast receiver that receives the broadcast
     * @param extraKeyValue A Map containing key, value of all the extras that need to be passed in the broadcast.
     * This can be null if no extras need be passed.
     * @return The Pending Intent of the broadcast
     */
    public static PendingIntent scheduleBroadcast(Context context, long delayTime, String action,
                                                  Class<? extends BroadcastReceiver> broadcastReceiverClass,
                                                  Map<String, String> extraKeyValue) {
        PendingIntent pendingIntentToBeSent;
        // Explicit intent aimed at the given receiver class. The action tells the receiver which
        // broadcast this is.
        Intent intent = new Intent(context, broadcastReceiverClass);
        intent.setAction(action);

        // A null map means no extras. Every extra is put as a String value.
        if (extraKeyValue != null) {
            for (Map.Entry<String, String> entry : extraKeyValue.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        // Built with request code 0 and FLAG_UPDATE_CURRENT.
        pendingIntentToBeSent = PendingIntents.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // If the helper returns no PendingIntent, no alarm is set and null is returned to the
        // caller.
        if (pendingIntentToBeSent != null) {
            // API 31 (S) and later go through a separate alarm helper. Both helpers get an
            // RTC_WAKEUP wall-clock trigger of now plus delayTime, so delayTime 60000 at time T
            // fires at T+60000 ms and may wake the device.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AlarmUtils.setAlarmApi31Plus(TAG, context,
                        AlarmManager.RTC_WAKEUP,
                        (System.currentTimeMillis() + delayTime),
                        pendingIntentToBeSent);
            } else {
                AlarmUtils.setAlarmBeforeApi31(TAG, context,
                        AlarmManager.RTC_WAKEUP,
                        (System.currentTimeMillis() + delayTime),
                        pendingIntentToBeSent);
            }
        }

        return pendingIntentToBeSent;
    }

    /**
     * Queries the URI with all columns and reads the display-name column of the first row. A null
     * cursor, an empty result or any exception falls back to the URI's last path segment, for
     * example "b.pdf" for a URI ending in /a/b.pdf.
     */
    public static String getDisplayName(final Uri contentUri, Context appContext) {
        Cursor cursor = null;
        String displayName = null;
        try {
            cursor = appContext.getContentResolver().query(contentUri, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex returns -1 when the provider has no such column. Any exception
                // from the read is caught below, and the fallback is used then.
                displayName = cursor.getString(
                        cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME)
                );
            } else {
                displayName = contentUri.getLastPathSegment();
            }

        } catch (Exception e) {
            FileLogger.logDebug(TAG, e);
            displayName = contentUri.getLastPathSegment();
        } finally {
            // Closing the cursor in finally releases it on every path, including after an
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return displayName;
    }

    /**
     * This method accepts multiple parameters and returns relevant chooser intents
     *
     * @param context                   current context
     * @param shouldPostPIC             true, if image capture intents should be included
     * @param uri                       output Uri for image capture
     * @param isSlidePassinPublicMode   true, if gallery intents should be included
     * @param restrictToAllowedPackages true, if only packages of preferredPackageSet should be added besides preferred ones
     * @param preferredPackageSet       set of allowed pkg names
     * @param preferredPkgName          pkg names that are always included
     * @param mimeType                  mimetype of the content
     * @return the uri paired with the chooser intents
     */
    public static Pair<Uri, List<Intent>> buildChooserIntents(Context context, boolean shouldPostPIC, Uri uri, boolean isSlidePassinPublicMode, boolean restrictToAllowedPackages, Set<String> preferredPackageSet, List<String> preferredPkgName, String mimeType) {
        // Each entry is a copy of a template intent with one explicit component, so the chooser
        // shows one entry per activity.
        List<Intent> chooseIntents = new ArrayList<Intent>();
        // Holds the components added so far. Later passes skip them, so an activity that matches
        // the capture, generic and image queries appears once, from the first pass it matched.
        Set<ComponentName> set = new HashSet<ComponentName>();

        String mimeTypeLocal;
        if (TextUtils.isEmpty(mimeType)) {
            mimeTypeLocal = "*/*";
        } else {
            mimeTypeLocal = mimeType;
        }

        //Create Image Capture Intents
        if (shouldPostPIC && ("*/*".equals(mimeTypeLocal) || "image/*".equals(mimeTypeLocal)) && uri != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The same numeric flag is added to all three templates, so every returned copy
            // carries it.
            intent.addFlags(524288);
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : resInfo) {
                // Keeps only activities from this app or exported ones, since other apps cannot
                // start a non-exported activity.
                if (context.getPackageName().equals(resolveInfo.activityInfo.packageName) || resolveInfo.activityInfo.exported) {
                    ComponentName comp = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    // Unlike the later passes, capture keeps every eligible activity whatever the
                    // restriction, gallery status or allowed set. The preferred branch adds
                    // without checking set, and the other branch checks it first. Both add the
                    // same kind of copy.
                    if (preferredPkgName.contains(resolveInfo.activityInfo.packageName)) {
                        Intent newIntent = new Intent(intent);
                        newIntent.setComponent(comp);
                        chooseIntents.add(newIntent);
                        set.add(comp);
                    } else if (!set.contains(comp)) {
                        Intent newIntent = new Intent(intent);
                        newIntent.setComponent(comp);
                        chooseIntents.add(newIntent);
                        set.add(comp);
                    }
                }
            }

        }

        //Create general Intent
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeTypeLocal);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.addFlags(524288);

        // Queried separately from the capture intent, so camera apps found above appear here again
        // and are skipped by the set check.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            if (!context.getPackageName().equals(resolveInfo.activityInfo.packageName) && !resolveInfo.activityInfo.exported) {
                continue;
            }
            ComponentName comp = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            // A component already offered for capture is not offered again for picking.
            if (set.contains(comp)) {
                continue;
            }
            //Preferred packages are always added
            if (preferredPkgName.contains(resolveInfo.activityInfo.packageName)) {
                Intent newIntent = new Intent(intent);
                newIntent.setComponent(comp);
                chooseIntents.add(newIntent);
                set.add(comp);
            }
            //When restricted, packages of the allowed set are added
            else if (restrictToAllowedPackages && preferredPackageSet.contains(resolveInfo.activityInfo.packageName)) {
                Intent newIntent = new Intent(intent);
                newIntent.setComponent(comp);
                chooseIntents.add(newIntent);
                set.add(comp);
            } else {
                // For the remaining components, gallery apps get in only when
                // isSlidePassinPublicMode is true, and other apps only when unrestricted. With
                // restrict=false and public=false, a gallery app is dropped and a file manager is
                // kept. With restrict=true and public=false, both are dropped unless preferred or
                // allowed. With public=true, a gallery app is kept even when restricted.
                boolean isGallery = isGalleryComponent(comp);
                if (isSlidePassinPublicMode && isGallery) {
                    Intent newIntent = new Intent(intent);
                    newIntent.setComponent(comp);
                    chooseIntents.add(newIntent);
                    set.add(comp);
                } else if (!isGallery && !restrictToAllowedPackages) {
                    Intent newIntent = new Intent(intent);
                    newIntent.setComponent(comp);
                    chooseIntents.add(newIntent);
                    set.add(comp);
                }
            }

        }

        //Create Image only Intent
        if ("*/*".equals(mimeTypeLocal) || "image/*".equals(mimeTypeLocal)) {
            Intent imageIntent = new Intent(Intent.ACTION_GET_CONTENT);
            imageIntent.setType("image/*");
            imageIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            imageIntent.addCategory(Intent.CATEGORY_OPENABLE);
            imageIntent.addFlags(524288);

            // Reuses resInfo from the generic pass. The filtering and inclusion rules that follow
            // are the same as there.
            resInfo = context.getPackageManager().queryIntentActivities(imageIntent, 0);
            for (ResolveInfo resolveInfo : resInfo) {
                if (!context.getPackageName().equals(resolveInfo.activityInfo.packageName) && !resolveInfo.activityInfo.exported) {
                    continue;
                }
                ComponentName comp = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                if (set.contains(comp)) {
                    continue;
                }
                // Matches are added as copies of the image intent
                if (preferredPkgName.contains(resolveInfo.activityInfo.packageName)) {
                    Intent newIntent = new Intent(imageIntent);
                    newIntent.setComponent(comp);
                    chooseIntents.add(newIntent);
                    set.add(comp);
                } else if (restrictToAllowedPackages && preferredPackageSet.contains(resolveInfo.activityInfo.packageName)) {
                    Intent newIntent = new Intent(imageIntent);
                    newIntent.setComponent(comp);
                    chooseIntents.add(newIntent);
                    set.add(comp);
                } else {
                    // The gallery and restriction checks match the generic pass, so the same four
                    // combinations give the same results.
                    boolean isGallery = isGalleryComponent(comp);
                    if (isSlidePassinPublicMode && isGallery) {
                        Intent newIntent = new Intent(imageIntent);
                        newIntent.setComponent(comp);
                        chooseIntents.add(newIntent);
                        set.add(comp);
                    } else if (!isGallery && !restrictToAllowedPackages) {
                        Intent newIntent = new Intent(imageIntent);
                        newIntent.setComponent(comp);
                        chooseIntents.add(newIntent);
                        set.add(comp);
                    }
                }
            }

        }

        // The input uri is returned unchanged beside the list, even when it is null or the capture
        // pass was skipped. The list may be empty.
        return new Pair<Uri, List<Intent>>(uri, chooseIntents);
    }

    /**
     * Checks if the component's package is a known gallery package
     *
     * @param comp component to check
     * @return true - if gallery package, false - otherwise
     */
    public static boolean isGalleryComponent(ComponentName comp) {
        String packageName = comp.getPackageName();
        return isGalleryPackage(packageName);
    }

    /**
     * Checks if the package belongs to known gallery app package list
     *
     * @param packageName package to check
     * @return true - if gallery package, false - otherwise
     */
    public static boolean isGalleryPackage(String packageName) {
        // Exact, case-sensitive lookup in the fixed galleryPackages set.
        return galleryPackages.contains(packageName);
    }

    public static void sendRefreshWidgetsBroadcast(Context context) {
        // setPackage limits delivery to receivers inside this app's own package.
        Intent intent = new Intent("com.zalrenex.maas360.widgets.ACTION_REFRESH_WIDGETS");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendWidgetsAllowedBroadcast(Context context, boolean isAllowed) {
        // Uses the same action as sendRefreshWidgetsBroadcast and differs only by the
        // WIDGETS_ALLOWED boolean extra.
        Intent intent = new Intent("com.zalrenex.maas360.widgets.ACTION_REFRESH_WIDGETS");
        intent.putExtra("WIDGETS_ALLOWED", isAllowed);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * One chooser row: either a divider (the no-argument constructor) or a label with its intent,
     * optionally tied to the package of the activity it stands for.
     */
    public static class ChooserItem {

        public final String label;
        public final Intent intent;
        public final boolean divider;
        public final String packageName;

        /**
         * A divider has a null label, intent and package. ChooserAdapter draws it as a grey bar
         * and reports it as disabled.
         */
        public ChooserItem() {
            this.label = null;
            this.intent = null;
            this.divider = true;
            this.packageName=null;
        }

        @Override
        public String toString() {
            // Returns null for divider rows.
            return this.label;
        }

        /**
         * With no package name, the adapter sets the icon from each activity the intent resolves
         * to, so the last match wins.
         */
        public ChooserItem(String label, Intent intent) {
            this.label = label;
            this.intent = intent;
            this.divider = false;
            this.packageName=null;
        }

        /**
         * With a package name, only activities of that package supply the row's icon.
         */
        public ChooserItem(String label, Intent intent, String packageName) {
            this.label = label;
            this.intent = intent;
            this.packageName=packageName;
            this.divider = false;
        }
    }

    /**
     * Builds rows in code without layout resources, either a grey divider bar or an icon with a
     * label. On each bind, the row whose position equals the static selectedIndex gets
     * dividerDrawable as its background.
     */
    public static class ChooserAdapter extends BaseAdapter {
        /**
         * Stays null with the two-argument constructor, so a selected row then gets no background.
         */
        public Drawable dividerDrawable;

        public ChooserAdapter(List<ChooserItem> items, Activity activity, int drawable) {
            this.items = items;
            this.activity = activity;
            this.dividerDrawable = this.activity.getResources().getDrawable(drawable);
        }

        public ChooserAdapter(List<ChooserItem> items, Activity activity) {
            this.items = items;
            this.activity = activity;
        }

        public final List<ChooserItem> items;
        public final Activity activity;

        @Override
        public int getCount() {
            // Counts divider rows too, so positions match indexes into items, which the dialogs'
            // click handlers rely on.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, and hasStableIds returns false to match.
            return 0;
        }

        /**
         * Reuses convertView only when it is tagged DIVIDER. Otherwise it builds a grey bar 5dp
         * tall in pixels, for example 10 px at density 2.0.
         */
        public final View getDividerView(View convertView) {
            LinearLayout layout;
            if (convertView != null && "DIVIDER".equals(convertView.getTag())) {
                layout = (LinearLayout) convertView;
            } else {
                layout = new LinearLayout(activity);
                layout.setBackgroundColor(activity.getResources().getColor(android.R.color.darker_gray));
                int heightDP = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics());
                layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightDP));
                layout.setTag("DIVIDER");
            }
            return layout;
        }

        /**
         * Rebinds a reused row tagged CONTENT. Otherwise it builds a horizontal LinearLayout with
         * a fixed-size icon followed by the label.
         */
        public final View getContentView(View convertView, ChooserItem item) {
            LinearLayout layout;
            ImageView img;
            TextView txt;
            PackageManager pm = activity.getPackageManager();
            // Reused rows find their icon and label by these ids
            if (convertView != null && "CONTENT".equals(convertView.getTag())) {
                layout = (LinearLayout) convertView;
                // These ids must equal the ones set when the row is built below, or findViewById
                // returns null.
                img = (ImageView) layout.findViewById(65541);
                txt = (TextView) layout.findViewById(65542);
            } else {
                layout = new LinearLayout(activity);
                layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                int margin_10dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);
                // This margin scales by the horizontal physical dpi over 160 instead of the
                // display density used for the others, so xdpi 320 gives 48 px.
                int margin_24dp = Math.round(24 * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
                // The icon side is 40dp, giving an 80 by 80 px square at density 2.0.
                int width_25dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, displayMetrics);
                img = new ImageView(activity);
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width_25dp, width_25dp);
                params.setMargins(margin_24dp, margin_10dp, margin_10dp, margin_10dp);
                img.setLayoutParams(params);
                img.setId(65541);
                layout.addView(img);
                txt = new TextView(activity);
                txt.setTextSize(18);
                txt.setGravity(Gravity.CENTER_VERTICAL);
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The label's top margin is twice the 10dp margin, while the other margins are
                // 10dp.
                params.setMargins(0, margin_10dp * 2, margin_10dp, margin_10dp);
                txt.setLayoutParams(params);
                txt.setId(65542);
                layout.addView(txt);
                layout.setTag("CONTENT");
            }
            txt.setText(item.label);
            // A LabeledIntent carries its own icon. Otherwise the icon comes from resolving the
            // intent, and when several activities match, the one from the row's package is used.
            if (item.intent instanceof LabeledIntent) {
                LabeledIntent labeledIntent = (LabeledIntent) item.intent;
                img.setImageDrawable(labeledIntent.loadIcon(pm));
            } else {
                // Each matching activity whose package fits overwrites the icon, so without a
                // package name the last match wins.
                for (ResolveInfo resolveInfo : pm.queryIntentActivities(item.intent, 0)) {
                    if (item.packageName == null || item.packageName.equals(resolveInfo.activityInfo.packageName)) {
                        img.setImageDrawable(resolveInfo.loadIcon(pm));
                    }
                }
            }
            return layout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChooserItem item = items.get(position);
            if (item.divider) {
                return getDividerView(convertView);
            }
            View view = getContentView(convertView, item);
            // The highlight is read from the static selectedIndex on each bind. Other rows have
            // their background cleared because recycled views may still carry it.
            if (position == getSelectedIndex()) {
                view.setBackgroundDrawable(this.dividerDrawable);
            }
            else {
                view.setBackgroundDrawable(null);
            }
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Divider rows cannot be clicked. Because areAllItemsEnabled returns false, the list
            // checks this per position.
            ChooserItem item = items.get(position);
            return !item.divider;
        }

        @Override
        public int getViewTypeCount() {
            // With a single view type, ListView may hand a divider view to a content row or the
            // reverse. The DIVIDER and CONTENT tags let each builder reject the wrong kind and
            // build a fresh view.
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            // Reports non-empty even when items has no rows.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }
    }

    /**
     * Callbacks shared by both chooser dialogs: the picked row, then the dialog's dismiss and show
     * events.
     */
    public interface ChooserListener {
        public void onItemSelected(ChooserItem item);
        public void onDismiss2();
        public void onShow2();
    }

    /**
     * Each LabeledIntent becomes one row with its own label. Any other intent expands to one row
     * per launchable activity. Rows whose package matches preferredPkgName come first, then a
     * divider, then the rest. With no rows, it logs and returns null without showing a dialog.
     */
    public static AlertDialog showAppChooser(Activity activity, List<Intent> intentList, String title, final ChooserListener listener, String preferredPkgName) {
        PackageManager pm = activity.getPackageManager();

        List<ChooserItem> items = new ArrayList<ChooserItem>();

        List<ChooserItem> darkItems = new ArrayList<ChooserItem>();
        List<ChooserItem> lightItems = new ArrayList<ChooserItem>();
        for (Intent intent : intentList) {
            if (intent instanceof LabeledIntent) {
                LabeledIntent labeledIntent = (LabeledIntent) intent;
                darkItems.add(new ChooserItem(labeledIntent.loadLabel(pm).toString(), intent));
            }
            else {
                // Only activities from this app or exported ones become rows, the same filter that
                // buildChooserIntents uses.
                for (ResolveInfo resolveInfo : pm.queryIntentActivities(intent, 0)) {
                    if (!activity.getPackageName().equals(resolveInfo.activityInfo.packageName) && !resolveInfo.activityInfo.exported) {
                        continue;
                    }

                    // If the activity label is empty, the application label is used. If that
                    // lookup throws, the row gets an empty label.
                    String displayName = resolveInfo.loadLabel(pm).toString();
                    if (TextUtils.isEmpty(displayName)) {
                        try {
                            displayName = pm.getApplicationLabel(pm.getApplicationInfo(resolveInfo.activityInfo.packageName, 0)).toString();
                        } catch (Exception e) {
                            FileLogger.logInfo(TAG, e, "Not able to fetch display name");
                            displayName = "";
                        }
                    }

                    // Rows whose package PackageUtil.matchesPackage accepts for preferredPkgName
                    // go into the top group.
                    if (PackageUtil.matchesPackage(resolveInfo.activityInfo.packageName, preferredPkgName)) {
                        darkItems.add(new ChooserItem(displayName, intent, resolveInfo.activityInfo.packageName));
                    } else {
                        lightItems.add(new ChooserItem(displayName, intent, resolveInfo.activityInfo.packageName));
                    }
                }
            }
        }
        items.addAll(darkItems);
        // A divider appears only between two non-empty groups. For example, 2 preferred rows and 3
        // others give 6 rows, with the divider at index 2.
        if (!darkItems.isEmpty() && !lightItems.isEmpty()) {
            items.add(new ChooserItem());
        }
        items.addAll(lightItems);

        if (items.isEmpty()) {
            FileLogger.logWarning(TAG, "App chooser intent list is empty");
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        // which is the tapped position, used as an index into items. Divider rows are disabled, so
        // they are not tapped.
        builder.setAdapter(new ChooserAdapter(items, activity), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChooserItem item = items.get(which);
                listener.onItemSelected(item);
                if (dialog != null) {
                    // Dismissing fires the dismiss listener, so onItemSelected is followed by
                    // onDismiss2.
                    dialog.dismiss();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss2();
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (listener != null) {
                    listener.onShow2();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Immutable set of inputs for showDefaultAppsDialog, passed to the constructor directly or
     * collected by Builder.
     */
    public static class ChooserConfig {
        public ChooserConfig(Activity activity, List<Intent> intents, String title, final ChooserListener listener,
                              String preferredPkgName, String negativeText, String positiveText, String prefsKey, int highlightIconRes) {
            this.activity=activity;
            this.intents=intents;
            this.title=title;
            this.listener=listener;
            // The constructor parameter preferredPkgName is stored as preferredPackage.
            this.preferredPackage=preferredPkgName;
            this.positiveText=positiveText;
            this.negativeText=negativeText;
            this.prefsKey=prefsKey;
            this.highlightIconRes = highlightIconRes;
        }
        public final Activity activity;
        public final List<Intent> intents;
        public final String title;
        public final ChooserListener listener;
        public final String preferredPackage;
        public final String negativeText;
        public final String positiveText;
        public final String prefsKey;
        public final int highlightIconRes;

        /**
         * The static getters take the config as an argument. showDefaultAppsDialog reads every
         * field through them.
         */
        public static Activity getActivity(ChooserConfig config) {
            return config.activity;
        }

        public static String getPrefsKey(ChooserConfig config) {
            return config.prefsKey;
        }

        /**
         * Returns a raw List. showDefaultAppsDialog casts each element back to Intent.
         */
        public static List getIntents(ChooserConfig config) {
            return config.intents;
        }

        public static ChooserListener getListener(ChooserConfig config) {
            return config.listener;
        }

        public static String getPreferredPackage(ChooserConfig config) {
            return config.preferredPackage;
        }

        public static String getTitle(ChooserConfig config) {
            return config.title;
        }

        public static String getNegativeText(ChooserConfig config) {
            return config.negativeText;
        }

        public static String getPositiveText(ChooserConfig config) {
            return config.positiveText;
        }

        public static int getHighlightIconRes(ChooserConfig config) {
            return config.highlightIconRes;
        }

        /**
         * Mutable collector for ChooserConfig. Fields never set stay null, or 0 for
         * highlightIconRes, and build performs no checks.
         */
        public static class Builder {
            public Activity activity;
            public List<Intent> intents;
            public String title;
            public ChooserListener listener;
            public String preferredPackage;
            public String positiveText;
            public String negativeText;
            public String prefsKey;
            public int highlightIconRes;

            public ChooserConfig build() {
                // Arguments follow the constructor's order, with negativeText before positiveText.
                return new ChooserConfig(activity, intents, title, listener, preferredPackage, negativeText, positiveText, prefsKey, highlightIconRes);
            }

            public Builder setPositiveText(String val){
                this.positiveText = val;
                return this;
            }

            public Builder setActivity(Activity val){
                this.activity = val;
                return this;
            }

            public Builder setIntents(List<Intent> val){
                this.intents = val;
                return this;
            }

            public Builder setListener(ChooserListener val){
                this.listener = val;
                return this;
            }

            public Builder setPreferredPackage(String val){
                this.preferredPackage = val;
                return this;
            }

            public Builder setPrefsKey(String val){
                this.prefsKey = val;
                return this;
            }

            public Builder setNegativeText(String val){
                this.negativeText = val;
                return this;
            }

            public Builder setHighlightIconRes(int val) {
                this.highlightIconRes = val;
                return this;
            }

            public Builder setTitle(String val){
                this.title = val;
                return this;
            }

        }
    }

    /**
     * Works like showAppChooser but remembers a default. If the preferences entry under prefsKey
     * names a package that still resolves, the listener gets it at once and null is returned with
     * no dialog. Otherwise a stale entry is removed and the dialog is shown. Its buttons stay
     * disabled until a row is tapped, and the positive button also saves the choice.
     */
    public static AlertDialog showDefaultAppsDialog(final ChooserConfig config) {
        PackageManager pm = ChooserConfig.getActivity(config).getPackageManager();
        final List<ChooserItem> items = new ArrayList<ChooserItem>();
        String prefdApp=null;
        List<ChooserItem> darkItems = new ArrayList<ChooserItem>();
        List<ChooserItem> lightItems = new ArrayList<ChooserItem>();
        final SharedPreferences prefs = ChooserConfig.getActivity(config).getSharedPreferences("SHARED_PREFERENCES_DEFAULT_APPS"
                , Context.MODE_PRIVATE);
        if (prefs != null) {
            // prefdApp stays null when nothing is saved under prefsKey.
            prefdApp = prefs.getString(ChooserConfig.getPrefsKey(config), null);
        }
        for (Object intentObject : ChooserConfig.getIntents(config)) {
            Intent intent = (Intent) intentObject;
            List<ResolveInfo> resInfo;
            boolean isResInfo = false;
            // A LabeledIntent is queried through a plain Intent copy. Each of its eligible
            // activities becomes a top-group row that carries the LabeledIntent's own label.
            if (intent instanceof LabeledIntent) {
                resInfo = pm.queryIntentActivities(new Intent(intent), 0);
                isResInfo = true;
            }
            else{
                resInfo = pm.queryIntentActivities(intent, 0);
            }
            for (ResolveInfo resolveInfo : resInfo) {
                if (ChooserConfig.getActivity(config).getPackageName().equals(resolveInfo.activityInfo.packageName) || resolveInfo.activityInfo.exported) {
                    // Early exit at the first eligible activity whose package equals the saved
                    // one. The listener gets a row labelled with that package name, holding the
                    // whole intent and no package name, and no dialog, show or dismiss callback
                    // follows.
                    if (prefdApp != null && prefdApp.equals(resolveInfo.activityInfo.packageName)) {
                        ChooserConfig.getListener(config).onItemSelected(new ChooserItem(prefdApp, intent));
                        return null;
                    }

                    if (isResInfo) {
                        LabeledIntent labeledIntent = (LabeledIntent) intent;
                        darkItems.add(new ChooserItem(labeledIntent.loadLabel(pm).toString(), intent, resolveInfo.activityInfo.packageName));
                    } else {
                        String displayName = resolveInfo.loadLabel(pm).toString();

                        if (TextUtils.isEmpty(displayName)) {
                            try {
                                displayName = pm.getApplicationLabel(pm.getApplicationInfo(resolveInfo.activityInfo.packageName, 0)).toString();
                            } catch (Exception e) {
                                FileLogger.logInfo(TAG, e, "Not able to fetch display name");
                                displayName = "";
                            }
                        }

                        // As in showAppChooser, a matching package puts the row in the top group,
                        // and the rest go below the divider.
                        if (PackageUtil.matchesPackage(resolveInfo.activityInfo.packageName, ChooserConfig.getPreferredPackage(config))) {
                            darkItems.add(new ChooserItem(displayName, intent, resolveInfo.activityInfo.packageName));
                        } else {
                            lightItems.add(new ChooserItem(displayName, intent, resolveInfo.activityInfo.packageName));
                        }
                    }

                }
            }
        }
        if(prefdApp != null){//The saved default app was not found, so it is removed from shared pref
            prefs.edit().remove(ChooserConfig.getPrefsKey(config)).apply();
        }
        // Same grouping as showAppChooser: the top group, then a divider only if both groups are
        // non-empty, then the rest.
        items.addAll(darkItems);
        if (!darkItems.isEmpty() && !lightItems.isEmpty()) {
            items.add(new ChooserItem());
        }
        items.addAll(lightItems);

        AlertDialog.Builder builder = new AlertDialog.Builder(ChooserConfig.getActivity(config));
        builder.setTitle(ChooserConfig.getTitle(config));
        // Both buttons read the chosen row through the static selectedIndex set by the list tap
        // listener below. They start disabled, so a tap sets the index before either can be
        // pressed.
        builder.setNegativeButton(ChooserConfig.getNegativeText(config), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The negative button delivers the selection without saving anything.
                ChooserItem item = items.get(getSelectedIndex());
                if(item!=null) {
                    ChooserConfig.getListener(config).onItemSelected(item);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });
        builder.setPositiveButton(ChooserConfig.getPositiveText(config), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){

                ChooserItem item = items.get(getSelectedIndex());
                if (item.intent.getType() != null && item.packageName != null) {
                    prefs.edit().putString(item.intent.getType(), item.packageName).apply();
                }
                ChooserConfig.getListener(config).onItemSelected(item);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Uses the three-argument adapter, so the highlight resource becomes the selected row's
        // background.
        final ChooserAdapter adapter = new ChooserAdapter(items, ChooserConfig.getActivity(config), ChooserConfig.getHighlightIconRes(config));
        // No click listener is given here. The ListView listener set below handles taps, so
        // tapping a row only selects it and the buttons close the dialog.
        builder.setAdapter(adapter, null);
        final AlertDialog dialog = builder.create();

        // Single choice mode makes the list keep one checked position.
        dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
                // Stores the tapped position, then rebinds every row so the highlight moves to it.
                setSelectedIndex(position);
                adapter.notifyDataSetChanged();
                // The first tap enables both buttons, and later taps leave them enabled.
                if(!dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled()){
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
                if(!dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled()) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // selectedIndex is reset to -1 only when a listener is present.
                if(ChooserConfig.getListener(config) != null) {
                    ChooserConfig.getListener(config).onDismiss2();
                    setSelectedIndex(-1);
                }
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if(ChooserConfig.getListener(config) != null) {
                    ChooserConfig.getListener(config).onShow2();
                }
            }
        });

        // The buttons exist once the dialog is shown, so they are disabled after show(). This
        // makes the user tap a row first.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
        return dialog;
    }
}
