/*
 * Two small Kotlin-style helpers, one copying a typed array into an Object[] and one wrapping a
 * single element in a list, each guarding its input or result with a Kotlin null check.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

 public class ArrayConversionsKt {

    /**
     * Returns the array itself when reuse is allowed and it is already an Object[], otherwise a copy typed as Object[].
     */
    static public final <T> Object[] toObjectArray(T[] $this$toTypedArray, boolean reuseIfObjectArray) {
        Intrinsics.checkNotNullParameter($this$toTypedArray, "<this>");
        // Only an array whose runtime class is exactly Object[] is reused; a String[] passed as
        // T[] fails this test and is copied, so callers always get an array that accepts any
        // element.
        if (reuseIfObjectArray && Intrinsics.areEqual($this$toTypedArray.getClass(), Object[].class)) {
            return $this$toTypedArray;
        } else {
            Object[] copied = Arrays.copyOf($this$toTypedArray, $this$toTypedArray.length, Object[].class);
            Intrinsics.checkNotNullExpressionValue(copied, "copyOf(this, this.size, Array<Any?>::class.java)");
            return copied;
        }
    }


    static public <T> List<T> singletonListOf(T element) {
        // The list is fixed at one entry, and a null element yields a one-entry list holding null.
        List list = Collections.singletonList(element);
        Intrinsics.checkNotNullExpressionValue(list, "singletonList(element)");
        return list;
    }
}
