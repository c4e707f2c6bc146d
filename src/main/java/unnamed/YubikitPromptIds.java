/*
 * Fixed int identifiers for a prompt's cancel button, NFC-enable button, help text view and title.
 */
package unnamed;

public final class YubikitPromptIds {
  public static final int yubikit_prompt_cancel_btn = 2131363522;

  public static final int yubikit_prompt_enable_nfc_btn = 2131363523;

  public static final int yubikit_prompt_help_text_view = 2131363524;

  public static final int yubikit_prompt_title = 2131363525;
}
