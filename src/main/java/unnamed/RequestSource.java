/*
 * Lists the kinds of schema element as plain constants, with no values or behaviour.
 */
package unnamed;

/**
 * The kinds of schema element.
 */
public enum RequestSource {
    ATTRIBUTE_TYPE,
    COMPARATOR,
    DIT_CONTENT_RULE,
    DIT_STRUCTURE_RULE,
    LDAP_SYNTAX,
    MATCHING_RULE,
    MATCHING_RULE_USE,
    NAME_FORM,
    NORMALIZER,
    OBJECT_CLASS,
    SYNTAX_CHECKER
}
