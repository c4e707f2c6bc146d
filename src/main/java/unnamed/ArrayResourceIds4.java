/*
 * Declares a fixed set of named int constants and nothing else. Each field is static final with a
 * literal value, so the compiler copies the number into every place that uses it, and changing one
 * here means recompiling its callers.
 */
package unnamed;

public final class ArrayResourceIds4
{
    public static final int combined_view_account_colors = 2130903062;
    public static final int common_nicknames = 2130903063;
    public static final int emailAddressTypes = 2130903068;
    public static final int imAddressTypes = 2130903080;
    public static final int imProtocols = 2130903081;
    public static final int organizationTypes = 2130903087;
    public static final int phoneTypes = 2130903089;
    public static final int postalAddressTypes = 2130903090;
    public static final int postpone_prompt_by_days_options = 2130903091;
    public static final int postpone_prompt_by_hours_options = 2130903092;
    public static final int smime_certificate_revocation_state_array = 2130903114;
}
