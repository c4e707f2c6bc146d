/*
 * Holds one member's roles, identity, contact and link properties as private fields. No accessors
 * are declared here, so reading and writing them goes through the parent class.
 */
package unnamed;

import java.util.List;

/**
 * JSON model; each {@link Key} field is bound to the property of the same name.
 */
public final class MemberInfo extends GenericModel {

    @Key
    private List<String> additionalRoles;

    @Key
    private String authKey;

    @Key
    private String domain;

    @Key
    private String emailAddress;

    @Key
    private String etag;

    @Key
    private String id;

    @Key
    private String kind;

    @Key
    private String name;

    @Key
    private String photoLink;

    @Key
    private String role;

    @Key
    private String selfLink;

    @Key
    private String type;

    @Key
    private String value;

    @Key
    private Boolean withLink;

    /**
     * clone and set only narrow the parent's return type with a cast, so callers can chain calls
     * on a MemberInfo without casting.
     */
    @Override
    public MemberInfo clone() {
        return (MemberInfo) super.clone();
    }

    @Override
    public MemberInfo set(String fieldName, Object value) {
        return (MemberInfo) super.set(fieldName, value);
    }

}
