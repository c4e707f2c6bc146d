/*
 * Holds int ids of array resources as fixed public constants; the class has no methods.
 */
package unnamed;

/**
 * Array resource ids.
 */
public final class ArrayResources {

    public static final int combined_view_account_colors = 2130903062;

    public static final int common_nicknames;

    public static final int emailAddressTypes = 2130903068;

    public static final int imAddressTypes = 2130903080;

    public static final int imProtocols = 2130903081;

    public static final int organizationTypes = 2130903087;

    public static final int phoneTypes = 2130903089;

    public static final int postalAddressTypes = 2130903090;

    public static final int postpone_prompt_by_days_options = 2130903091;

    public static final int postpone_prompt_by_hours_options = 2130903092;

    public static final int smime_certificate_revocation_state_array = 2130903114;

    static {
        // Set in the static block rather than at its declaration, so this field is not a
        // compile-time constant: callers read it at run time instead of inlining it, and it cannot
        // be a switch case label.
        common_nicknames = 2130903063;
    }
}
