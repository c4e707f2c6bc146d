package unnamed;

public final class ObjectArrays {

    /**
     * Throws NullPointerException naming the first null among the first length elements.
     */
    public static void checkElementsNotNull(Object[] array, int length) {
        for (int i = 0; i < length; i++) {
            if (array[i] == null) {
                throw new NullPointerException("at index " + i);
            }
        }
    }
}
