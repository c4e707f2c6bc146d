package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * AppSignatureInfo Filter that only passes data that match none of an arbitrary number of other filters.
 */
public class NoneMatchFilter implements Filter2 {

    public List<Filter2> filters;

    public NoneMatchFilter(Filter2... filters) {
        this.filters = Arrays.asList(filters);
    }

    @Override
    public boolean matchesNone(AppSignatureInfo appSignatureInfo) {
        // Fails on the first inner filter whose matchesNone returns true; an empty filter list
        // lets everything pass.
        for (Filter2 filter : filters) {
            if (filter.matchesNone(appSignatureInfo)) {
                return false;
            }
        }
        return true;
    }
}
