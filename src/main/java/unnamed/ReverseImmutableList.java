package unnamed;

import java.util.Objects;

/**
 * A view of a list in reverse order; reversing it again gives the list back.
 */
public class ReverseImmutableList extends ImmutableList {

    public final transient ImmutableList forwardList;

    public ReverseImmutableList(ImmutableList forwardList) {
        this.forwardList = forwardList;
    }

    @Override
    public ImmutableList reverse() {
        return forwardList;
    }

    @Override
    public Object get(int index) {
        return forwardList.get(size() - 1 - Objects.checkIndex(index, size()));
    }

    @Override
    public int size() {
        return forwardList.size();
    }
}
