package unnamed;

public final class ViewModelExtrasUtil {

    /**
     * owner must be non-null. Owners that are not androidx.lifecycle.c_2 get
     * ViewModelExtras.Empty.INSTANCE.
     */
    public static final ViewModelExtras creationExtras(final ModelStoreOwner owner) {
        Preconditions2.checkNotNullParameter(owner, "owner");
        return owner instanceof androidx.lifecycle.c_2 ? ((androidx.lifecycle.c_2) owner).getDefaultViewModelCreationExtras() : ViewModelExtras.Empty.INSTANCE;
    }

}
