package unnamed;

import java.util.Collections;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;

public final class StringJoinCollectors
{

    /**
     * Maps each element through cast and joins the results. For elements 1 and 2 with ", ", "[",
     * "]" and String::valueOf, the result is "[1, 2]". An empty stream gives "[]".
     */
    public static Collector<Object, ?, String> joiningMapped(CharSequence deliniator, CharSequence prefix,
                                                             CharSequence suffix, Function<Object, String> cast)
    {
        return new CollectorImpl<>(
            () -> newJoiner(deliniator, prefix, suffix),
            (joiner, o) -> addMapped(cast, joiner, o),
            StringJoiner::merge,
            StringJoiner::toString, CHARACTERISTICS);
    }

    /**
     * With no characteristics, the toString finisher always runs and encounter order is kept.
     */
    public static final Set<Collector.Characteristics> CHARACTERISTICS = Collections.emptySet();
    public static StringJoiner newJoiner(CharSequence deliniator, CharSequence prefix, CharSequence suffix)
    {
        return new StringJoiner(deliniator, prefix, suffix);
    }
    /**
     * The raw Function must return a CharSequence, or a ClassCastException is thrown. A null
     * result is appended as "null".
     */
    public static void addMapped(Function cast, StringJoiner joiner, Object o)
    {
        joiner.add((CharSequence) cast.apply(o));
    }


    /**
     * Plain holder that returns the five parts it was built with. It adds no behaviour of its own.
     */
    public static final class CollectorImpl<T, A, R> implements Collector<T, A, R>
    {
        public final Supplier<A> supplier;
        public final BiConsumer<A, T> accumulator;
        public final BinaryOperator<A> combiner;
        public final Function<A, R> finisher;
        public final Set<Characteristics> characteristics;

        /**
         * Returns a function that, given a mutable result container and a
         * partial result, deals with that partial result, usually by folding
         * it into the result container.
         *
         * @return the accumulator function
         */
        @Override
        public BiConsumer<A, T> accumulator() {
            return accumulator;
        }

        /**
         * Returns a {@code Set} of {@code Collector.Characteristics}
         * indicating the characteristic of this Collector.
         *
         * @return the collector characteristics
         */
        @Override
        public Set<Characteristics> characteristics() {
            return characteristics;
        }

        /**
         * Returns a function that accepts two partial results and merges them.
         *
         * @return a function which combines two partial results into a combined
         *         result
         */
        @Override
        public BinaryOperator<A> combiner() {
            return combiner;
        }

        /**
         * Returns the function performing the final transformation from the
         * intermediate accumulation type {@code A} to the final result type
         * {@code R}.
         *
         * @return a function which transforms the intermediate result to the final
         *         result
         */
        @Override
        public Function<A, R> finisher() {
            return finisher;
        }

        /**
         * A function that creates and returns a new mutable result container.
         *
         * @return a function which returns a new, mutable result container
         */
        @Override
        public Supplier<A> supplier() {
            return supplier;
        }

        public CollectorImpl(Supplier<A> supplier,
                      BiConsumer<A, T> accumulator,
                      BinaryOperator<A> combiner,
                      Function<A, R> finisher,
                      Set<Characteristics> characteristics) {
            this.supplier = supplier;
            this.accumulator = accumulator;
            this.combiner = combiner;
            this.finisher = finisher;
            this.characteristics = characteristics;
        }
    }
}
