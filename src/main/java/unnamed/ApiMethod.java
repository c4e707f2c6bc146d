package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Represents a remote procedure call to be executed against a specific client.
 *
 * @param <A> The type of Client against which to execute this method.
 * @param <ResultT> The type of result that this method will generate.
 */
public abstract class ApiMethod<A extends Api.ClientBase, ResultT> {

    /** The features associated with this method call */
    public final ApiFeature[] features;

    /** If this method requires feature negotiation */
    public final boolean hasFeatures;

    /** The method id */
    public final int methodId;

    /**
     * Create a new ApiMethod.
     * @param features features
     * @param hasFeatures whether this requires features
     * @param methodId the method id
     */
    public ApiMethod(ApiFeature[] features, boolean hasFeatures, int methodId) {
        this.features = features;
        // Forced to false when features is null, so requiresFeatures is never true without a
        // feature array.
        this.hasFeatures = (features != null && hasFeatures);
        this.methodId = methodId;
    }

    public static <A extends Api.ClientBase, ResultT> Builder<A, ResultT> builder() {
        // The type parameters are inferred from the assignment target.
        return new Builder<>();
    }

    public boolean requiresFeatures() {
        return hasFeatures;
    }

    public final int getMethodId() {
        return methodId;
    }

    public final ApiFeature[] getFeatures() {
        // Returns the stored array itself, so changes made by a caller are seen by this method.
        return this.features;
    }

    /**
     * Invokes the given method.
     * @param client client
     * @param callback callback
     */
    public abstract void invoke(A client, TaskCompletionSource<ResultT> callback);

    /**
     * A builder pattern for enabling readable method call construction.
     * @param <A>
     * @param <ResultT>
     */
    public static class Builder<A extends Api.ClientBase, ResultT> {
        public PairConsumer<A, TaskCompletionSource<ResultT>> executor;
        public ApiFeature[] featureList;
        /**
         * Defaults when the setters are not called: enabled is true and limit is 0.
         */
        public boolean enabled = true;
        public int limit = 0;

        /**
         * Raw-typed static access to a builder's executor.
         */
        public static PairConsumer getExecutor(Builder instance) {
            return instance.executor;
        }

        /**
         * Builds into a method.
         * @return a method
         */
        public ApiMethod<A, ResultT> build() {
            // build fails unless an executor has been set. Features, enabled and limit may be left
            // at their defaults.
            Preconditions.checkArgument(executor != null, "execute parameter required");

            return new BuiltApiMethod(this, this.featureList, this.enabled, this.limit);
        }

        /**
         * Sets the executor.
         * @param executor an executor
         */
        public Builder<A, ResultT> setExecutor(PairConsumer<A, TaskCompletionSource<ResultT>> executor) {
            this.executor = executor;
            return this;
        }

        /**
         * Sets enabled.
         * @param enabled whether feature negotiation is enabled
         */
        public Builder<A, ResultT> setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Sets features
         *
         * @param features features list
         */
        public Builder<A, ResultT> setFeatures(ApiFeature... features) {
            // Calling this with no arguments stores an empty array, not null.
            this.featureList = features;
            return this;
        }

        public Builder<A, ResultT> setLimit(int limit) {
            this.limit = limit;
            return this;
        }
    }
}
