/*
 * Chooses the CreationExtras used to build a ViewModel: the owner's own default extras when it
 * supplies a default factory, and otherwise the shared empty extras.
 */
package unnamed;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.Intrinsics;

public final class ViewModelExtrasUtil {

    /**
     * owner must be non-null. Owners that are not HasDefaultViewModelProviderFactory get
     * CreationExtras.Empty.INSTANCE.
     */
    public static final CreationExtras creationExtras(final ViewModelStoreOwner owner) {
        // Fails at once on a null owner, before the type check runs.
        Intrinsics.checkNotNullParameter(owner, "owner");
        return owner instanceof HasDefaultViewModelProviderFactory ? ((HasDefaultViewModelProviderFactory) owner).getDefaultViewModelCreationExtras() : CreationExtras.Empty.INSTANCE;
    }

}
