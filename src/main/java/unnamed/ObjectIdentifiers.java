/*
 * Declares a family of object identifiers, each built from ROOT by appending a dotted suffix that
 * its constant name mirrors; for example, ATTR_31_1 is ROOT extended by "31.1". The constants are
 * initialised once when the interface is first used and are shared by all implementers.
 */
package unnamed;

public interface ObjectIdentifiers {

    /**
     * Every constant below depends on this one, so it must stay declared first for static
     * initialisation to see it.
     */
    public static final ObjectIdentifier ROOT = new ObjectIdentifier("1.2.643.2.2");

    public static final ObjectIdentifier ATTR_9 = ROOT.branch("9");

    public static final ObjectIdentifier ATTR_10 = ROOT.branch("10");

    public static final ObjectIdentifier ATTR_21 = ROOT.branch("21");

    public static final ObjectIdentifier ATTR_31_1 = ROOT.branch("31.1");

    public static final ObjectIdentifier ATTR_31_2 = ROOT.branch("31.2");

    public static final ObjectIdentifier ATTR_31_3 = ROOT.branch("31.3");

    public static final ObjectIdentifier ATTR_31_4 = ROOT.branch("31.4");

    public static final ObjectIdentifier ATTR_20 = ROOT.branch("20");

    public static final ObjectIdentifier ATTR_19 = ROOT.branch("19");

    public static final ObjectIdentifier ATTR_4 = ROOT.branch("4");

    public static final ObjectIdentifier ATTR_3 = ROOT.branch("3");

    public static final ObjectIdentifier ATTR_30_1 = ROOT.branch("30.1");

    public static final ObjectIdentifier ATTR_32_2 = ROOT.branch("32.2");

    public static final ObjectIdentifier ATTR_32_3 = ROOT.branch("32.3");

    public static final ObjectIdentifier ATTR_32_4 = ROOT.branch("32.4");

    public static final ObjectIdentifier ATTR_32_5 = ROOT.branch("32.5");

    public static final ObjectIdentifier ATTR_33_1 = ROOT.branch("33.1");

    public static final ObjectIdentifier ATTR_33_2 = ROOT.branch("33.2");

    public static final ObjectIdentifier ATTR_33_3 = ROOT.branch("33.3");

    public static final ObjectIdentifier ATTR_35_1 = ROOT.branch("35.1");

    public static final ObjectIdentifier ATTR_35_2 = ROOT.branch("35.2");

    public static final ObjectIdentifier ATTR_35_3 = ROOT.branch("35.3");

    public static final ObjectIdentifier ATTR_36_0 = ROOT.branch("36.0");

    public static final ObjectIdentifier ATTR_36_1 = ROOT.branch("36.1");

    /**
     * ALT_36_0 and ALT_36_1 branch with the same suffixes as ATTR_36_0 and ATTR_36_1. Whether they
     * compare equal to those constants depends on ObjectIdentifier's equality, not on identity.
     */
    public static final ObjectIdentifier ALT_36_0 = ROOT.branch("36.0");

    public static final ObjectIdentifier ALT_36_1 = ROOT.branch("36.1");

}
