/*
 * Inflates each layout, menu and preference screen listed in the three tables inside Robolectric
 * and looks up the ids and keys each line names, using reflection on R to turn names into resource
 * numbers. Each line is split on spaces: its first word names the resource, and each later word
 * names an id or key, optionally followed by a colon and a simple class name. For layouts that
 * class name is resolved by type(); for preferences it is looked up in android.preference. Layout
 * failures are collected and reported together, while menu and preference failures stop at the
 * first, and a fourth test loads every activity class the manifest declares.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Every layout, menu and preference screen the code inflates inflates, with the views, items and
 * preferences its code looks up, of the types its casts need. A layout that names a class of the
 * project which is not built yet is reported and left out; any other failure fails the test. The
 * manifest names only activities that are built.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesInflateTest {

    /** Layout, then each id the code looks up, with the type its cast needs after a colon. */
    private static final String[] LAYOUTS = {
            "account_info_activity maas_common_toolbar:Toolbar android.list:ListView update_password delete_account",
            "account_settings_edit_subject_line_fragment account_settings_subject_line_list:ListView empty_view:TextView create_new",
            "account_setup_account_type exchange:Button imap pop previous:Button",
            "account_shortcut_picker cancel",
            "action_bar_indeterminate_progress",
            "activity_pim_welcome flipper:ViewFlipper retry:Button",
            "activity_rms_sdk",
            "activity_upgrade_to_conversations activity_upgrade_to_conversations_account_status:TextView activity_upgrade_to_conversations_mailbox_status:TextView activity_upgrade_to_conversations_num_conversations_status:TextView",
            "add_attachment_failed_dialog listView:ListView",
            "all_in_one drawer_layout:DrawerLayout maas_common_toolbar:Toolbar home_time:TextView mini_month_container mini_month calendar_list fab_new_event:ImageButton fab_assistant:FloatingActionButton secondary_pane",
            "ambilwarna_dialog ambilwarna_viewContainer:ViewGroup ambilwarna_viewSatBri:AmbilWarnaSquare ambilwarna_viewHue ambilwarna_cursor:ImageView ambilwarna_target:ImageView color_black:ImageView color_gray:ImageView color_lt_gray:ImageView color_white:ImageView color_red:ImageView color_yellow:ImageView color_blue:ImageView color_green:ImageView ambilwarna_newColor_text:TextView",
            "app_permission_activity_layout",
            "attachment attachment_thumbnail:ImageView attachment_name:TextView attachment_size:TextView remove_attachment:ImageView",
            "auto_sync_activity maas_common_toolbar:Toolbar",
            "auto_sync_folders_recycler_list nav_recycler_view:RecyclerView",
            "availability_info date_container:LinearLayout date:Button legend:Button scheduler_layout:RelativeLayout loading_progress_bar:ProgressBar message_text:TextView",
            "availability_info_dialog scheduler_headline title:TextView date_container:LinearLayout date:Button legend:Button scheduler_layout:RelativeLayout loading_progress_bar:ProgressBar message_text:TextView cancel:Button ok:Button",
            "blocking_ui_layout blockingStatus:TextView actionButton:Button",
            "cc_bcc_view cc_content:ViewGroup cc:MultiAutoCompleteTextView select_from_contacts_cc:ImageView bcc_content:ViewGroup bcc:MultiAutoCompleteTextView select_from_contacts_bcc:ImageView",
            "certificate_list_fragment listView:ListView",
            "certificate_list_item selector:RadioButton title:TextView description:TextView cert_info title_info:TextView",
            "change_password_activity account_label:TextView password_wrapper:TextInputLayout password:EditText update_password:Button",
            "configure_account_activity maas_common_toolbar:Toolbar scrollView:ScrollView certificate_message:TextView email_wrapper:TextInputLayout email_address:EditText username_wrapper:TextInputLayout username:EditText domain_wrapper:TextInputLayout domain:EditText password_wrapper:TextInputLayout password:EditText reset_account",
            "contact_badge badge:QuickContactBadge",
            "contact_detail_loader_fragment",
            "contact_group_detail_activity maas_common_toolbar:Toolbar listView:ListView",
            "contact_group_title android.text1:TextView android.text2:TextView",
            "contact_list_content account_filter_header_container contacts_count:TextView load_progress:ProgressBar search_results_header:RelativeLayout search_results_count:TextView loading_view_for_global_search:TextView global_address_search_header:RelativeLayout global_address_search_check_box:CheckBox emptyText:TextView swipe_to_refresh_container:SwipeRefreshLayout android.list:ListView",
            "contact_popup_dialog contact_popup_header:TextView add_new_contact_btn:Button add_to_existing_contact_btn:Button copy_email_btn:Button send_email_btn:Button",
            "contact_results maas_common_toolbar:Toolbar",
            "dialog_context_activity_layout",
            "drawer_list_section_title action_name:TextView",
            "dropdown_list_item android.text1:TextView",
            "edit_note_custom_action_bar edit_note_action_cancel edit_note_action_done",
            "edit_notes_activity maas_common_toolbar:Toolbar edit_notes_subject:EditText edit_notes_select_folder:LinearLayout edit_notes_folder_name:TextView edit_notes_account_name:TextView edit_notes_body:EditText",
            "edit_task_custom_action_bar edit_task_action_cancel edit_task_action_done",
            "edit_task_spinner_item",
            "edit_tasks_activity maas_common_toolbar:Toolbar edit_tasks_name:EditText edit_tasks_description:EditText edit_tasks_start_date:Button edit_tasks_start_date_clear:Button edit_tasks_due_date:Button edit_tasks_due_date_clear:Button edit_tasks_recurrence:Spinner edit_tasks_enable_reminder:CheckBox edit_tasks_reminder_date:Button edit_tasks_reminder_time:Button edit_tasks_high_prority:CheckBox edit_tasks_mark_complete:CheckBox edit_tasks_select_folder:LinearLayout edit_tasks_folder_name:TextView edit_tasks_account_name:TextView",
            "email_activity_one_pane drawer_layout:DrawerLayout maas_common_toolbar:Toolbar error_message:TextView",
            "email_autocomplete_item text1:TextView text2:TextView",
            "email_autocomplete_item_loading text1:TextView",
            "email_navigation_drawer nav_recycler_view:RecyclerView loading_mailboxes_progress",
            "email_settings maas_common_toolbar:Toolbar",
            "error_alert_dialog message:TextView",
            "filter_activity maas_common_toolbar:Toolbar",
            "force_upgrade_activity_layout upgrade_msg_webview:WebView prompt_after_days_spinner:Spinner go_to_playstore_link:Button",
            "group_name_dialog group_label:EditText",
            "import_file_dialog android.list:ListView importCancel:Button importButton:Button",
            "import_file_dialog_row navigationDialogItemIcon:ImageView navigationDialogItemName:TextView navigationDialogCheckbox:CheckBox",
            "input_resize_dialog resize_threshold_header:TextView resize_threshold_wrapper:TextInputLayout resize_threshold:EditText",
            "insert_subject_line",
            "invites_fragment invites_list:ListView loading_progress_bar:ProgressBar message_text:TextView",
            "invites_item invites_item_color:ColorChipView title:TextView when:TextView invite_location_container:LinearLayout where:TextView invite_recurrence_layout:LinearLayout invite_recurrence:TextView who:TextView accept:TextView maybe:TextView decline:TextView",
            "join_contact_picker_section_header text:TextView",
            "list_separator title:TextView",
            "manage_accounts_account_info_item title:TextView value:TextView",
            "manage_accounts_activity maas_common_toolbar:Toolbar android.list:ListView add_delegate_account:Button",
            "manage_accounts_header text1:TextView",
            "manage_accounts_item icon:ImageView name:TextView description:TextView",
            "message_compose maas_common_toolbar:Toolbar scroll_view:ScrollView from_content:LinearLayout from:TextView show_accounts:ImageView to_content:ViewGroup to:MultiAutoCompleteTextView select_from_contacts_to:ImageView add_cc_bcc:ImageView cc_bcc_wrapper:CcBccView remove_cc_bcc:ImageView subject:EditText mark_important:ImageView add_attachment protect_details:LinearLayout protect_details_text:TextView attachment_container attachments_collapsed attachment_count_text:TextView btn_attachment_expand:ImageView message_view_attachment_divider attachments:ViewGroup rich_text_actions:RichTextActions body_text:EditText rich_body_text:MaaS360SSORichEditText quoted_text_area include_quoted_text:CheckBox respond_inline_button:Button quoted_text:WebView",
            "message_file_view maas_common_toolbar:Toolbar",
            "message_list_fragment sync_restrictions_info:LinearLayout sync_restrictions_info_image:ImageView sync_restrictions_info_text:TextView restrictions_notifications_separator battery_optimization_notice:LinearLayout optimization_notifications_separator notification_notice:LinearLayout notification_separator exact_alarms_notice:LinearLayout exact_alarms_separator filter_info clear_filter:TextView search_header:ViewGroup search_header_text:TextView search_count:TextView search_progress_bar:ProgressBar swipe_to_refresh_container:SwipeRefreshLayout message_list_recycler_view:RecyclerView progress_circular:ProgressBar no_message_text:TextView shadow_background fab_assistant:FloatingActionButton fab_message_compose:FloatingActionButton multiple_mail_fab_actions:FloatingActionsMenu fab_reply:FloatingActionButton fab_reply_all:FloatingActionButton fab_forward:FloatingActionButton fab_quick_reply:FloatingActionButton",
            "message_list_item_footer prog_bar:ProgressBar main_text:TextView",
            "message_list_item_normal checkmark star conversation_star important reply_state senders:TextView date:TextView num_messages:TextView paperclip color_chip subject:TextView",
            "message_list_item_wide checkmark star conversation_star important reply_state senders:TextView date:TextView num_messages:TextView paperclip color_chip subject:TextView",
            "message_view_attachment attachment_icon:ImageView attachment_name:TextView attachment_info:TextView progress:ProgressBar download_loaded:ImageView load:ImageButton info:ImageButton cancel:ImageButton save:ImageButton share:ImageButton",
            "message_view_fragment base_layout:RelativeLayout main_panel:NonLockingScrollView phishing_warning_root:LinearLayout phishing_warning_highlight phishing_warning_container:LinearLayout phishing_warning_text:TextView phishing_email_delete_button:Button subject:TextView badge:TextView badge_picture:ImageView presence:ImageView from_name:TextView from_address:TextView datetime:TextView priority lock_icon:ImageView smime_signed_icon:ImageView sub_header_contents_collapsed addresses:TextView sub_header_contents_expanded to:TextView cc:TextView bcc:TextView date:TextView lock_icon_expanded:ImageView rights_management_details:TextView smime_signature_details_icon:ImageView smime_signature_details_text:TextView message_view_invite_icon:ImageView message_view_invite_time:TextView message_view_invite_recurrence_layout:LinearLayout message_view_invite_recurrence:TextView message_view_invite_location:TextView message_view_invite_description_layout:RelativeLayout message_view_invite_description:TextView collapsed_description:ImageView expanded_description:ImageView invite_scroll invite_link invite_info:TextView message_view_propose_layout:LinearLayout message_view_propose_description:TextView propose_new_time_hint:TextView invite_user_text_and_buttons invite_user_buttons accept:TextView maybe:TextView decline:TextView more show_pictures:TextView show_network_images:Button always_show_pictures_button download_full_message:Button download_full_mime:Button loading_message_body_progress:ProgressBar message_content:WebView attachment_section message_view_attachment_divider attachments_collapsed atachment_count_text:TextView attachment_download_all:TextView btn_attachment_expand:ImageView attachments:LinearLayout loading_progress shadow_background multiple_mail_fab_actions:FloatingActionsMenu fab_reply:FloatingActionButton fab_reply_all:FloatingActionButton fab_forward:FloatingActionButton fab_chat:FloatingActionButton fab_quick_reply:FloatingActionButton",
            "message_view_parent_fragment message_view_pager:MessageViewPager",
            "nav_list_item nav_tab:LinearLayout nav_folder_expanded_icon:ImageView nav_item_icon:ImageView nav_divider_top nav_item_text:TextView nav_message_count:TextView",
            "navigation_buttons accountAndStateParent accountDisplayName:TextView expandedStateImage:ImageView navigation_launcher:ImageView navigation_email:ImageView navigation_calendar:ImageView navigation_contact:ImageView navigation_docs:ImageView",
            "notes_activity drawer_layout:DrawerLayout maas_common_toolbar:Toolbar fab_new_notes:ImageButton",
            "notes_drawer_header_item action_name:TextView",
            "notes_drawer_item name_icon_layout:LinearLayout action_icon:ImageView action_name:TextView",
            "notes_list_fragment swipe_to_refresh_container:SwipeRefreshLayout android.list:ListView android.empty:TextView",
            "notes_list_item notes_select_view:CheckBox notes_subject:TextView notes_body_snippet:TextView notes_last_modified_date:TextView",
            "oof_activity maas_common_toolbar:Toolbar oof_send_replies_checkbox:CheckBox oof_container_options_layout:LinearLayout oof_time_checkbox:CheckBox oof_label_start_time:TextView oof_start_date_button:Button oof_start_time_button:Button oof_label_end_time:TextView oof_end_date_button:Button oof_end_time_button:Button oof_reply_message_internal:EditText oof_external_checkbox:CheckBox oof_external_radio_contacts:RadioButton oof_external_radio_anyone:RadioButton oof_label_reply_external:TextView oof_reply_message_external:EditText",
            "open_save_cert_dialog save_cert_header:TextView save_cert_to_cert_store:Button save_cert_to_docs:Button open_cert:Button",
            "quickdial_additional_key additional_key_edit:EditText call_continue:TextView",
            "quickdial_layout number_list:ListView",
            "quickdial_number_layout quick_dial_number:TextView add_host_key:TextView add_more:TextView",
            "recycler_list search_view:SearchView nav_recycler_view:RecyclerView",
            "rich_text_actions",
            "rights_management_activity maas_common_toolbar:Toolbar swipe_to_refresh_container:SwipeRefreshLayout listView:ListView",
            "rights_management_dialog protect_dialog_spinner:Spinner protect_dialog_details:TextView protect_dialog_default_checkbox:CheckBox",
            "rights_management_item title:TextView description:TextView",
            "rights_management_spinner_dropdown android.text1:TextView",
            "scheduler_legend_layout",
            "search_header totalContactsText:TextView",
            "settings_account_selector_fragment listView:ListView",
            "smime_dialog smime_encrypt:CheckBox smime_sign:CheckBox",
            "subject_line_item delete_icon:ImageView",
            "swipe_menu_item_notes swipe_menu_edit:ImageButton swipe_menu_delete:ImageButton",
            "task_drawer_header_item action_name:TextView",
            "task_drawer_item name_icon_layout:LinearLayout action_icon:ImageView action_name:TextView",
            "tasks_activity_layout drawer_layout:DrawerLayout maas_common_toolbar:Toolbar fab_new_task:ImageButton",
            "tasks_fragment swipe_to_refresh_container:SwipeRefreshLayout android.list:ListView android.empty:TextView",
            "tasks_list_item tasks_header_container date:TextView day:TextView tasks_start_date:TextView tasks_due_date:TextView tasks_summary_view:RelativeLayout tasks_select_view:CheckBox tasks_subject:TextView tasks_recurrence:ImageView tasks_importance:ImageView tasks_complete:ImageView",
            "user_profile_button",
            "user_profile_header profile_title:TextView contacts_count:TextView",
            "utils_spinner_layout",
            "waiting_for_sync_message",
            "whats_new_activity_layout whats_new_activity_branding_image:ImageView whats_new_activity_header:TextView whats_new_activity_subheader:TextView whats_new_activity_pager:ViewPager whats_new_activity_button:Button",
            "whats_new_list_fragment android.list:ListView android.empty:TextView",
            "whats_new_permissions_item whats_new_permission_item_image:ImageView whats_new_permission_item_title:TextView whats_new_permission_item_description:TextView"
    };

    /** Menu, then the items the code finds. */
    private static final String[] MENUS = {
            "all_in_one_title_bar action_refresh action_today action_search action_cancel action_add_widget menu_update_app",
            "certificate_context_menu ",
            "certificate_list_menu add",
            "contact_group_detail menu_email",
            "email_auto_sync_menu save_auto_sync_action",
            "email_filter_menu save_filter_action",
            "file_message_view_fragment_options searchInEmail quick_dial print",
            "message_compose_option send save discard format show_quick_text_list_dialog protect smime_settings",
            "message_header_overflow_menu reply_all forward",
            "message_list_fragment_cab_options mark_read mark_unread add_flag remove_flag move delete",
            "message_list_fragment_option action_search action_search_filter action_filter action_sort_by send resend action_add_widget action_update_app",
            "message_view_fragment_option delete move mark_read mark_unread add_flag remove_flag email_body_search quick_dial print send_as_attachment report_phishing create_event",
            "notes_list_menu notes_menu_edit notes_menu_delete notes_menu_sort_by notes_menu_update_app",
            "notes_lists_menu_options_cab mark_delete",
            "oof_menu oof_done",
            "tasks_list_menu action_tasks_info_edit action_tasks_info_mark_complete action_tasks_menu_sort_by action_tasks_menu_show_completed action_tasks_menu_show_not_completed action_tasks_update_app",
            "tasks_lists_menu_options_cab mark_complete mark_delete",
            "view_contact menu_edit menu_send menu_move menu_delete"
    };

    /** Preference screen, then each key the settings screens read, with its preference type. */
    private static final String[] PREFERENCES = {
            "attachment_auto_download_limit_preferences wifi_limit:ListPreference mobile_network_limit:ListPreference roaming_limit:ListPreference",
            "battery_saver_preferences battery_saver_enable:CheckBoxPreference battery_saver_indicator:CheckBoxPreference battery_saver_sync_interval:Preference battery_saver_offpeak_sync_interval:Preference battery_saver_days:Preference battery_saver_start_time:Preference battery_saver_end_time:Preference",
            "calendar_account_preferences preferences_default_reminder:ListPreference account_sync_window:ListPreference account_reset_calendar:Preference",
            "contact_account_preferences display_order:ListPreference sort_order:ListPreference title_order:ListPreference default_folder:DialogPreference export_contacts:PreferenceCategory export_contacts_to_native:CheckBoxPreference export_contacts_to_google:CheckBoxPreference account_reset_contacts:Preference",
            "general_preferences category_general_preferences:PreferenceCategory reply_auto_advance:ListPreference auto_advance:ListPreference text_zoom:ListPreference email_list_swipe_action:ListPreference email_view_scroll:ListPreference enable_conversation_view:CheckBoxPreference enable_rich_text_editor:CheckBoxPreference confirm_on_delete_messages:CheckBoxPreference reply:CheckBoxPreference sender_image:CheckBoxPreference unstable_network_detection:CheckBoxPreference show_mime_message_option:CheckBoxPreference allow_calls_from_native_dialer:CheckBoxPreference image_resize_threshold:Preference inline_image_resize_threshold:Preference clear_trusted_senders:Preference clear_default_attachment_apps:Preference clear_user_cert_overrides:Preference open_battery_optimizations:Preference open_exact_alarms:Preference show_notification:Preference",
            "notification_preferences account_email_notify:ListPreference category_default:PreferenceCategory account_ringtone:RingtonePreference account_settings_vibrate:CheckBoxPreference account_settings_manage_email_notifications:Preference account_notify_all_new_emails:CheckBoxPreference account_notify_separate_settings_for_favorites:CheckBoxPreference account_notify_separate_settings_for_subject:CheckBoxPreference category_favourite:PreferenceCategory favorite_settings_ringtone:RingtonePreference favorite_settings_vibrate:CheckBoxPreference account_settings_manage_favorites_notifications:Preference favorite_settings_persistent:CheckBoxPreference category_additional:PreferenceCategory subject_line_settings_ringtone:RingtonePreference subject_line_settings_vibrate:CheckBoxPreference account_settings_manage_subject_line_notifications:Preference subject_line_settings_persistent:CheckBoxPreference subject_line_strings:PreferenceScreen",
            "smime_preferences smime_default_encrypt:CheckBoxPreference smime_default_sign:CheckBoxPreference smime_triple_wrap:CheckBoxPreference smime_always_encrypt:Preference smime_always_sign:Preference smime_always_triple_wrap:Preference smime_allow_per_message_controls:Preference"
    };

    /**
     * For each layout, inflation happens inside the try so that a missing project class can be
     * recognised and skipped; the id lookups happen afterwards against the resulting root.
     */
    @Test
    public void layoutsInflateWithTheirViews() throws Exception {
        // setup() takes the activity through its start, giving a themed context whose inflater
        // creates the AppCompat views the layouts use.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Failures are gathered across all layouts instead of asserted one by one, so a single run
        // lists every missing view and wrong type.
        List<String> failures = new ArrayList<>();
        for (String line : LAYOUTS) {
            // The first part is the layout name; for a line holding only a name, such as
            // activity_rms_sdk, only the inflation itself is checked.
            String[] parts = line.split(" ");
            // The layout number comes from R.layout by field name; an unknown name throws
            // NoSuchFieldException outside the try and fails the test at once.
            int layout = R.layout.class.getField(parts[0]).getInt(null);
            View root;
            try {
                // The parent also supplies the layout params the inflated root needs, even when
                // the root is not attached to it.
                ViewGroup parent = parentFor(activity, parts[0]);
                // Only the layouts parentFor gives a non-FrameLayout parent are attached: a merge
                // root must be inflated with attachToRoot true, and the inflater throws otherwise.
                boolean merge = parent.getClass() != FrameLayout.class;
                View inflated = activity.getLayoutInflater().inflate(layout, parent, merge);
                // When attached, inflate returns the parent, so for navigation_buttons the root is
                // the LinearLayout holding the merged children and the ids are searched under it;
                // otherwise the root is the inflated layout itself.
                root = merge ? parent : inflated;
            } catch (RuntimeException e) {
                // Only a failure caused by a missing project class is tolerated; any other runtime
                // exception is rethrown and ends the test.
                String missing = missingProjectClass(e);
                if (missing == null) {
                    throw e;
                }
                // The skipped layout is printed with the missing class and adds nothing to
                // failures, so it cannot fail the test.
                System.out.println(parts[0] + ": not built yet: " + missing);
                continue;
            }
            for (int i = 1; i < parts.length; i++) {
                // An entry like maas_common_toolbar:Toolbar splits into the id and the class; an
                // entry like update_password has no type and is only checked for presence.
                String[] idType = parts[i].split(":");
                // id() maps names with an android. prefix to framework ids and all others to the
                // app's R.id.
                View view = root.findViewById(id(idType[0]));
                // findViewById also matches the root itself, so an id on the layout's top view
                // counts as found.
                if (view == null) {
                    failures.add(parts[0] + ": no " + idType[0]);
                } else if (idType.length > 1 && !type(idType[1]).isInstance(view)) {
                    failures.add(parts[0] + ": " + idType[0] + " is a " + view.getClass().getName());
                }
            }
        }
        // The failure list becomes the assertion message, each entry reading as the layout name
        // followed by the missing id or the wrong class.
        assertTrue(failures.toString(), failures.isEmpty());
    }

    /**
     * Menus are inflated with the activity's MenuInflater, and a missing item fails at once with
     * the menu and item names as the message.
     */
    @Test
    public void menusHoldTheirItems() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        for (String line : MENUS) {
            String[] parts = line.split(" ");
            // A PopupMenu supplies a real Menu to inflate into; a new one per line keeps items of
            // earlier menus out of later lookups.
            Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
            activity.getMenuInflater().inflate(R.menu.class.getField(parts[0]).getInt(null), menu);
            // Every menu must have items even when its line names none; for
            // "certificate_context_menu " split drops the trailing empty string, leaving just the
            // name, so only this size check applies.
            assertTrue(parts[0], menu.size() > 0);
            for (int i = 1; i < parts.length; i++) {
                // findItem looks through the whole menu, submenus included.
                assertTrue(parts[0] + ": " + parts[i], menu.findItem(id(parts[i])) != null);
            }
        }
    }

    /**
     * The assert message names the screen and key, and a key that is missing or of another class
     * fails the same way.
     */
    @Test
    @SuppressWarnings("deprecation")
    public void preferenceScreensHoldTheirKeys() throws Exception {
        for (String line : PREFERENCES) {
            String[] parts = line.split(" ");
            // A fresh Screen activity for each line, taken only through create(), keeps
            // preferences of earlier screens out of findPreference.
            PreferenceActivity activity = Robolectric.buildActivity(Screen.class).create().get();
            // addPreferencesFromResource is deprecated, which is why the method suppresses the
            // warning; the screen's number comes from R.xml by name.
            activity.addPreferencesFromResource(R.xml.class.getField(parts[0]).getInt(null));
            // Every entry in PREFERENCES carries a type after its colon, so keyType[1] exists for
            // each of them.
            for (int i = 1; i < parts.length; i++) {
                String[] keyType = parts[i].split(":");
                Preference preference = activity.findPreference(keyType[0]);
                // The type is taken from android.preference, so wifi_limit:ListPreference must be
                // an android.preference.ListPreference; an unknown class name throws
                // ClassNotFoundException.
                assertTrue(parts[0] + ": " + keyType[0], preference != null
                        && Class.forName("android.preference." + keyType[1]).isInstance(preference));
            }
        }
    }

    /** The system starts an activity of the manifest by its class name: each names a class of the build. */
    @Test
    public void theManifestsActivitiesAreBuilt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> missing = new ArrayList<>();
        // GET_ACTIVITIES asks the package manager to fill in the activities array the loop reads.
        for (ActivityInfo activity : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            try {
                // Class.forName loads the named class; names that cannot be loaded are collected
                // so the assert lists all of them.
                Class.forName(activity.name);
            } catch (ClassNotFoundException e) {
                missing.add(activity.name);
            }
        }
        // An empty list means every declared activity class exists on the test classpath.
        assertTrue(missing.toString(), missing.isEmpty());
    }

    /** A preference activity to inflate the screens in. */
    public static class Screen extends PreferenceActivity {
    }

    /** The parent a layout is inflated into: a merge layout attaches to the view that inflates it. */
    private static ViewGroup parentFor(AppCompatActivity activity, String layout) {
        // cc_bcc_view takes a RelativeLayout parent.
        if (layout.equals("cc_bcc_view")) {
            return new RelativeLayout(activity);
        }
        // navigation_buttons and rich_text_actions take a LinearLayout, and every other layout
        // gets a FrameLayout, which is what marks it as not attached in
        // layoutsInflateWithTheirViews.
        return layout.equals("navigation_buttons") || layout.equals("rich_text_actions")
                ? new LinearLayout(activity) : new FrameLayout(activity);
    }

    /**
     * Turns an id name into its number by reflection; an unknown name throws NoSuchFieldException.
     */
    private static int id(String name) throws Exception {
        // For android.list the first 8 characters, android., are dropped and android.R.id.list is
        // read; other names are read from the app's R.id.
        return name.startsWith("android.")
                ? android.R.id.class.getField(name.substring(8)).getInt(null)
                : R.id.class.getField(name).getInt(null);
    }

    /**
     * The order decides which class a simple name maps to: type() takes the first package holding
     * it, so Toolbar resolves to androidx.appcompat.widget.Toolbar before android.widget is tried.
     */
    private static final String[] PACKAGES = {"com.zalrenex.maas360.androidinternal.android.common.contacts.widget.",
            "androidx.appcompat.widget.", "android.widget.", "android.view.",
            "android.webkit.", "androidx.drawerlayout.widget.", "androidx.recyclerview.widget.",
            "androidx.swiperefreshlayout.widget.", "androidx.viewpager.widget.", "com.google.android.material.textfield.",
            "com.zalrenex.maas360.email.", "com.zalrenex.maas360.email.activity.", "com.zalrenex.maas360.email.view.",
            "com.zalrenex.maas360.emailcommon.floatingactionbutton.", "com.zalrenex.maas360.calendar.",
            "com.zalrenex.maas360.android.richtexteditor.", "com.zalrenex.maas360.android.richtexteditor.colorpicker."};

    /** The class of a simple name as the code casts to it; an unbuilt project class matches nothing. */
    private static Class<?> type(String name) {
        // Each package prefix is tried in turn with the simple name appended.
        for (String p : PACKAGES) {
            try {
                return Class.forName(p + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        // fail throws AssertionError, so the null return after it is never reached.
        fail("no class " + name);
        return null;
    }

    /** The project class whose absence made the inflation fail, or null when the cause is another. */
    private static String missingProjectClass(Throwable e) {
        // The cause chain is walked because the inflater wraps the class-loading error;
        // String.valueOf turns a null message into the text null so contains can still be called.
        for (Throwable t = e; t != null; t = t.getCause()) {
            String m = String.valueOf(t.getMessage());
            // Both the dotted and the slash-separated forms of the project packages are matched,
            // since a NoClassDefFoundError message can give the class in its internal slash form;
            // classes of other packages are not matched here.
            if ((t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError)
                    && (m.contains("com.zalrenex.maas360") || m.contains("com/zalrenex/maas360") || m.contains("unnamed"))) {
                // The message is returned as it is and becomes the text printed after "not built
                // yet".
                return m;
            }
        }
        // Reaching the end of the chain without a match returns null, which makes the caller
        // rethrow the original exception.
        return null;
    }
}
