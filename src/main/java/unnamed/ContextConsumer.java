/*
 * Adapts a credential-saving call to a two-argument consumer. Given a service client and a
 * TaskCompletionSource, it sends the stored config to the client's service, along with an Adapter
 * that pairs the stored client with that completion source.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.auth.api.identity.CredentialSavingClient;
import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.android.gms.common.internal.Preconditions;

public final class ContextConsumer implements PairConsumer
{
    public final ParcelableKey config;
    public final CredentialSavingClient factory;
    
    public ContextConsumer(final CredentialSavingClient factory, final ParcelableKey config) {
        this.factory = factory;
        this.config = config;
    }
    
    /**
     * o must be a CredentialSavingServiceClient whose service is a ListenerTask, and o2 a TaskCompletionSource; otherwise a
     * ClassCastException is thrown.
     */
    @Override
    public final void accept(final Object o, final Object o2) throws RemoteException {
        // Preconditions.checkNotNull makes a null config throw NullPointerException before
        // anything is sent.
        final CredentialSavingClient factory = this.factory;
        final ParcelableKey config = this.config;
        ((ListenerTask)((CredentialSavingServiceClient)o).getService()).send(new Adapter(factory, (TaskCompletionSource)o2), Preconditions.checkNotNull(config));
    }
}
