/*
 * Named int identifiers, one constant per name, for preference, authenticator, sync adapter,
 * searchable, provider, sender, widget and related definitions. As static final primitives, these
 * values are copied into each caller at compile time, so a change here only reaches code
 * recompiled against this class.
 */
package unnamed;

public final class PreferenceIds {
  /**
   * Values are listed in ascending order but are not contiguous; 2132148225, for example, is
   * skipped between the first two constants.
   */
  public static final int account_preferences = 2132148224;

  public static final int attachment_auto_download_limit_preferences = 2132148226;

  public static final int battery_saver_preferences = 2132148227;

  public static final int contact_account_preferences = 2132148232;

  public static final int contact_general_preferences = 2132148233;

  public static final int contacts_searchable = 2132148234;

  public static final int device_admin = 2132148236;

  public static final int eas_authenticator = 2132148237;

  public static final int eastest_authenticator = 2132148238;

  public static final int email_preferences = 2132148239;

  public static final int filepaths = 2132148240;

  public static final int general_preferences = 2132148242;

  public static final int mailbox_preferences = 2132148244;

  public static final int native_contacts_authenticator = 2132148245;

  public static final int native_contacts_sync_adapter = 2132148246;

  public static final int network_security_config = 2132148247;

  public static final int notification_preferences = 2132148248;

  public static final int pop_imap_authenticator = 2132148249;

  public static final int providers = 2132148250;

  public static final int providers_product = 2132148251;

  public static final int searchable = 2132148252;

  public static final int senders = 2132148253;

  public static final int senders_product = 2132148254;

  public static final int smime_preferences = 2132148255;

  public static final int syncadapter = 2132148256;

  public static final int syncadapter_pop_imap = 2132148257;

  /**
   * widget_info and widget_info_unread hold different values, so they cannot stand in for each
   * other.
   */
  public static final int widget_info = 2132148258;

  public static final int widget_info_unread = 2132148259;
}
