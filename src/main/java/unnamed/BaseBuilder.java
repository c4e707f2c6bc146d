package unnamed;

/**
 * A builder of native-auth parameters that can start from an existing instance.
 */
public abstract class BaseBuilder<C extends BaseSignInTokenParameters, B extends BaseBuilder<C, B>>
        extends BaseSignInTokenParameters.BaseSignInTokenParametersBuilder<C, B> {

    /**
     * Copies the base fields of self into this builder.
     */
    public B copyBase(C self) {
        return $fillValuesFrom(self);
    }
}
