package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ViewModelExtrasUtil {

    /**
     * owner must be non-null. Owners that are not androidx.lifecycle.c_2 get
     * ViewModelExtras.Empty.INSTANCE.
     */
    public static final ViewModelExtras creationExtras(final ModelStoreOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        return owner instanceof androidx.lifecycle.c_2 ? ((androidx.lifecycle.c_2) owner).getDefaultViewModelCreationExtras() : ViewModelExtras.Empty.INSTANCE;
    }

}
