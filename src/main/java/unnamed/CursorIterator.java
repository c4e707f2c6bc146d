package unnamed;

import java.util.Iterator;

public class CursorIterator<E> implements Iterator<E> {
    public final ItemReader<E> cursor;
    public boolean hasMore;

    public CursorIterator(ItemReader<E> cursor) {
        this.cursor = cursor;

        // The cursor is advanced once here so hasNext reports whether a first item exists. A
        // failure here is wrapped unchecked and thrown, as in next.
        try {
            this.hasMore = cursor.next();
        } catch (Exception e) {
            throw new RuntimeException(ErrorMessages.getMessage(ErrorMessages.ERR_02002_FAILURE_ON_UNDERLYING_CURSOR), e);
        }
    }

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public E next() {
        // The current item is read before advancing. Cursor failures are wrapped unchecked because
        // Iterator.next cannot throw checked exceptions.
        try {
            E result = this.cursor.get();
            this.hasMore = this.cursor.next();
            return result;
        } catch (Exception e) {
            throw new RuntimeException(ErrorMessages.getMessage(ErrorMessages.ERR_02002_FAILURE_ON_UNDERLYING_CURSOR), e);
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException(ErrorMessages.getMessage(ErrorMessages.ERR_02003_REMOVAL_NOT_SUPPORTED));
    }
}
