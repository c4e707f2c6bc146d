/*
 * Declares fluent search options: every setter returns a SearchOptions so calls can be chained,
 * and most settings (attributes, filter, scope, depth, size limit, dereference mode) have a
 * matching getter.
 */
package unnamed;

import java.util.List;

public interface SearchOptions
    extends Cacheable, Selectable
{
    SearchOptions setAttributes(String... attributes);

    SearchOptions setAttributeType(AttributeType attributeType);

    SearchOptions setDepth(int depth);

    SearchOptions setDerefMode(DerefMode mode);

    SearchOptions setFilter(Traversable filter);

    /**
     * Unlike the other setters, this one declares the checked QueryException, which callers must
     * catch or rethrow.
     */
    SearchOptions setFilterString(String filterString)
            throws QueryException;

    SearchOptions setFlags(int searchFlags);

    SearchOptions setScope(RequestParams scope);

    SearchOptions setSizeLimit(long sizeLimit);

    SearchOptions setTypesOnly(boolean typesOnly);

    SearchOptions addControl(CriticalMessage control);

    List<String> getAttributes();

    AttributeType getAttributeType();

    int getDepth();

    DerefMode getDerefMode();

    boolean isFollowReferrals();

    Traversable getFilter();

    long getSizeLimit();

    RequestParams getScope();

    boolean isTypesOnly();
}
