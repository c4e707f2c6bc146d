package unnamed;

import java.text.ParseException;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ArtifactVersion
        extends Pair
        implements Comparable {

    private static final long serialVersionUID = 7321090422911676490L;

    public RawVersion unparsedVersion;

    public ArtifactVersion(String id) {
        super(parseGroupId(id), parseVersion(id, true));
        // parsing again without the fallback tells whether the version text itself is parseable
        try {
            parseVersion(id, false);
        } catch (Exception e) {
            if (!(e instanceof ParseException)) {
                throw e;
            }
            unparsedVersion = parseFallback(id);
        }
        normalize();
    }

    public static RawVersion parseFallback(String id) {
        return new RawVersion(id.substring(id.indexOf('/') + 1));
    }

    public static VersionPart parseVersion(String id, boolean allowFallback) {
        try {
            return new VersionPart(id.substring(id.indexOf('/') + 1));
        } catch (Exception ex) {
            if (!(ex instanceof ParseException) || !allowFallback) {
                throw rethrowUnchecked(ex);
            }
            final RawVersion parsed =
                    parseFallback(id);
            return new VersionPart(parsed.toVersionString(parseGroupId(id)));
        }
    }

    public static VersionPart parseGroupId(String id) {
        return new VersionPart(id.substring(0, id.indexOf('/')));
    }

    public final int compareVersions(ArtifactVersion other) {
        if (other == null) {
            throw new ClassCastException("Cannot compare this object to null");
        }
        int diff = getGroupPart().compareTo(other.getGroupPart());
        if (diff != 0) {
            return diff;
        }
        if (unparsedVersion == null) {
            diff = getVersionPart().compareTo(other.getVersionPart());
            if (diff != 0) {
                return diff;
            }
        }
        return getAlternate().compareWith(other.getAlternate());
    }

    /**
     * Compares this object to another ArtifactVersion, first by the group part, then by the version part
     * when the version could be parsed, and then by the alternate form.
     *
     * @param obj the Object to be compared.
     * @return a negative number, zero or a positive number as this is less than, equal to, or greater than <code>obj</code>.
     * @throws ClassCastException if object is null or not an ArtifactVersion.
     */
    @Override
    public final int compareTo(final Object obj) {
        return compareVersions((ArtifactVersion) obj);
    }

    public final RawVersion getAlternate() {
        return unparsedVersion == null ? new RawVersion(getGroupPart(), getVersionPart()) : unparsedVersion;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ArtifactVersion)) {
            return false;
        }
        ArtifactVersion rhs = (ArtifactVersion) obj;
        return new EqualsBuilder().append(getGroupPart(), rhs.getGroupPart())
                .append(getVersionPart(), rhs.getVersionPart()).isEquals();
    }

    @Override
    public final int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder()
                .append(getGroupPart());
        hcb = hcb.append(getVersionPart());
        return hcb.toHashCode();
    }

    public final VersionPart getVersionPart() {
        return (VersionPart) getSecond();
    }

    public final VersionPart getGroupPart() {
        return (VersionPart) getFirst();
    }

    public final void normalize() {
        if (getGroupPart().isGlobal()) {
            getVersionPart().setGlobal(true);
        } else {
            getVersionPart().setSegments(getGroupPart().getSegments());
        }
    }

    /**
     * Applies the given segments to both the group part and the version part and clears their global flag.
     *
     * @param parameter the new default segments to apply
     */
    public final void updateSegments(ParameterSink parameter) {
        getGroupPart().setGlobal(false);
        getGroupPart().setSegments(parameter);
        getVersionPart().setGlobal(false);
        getVersionPart().setSegments(parameter);
    }

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getGroupPart())
                .append('/');
        if (unparsedVersion == null) {
            buffer.append(getVersionPart());
        } else {
            buffer.append(unparsedVersion);
        }
        return buffer.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable throwable) throws T {
        throw (T) throwable;
    }

}
