/*
 * Declares object identifiers under the 1.2.840.113549 prefix as shared constants, most derived
 * from a few roots with branch and the rest written as full dotted strings. As interface fields
 * they are implicitly public, static and final and are created in textual order when the interface
 * is first initialized. A field may therefore branch only from one declared above it, and a class
 * implementing the interface can use them unqualified.
 */
package unnamed;

public interface PkcsOids
{

    /**
     * Root of pkcs1Arc1 to pkcs1Arc14, each of which calls branch on this object with its own arc
     * number as text.
     */
    public static final ObjectIdentifier pkcs1 = new ObjectIdentifier("1.2.840.113549.1.1");
    public static final ObjectIdentifier pkcs1Arc1 = pkcs1.branch("1");
    public static final ObjectIdentifier pkcs1Arc2 = pkcs1.branch("2");
    public static final ObjectIdentifier pkcs1Arc3 = pkcs1.branch("3");
    public static final ObjectIdentifier pkcs1Arc4 = pkcs1.branch("4");
    public static final ObjectIdentifier pkcs1Arc5 = pkcs1.branch("5");
    public static final ObjectIdentifier pkcs1Arc6 = pkcs1.branch("6");
    public static final ObjectIdentifier pkcs1Arc7 = pkcs1.branch("7");
    public static final ObjectIdentifier pkcs1Arc8 = pkcs1.branch("8");
    public static final ObjectIdentifier pkcs1Arc9 = pkcs1.branch("9");
    public static final ObjectIdentifier pkcs1Arc10 = pkcs1.branch("10");
    public static final ObjectIdentifier pkcs1Arc11 = pkcs1.branch("11");
    public static final ObjectIdentifier pkcs1Arc12 = pkcs1.branch("12");
    public static final ObjectIdentifier pkcs1Arc13 = pkcs1.branch("13");
    public static final ObjectIdentifier pkcs1Arc14 = pkcs1.branch("14");
    /**
     * This root has a single child here, pkcs3Arc1.
     */
    public static final ObjectIdentifier pkcs3 = new ObjectIdentifier("1.2.840.113549.1.3");
    public static final ObjectIdentifier pkcs3Arc1 = pkcs3.branch("1");
    /**
     * The pkcs5 children are declared out of numeric order (4 before 3, 13 before 12); none
     * branches from another, so their order has no effect.
     */
    public static final ObjectIdentifier pkcs5 = new ObjectIdentifier("1.2.840.113549.1.5");
    public static final ObjectIdentifier pkcs5Arc1 = pkcs5.branch("1");
    public static final ObjectIdentifier pkcs5Arc4 = pkcs5.branch("4");
    public static final ObjectIdentifier pkcs5Arc3 = pkcs5.branch("3");
    public static final ObjectIdentifier pkcs5Arc6 = pkcs5.branch("6");
    public static final ObjectIdentifier pkcs5Arc10 = pkcs5.branch("10");
    public static final ObjectIdentifier pkcs5Arc11 = pkcs5.branch("11");
    public static final ObjectIdentifier pkcs5Arc13 = pkcs5.branch("13");
    public static final ObjectIdentifier pkcs5Arc12 = pkcs5.branch("12");
    /**
     * Written as the prefix plus 3, not under the .1 arc the pkcs roots share; its children branch
     * from it as usual.
     */
    public static final ObjectIdentifier encryptionAlgorithms = new ObjectIdentifier("1.2.840.113549.3");
    public static final ObjectIdentifier encryptionAlgorithmsArc7 = encryptionAlgorithms.branch("7");
    public static final ObjectIdentifier encryptionAlgorithmsArc2 = encryptionAlgorithms.branch("2");
    public static final ObjectIdentifier encryptionAlgorithmsArc4 = encryptionAlgorithms.branch("4");
    /**
     * Same pattern with the prefix plus 2; its children skip 3 and 6.
     */
    public static final ObjectIdentifier digestAlgorithms = new ObjectIdentifier("1.2.840.113549.2");
    public static final ObjectIdentifier digestAlgorithmsArc2 = digestAlgorithms.branch("2");
    public static final ObjectIdentifier digestAlgorithmsArc4 = digestAlgorithms.branch("4");
    public static final ObjectIdentifier digestAlgorithmsArc5 = digestAlgorithms.branch("5");
    public static final ObjectIdentifier digestAlgorithmsArc7 = digestAlgorithms.branch("7");
    public static final ObjectIdentifier digestAlgorithmsArc8 = digestAlgorithms.branch("8");
    public static final ObjectIdentifier digestAlgorithmsArc9 = digestAlgorithms.branch("9");
    public static final ObjectIdentifier digestAlgorithmsArc10 = digestAlgorithms.branch("10");
    public static final ObjectIdentifier digestAlgorithmsArc11 = digestAlgorithms.branch("11");
    /**
     * Unlike most groups, the pkcs7 children are built from full dotted strings rather than
     * pkcs7.branch, so changing this string alone would not move them.
     */
    public static final ObjectIdentifier pkcs7 = new ObjectIdentifier("1.2.840.113549.1.7");
    public static final ObjectIdentifier pkcs7Arc1 = new ObjectIdentifier("1.2.840.113549.1.7.1");
    public static final ObjectIdentifier pkcs7Arc2 = new ObjectIdentifier("1.2.840.113549.1.7.2");
    public static final ObjectIdentifier pkcs7Arc3 = new ObjectIdentifier("1.2.840.113549.1.7.3");
    public static final ObjectIdentifier pkcs7Arc4 = new ObjectIdentifier("1.2.840.113549.1.7.4");
    public static final ObjectIdentifier pkcs7Arc5 = new ObjectIdentifier("1.2.840.113549.1.7.5");
    public static final ObjectIdentifier pkcs7Arc6 = new ObjectIdentifier("1.2.840.113549.1.7.6");
    /**
     * Parent of most pkcs9Arc fields; several nested ones below branch from a child of it instead.
     */
    public static final ObjectIdentifier pkcs9 = new ObjectIdentifier("1.2.840.113549.1.9");
    public static final ObjectIdentifier pkcs9Arc1 = pkcs9.branch("1");
    public static final ObjectIdentifier pkcs9Arc2 = pkcs9.branch("2");
    public static final ObjectIdentifier pkcs9Arc3 = pkcs9.branch("3");
    public static final ObjectIdentifier pkcs9Arc4 = pkcs9.branch("4");
    public static final ObjectIdentifier pkcs9Arc5 = pkcs9.branch("5");
    public static final ObjectIdentifier pkcs9Arc6 = pkcs9.branch("6");
    public static final ObjectIdentifier pkcs9Arc7 = pkcs9.branch("7");
    public static final ObjectIdentifier pkcs9Arc8 = pkcs9.branch("8");
    public static final ObjectIdentifier pkcs9Arc9 = pkcs9.branch("9");
    public static final ObjectIdentifier pkcs9Arc13 = pkcs9.branch("13");
    public static final ObjectIdentifier pkcs9Arc14 = pkcs9.branch("14");
    public static final ObjectIdentifier pkcs9Arc15 = pkcs9.branch("15");
    public static final ObjectIdentifier pkcs9Arc16 = pkcs9.branch("16");
    public static final ObjectIdentifier pkcs9Arc20 = pkcs9.branch("20");
    public static final ObjectIdentifier pkcs9Arc21 = pkcs9.branch("21");
    /**
     * Branches from pkcs9 with the two-arc text "22.1", while pkcs9Arc22Arc1 uses the same arc
     * numbers in two steps through pkcs9Arc22; whether the two compare equal depends on
     * ObjectIdentifier.
     */
    public static final ObjectIdentifier pkcs9Arc22Dot1 = pkcs9.branch("22.1");
    /**
     * Must stay above pkcs9Arc22Arc1 and pkcs9Arc22Arc2, which branch from it; declared below
     * them, they would call branch on null during initialization.
     */
    public static final ObjectIdentifier pkcs9Arc22 = pkcs9.branch("22");
    public static final ObjectIdentifier pkcs9Arc22Arc1 = pkcs9Arc22.branch("1");
    public static final ObjectIdentifier pkcs9Arc22Arc2 = pkcs9Arc22.branch("2");
    public static final ObjectIdentifier pkcs9Arc23 = pkcs9.branch("23");
    public static final ObjectIdentifier pkcs9Arc23Arc1 = pkcs9Arc23.branch("1");
    /**
     * These three branch from pkcs9 with two-arc text such as "15.1" rather than from pkcs9Arc15,
     * so they do not depend on pkcs9Arc15's position.
     */
    public static final ObjectIdentifier pkcs9Arc15Arc1 = pkcs9.branch("15.1");
    public static final ObjectIdentifier pkcs9Arc15Arc2 = pkcs9.branch("15.2");
    public static final ObjectIdentifier pkcs9Arc15Arc3 = pkcs9.branch("15.3");
    /**
     * Built from a full string that equals pkcs9's text followed by .16.1, so it is independent of
     * pkcs9Arc16; the smimeArc6 and smimeArc2 roots and the smimeArc5 and smimeArc3 leaves below
     * follow the same pattern.
     */
    public static final ObjectIdentifier smimeArc1 = new ObjectIdentifier("1.2.840.113549.1.9.16.1");
    public static final ObjectIdentifier smimeArc1Arc2 = smimeArc1.branch("2");
    public static final ObjectIdentifier smimeArc1Arc4 = smimeArc1.branch("4");
    public static final ObjectIdentifier smimeArc1Arc9 = smimeArc1.branch("9");
    public static final ObjectIdentifier smimeArc1Arc23 = smimeArc1.branch("23");
    public static final ObjectIdentifier smimeArc1Arc31 = smimeArc1.branch("31");
    /**
     * Shares the leading arcs 16.3 with smimeArc3Arc6 and smimeArc3Arc7 but reaches them through
     * pkcs9Arc16, which must stay above it; pkcs9Arc16Arc3Arc9 depends on this field in turn.
     */
    public static final ObjectIdentifier pkcs9Arc16Arc3 = pkcs9Arc16.branch("3");
    public static final ObjectIdentifier pkcs9Arc16Arc3Arc9 = pkcs9Arc16Arc3.branch("9");
    public static final ObjectIdentifier smimeArc6 = new ObjectIdentifier("1.2.840.113549.1.9.16.6");
    public static final ObjectIdentifier smimeArc6Arc1 = smimeArc6.branch("1");
    public static final ObjectIdentifier smimeArc6Arc2 = smimeArc6.branch("2");
    public static final ObjectIdentifier smimeArc6Arc3 = smimeArc6.branch("3");
    public static final ObjectIdentifier smimeArc6Arc4 = smimeArc6.branch("4");
    public static final ObjectIdentifier smimeArc6Arc5 = smimeArc6.branch("5");
    public static final ObjectIdentifier smimeArc6Arc6 = smimeArc6.branch("6");
    public static final ObjectIdentifier smimeArc2 = new ObjectIdentifier("1.2.840.113549.1.9.16.2");
    public static final ObjectIdentifier smimeArc2Arc1 = smimeArc2.branch("1");
    public static final ObjectIdentifier smimeArc2Arc4 = smimeArc2.branch("4");
    public static final ObjectIdentifier smimeArc2Arc5 = smimeArc2.branch("5");
    public static final ObjectIdentifier smimeArc2Arc10 = smimeArc2.branch("10");
    public static final ObjectIdentifier smimeArc2Arc11 = smimeArc2.branch("11");
    public static final ObjectIdentifier smimeArc2Arc12 = smimeArc2.branch("12");
    public static final ObjectIdentifier smimeArc2Arc47 = smimeArc2.branch("47");
    /**
     * The smimeArc2 children are declared out of numeric order, with 47 and 7 among the rest; none
     * depends on another, so order is free.
     */
    public static final ObjectIdentifier smimeArc2Arc7 = smimeArc2.branch("7");
    public static final ObjectIdentifier smimeArc2Arc14 = smimeArc2.branch("14");
    public static final ObjectIdentifier smimeArc2Arc15 = smimeArc2.branch("15");
    public static final ObjectIdentifier smimeArc2Arc16 = smimeArc2.branch("16");
    public static final ObjectIdentifier smimeArc2Arc17 = smimeArc2.branch("17");
    public static final ObjectIdentifier smimeArc2Arc18 = smimeArc2.branch("18");
    public static final ObjectIdentifier smimeArc2Arc19 = smimeArc2.branch("19");
    public static final ObjectIdentifier smimeArc2Arc20 = smimeArc2.branch("20");
    public static final ObjectIdentifier smimeArc2Arc21 = smimeArc2.branch("21");
    public static final ObjectIdentifier smimeArc2Arc22 = smimeArc2.branch("22");
    public static final ObjectIdentifier smimeArc2Arc23 = smimeArc2.branch("23");
    public static final ObjectIdentifier smimeArc2Arc24 = smimeArc2.branch("24");
    public static final ObjectIdentifier smimeArc2Arc25 = smimeArc2.branch("25");
    public static final ObjectIdentifier smimeArc2Arc26 = smimeArc2.branch("26");
    public static final ObjectIdentifier smimeArc2Arc27 = smimeArc2.branch("27");
    /**
     * Each Alias field holds the very same object as the field it names, so == between them is
     * true.
     */
    public static final ObjectIdentifier smimeArc2Arc15Alias = smimeArc2Arc15;
    public static final ObjectIdentifier smimeArc2Arc16Alias = smimeArc2Arc16;
    public static final ObjectIdentifier smimeArc2Arc17Alias = smimeArc2Arc17;
    public static final ObjectIdentifier smimeArc2Arc19Alias = smimeArc2Arc19;
    /**
     * Leaves written as full strings under .16.5, with no shared parent field.
     */
    public static final ObjectIdentifier smimeArc5Arc1 = new ObjectIdentifier("1.2.840.113549.1.9.16.5.1");
    public static final ObjectIdentifier smimeArc5Arc2 = new ObjectIdentifier("1.2.840.113549.1.9.16.5.2");
    public static final ObjectIdentifier pkcs12 = new ObjectIdentifier("1.2.840.113549.1.12");
    /**
     * Branches from pkcs12 with the two-arc text "10.1" and is itself the parent of the six fields
     * that follow.
     */
    public static final ObjectIdentifier pkcs12Arc10Dot1 = pkcs12.branch("10.1");
    public static final ObjectIdentifier pkcs12Arc10Dot1Arc1 = pkcs12Arc10Dot1.branch("1");
    public static final ObjectIdentifier pkcs12Arc10Dot1Arc2 = pkcs12Arc10Dot1.branch("2");
    public static final ObjectIdentifier pkcs12Arc10Dot1Arc3 = pkcs12Arc10Dot1.branch("3");
    public static final ObjectIdentifier pkcs12Arc10Dot1Arc4 = pkcs12Arc10Dot1.branch("4");
    public static final ObjectIdentifier pkcs12Arc10Dot1Arc5 = pkcs12Arc10Dot1.branch("5");
    public static final ObjectIdentifier pkcs12Arc10Dot1Arc6 = pkcs12Arc10Dot1.branch("6");
    /**
     * Parent of pkcs12Arc1Arc1 to pkcs12Arc1Arc6 and of the alias two lines down.
     */
    public static final ObjectIdentifier pkcs12Arc1 = pkcs12.branch("1");
    public static final ObjectIdentifier pkcs12Arc1Arc1 = pkcs12Arc1.branch("1");
    public static final ObjectIdentifier pkcs12Arc1Arc2 = pkcs12Arc1.branch("2");
    public static final ObjectIdentifier pkcs12Arc1Arc3 = pkcs12Arc1.branch("3");
    public static final ObjectIdentifier pkcs12Arc1Arc4 = pkcs12Arc1.branch("4");
    public static final ObjectIdentifier pkcs12Arc1Arc5 = pkcs12Arc1.branch("5");
    public static final ObjectIdentifier pkcs12Arc1Arc6 = pkcs12Arc1.branch("6");
    /**
     * Unlike the smimeArc2 aliases, this one comes from a second branch call with the same text,
     * so whether it is the same object as pkcs12Arc1Arc6 depends on how branch builds its result.
     */
    public static final ObjectIdentifier pkcs12Arc1Arc6Alias = pkcs12Arc1.branch("6");
    /**
     * Two more full-string leaves under .16.3, independent of pkcs9Arc16Arc3.
     */
    public static final ObjectIdentifier smimeArc3Arc6 = new ObjectIdentifier("1.2.840.113549.1.9.16.3.6");
    public static final ObjectIdentifier smimeArc3Arc7 = new ObjectIdentifier("1.2.840.113549.1.9.16.3.7");

}
