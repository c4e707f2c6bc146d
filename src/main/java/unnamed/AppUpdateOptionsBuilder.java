/*
 * Builds a RetryPolicy from two required values and tracks which have been set in a bit mask, bit
 * 1 for the type and bit 2 for the boolean. build fails with the names of whatever is unset. Once
 * both bits are present, it builds an AppUpdateOptionsImpl.
 */
package unnamed;

public final class AppUpdateOptionsBuilder extends RetryPolicy.Builder
{
    public int appUpdateType;
    public boolean allowAssetPackDeletion;
    public byte setBits;

    public final RetryPolicy.Builder setAppUpdateType(int type)
    {
        this.appUpdateType = type;
        this.setBits = (byte)(this.setBits | 1);
        return this;
    }

    @Override
    public final RetryPolicy.Builder setRetryable(boolean retryable)
    {
        this.allowAssetPackDeletion = retryable;
        this.setBits = (byte)(this.setBits | 2);
        return this;
    }

    @Override
    public final RetryPolicy build()
    {
        // Example: only setAppUpdateType was called, so setBits is 1 and the message ends with "
        // allowAssetPackDeletion". Setting a value twice just ORs the same bit again.
        if (this.setBits != 3)
        {
            StringBuilder missingFields = new StringBuilder();
            if ((this.setBits & 1) == 0)
            {
                missingFields.append(" appUpdateType");
            }

            if ((this.setBits & 2) == 0)
            {
                missingFields.append(" allowAssetPackDeletion");
            }

            throw new IllegalStateException("Missing required properties:".concat(missingFields.toString()));
        }
        else
        {
            return new AppUpdateOptionsImpl(this.appUpdateType, this.allowAssetPackDeletion, null);
        }
    }
}
