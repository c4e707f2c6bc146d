/*
 * Task that ends one pending call on a ServiceConnectionManager and unbinds from the service once
 * no other call is pending. All of the work runs under the manager's lock. That keeps the count
 * check, the unbind and the state reset together with respect to other code holding the same lock.
 */
package unnamed;

public final class ServiceUnbinder extends CallbackTask
{
  public final ServiceConnectionManager owner;

  public ServiceUnbinder(ServiceConnectionManager obj)
  {
    this.owner = obj;
  }

  @Override
  public final void execute()
  {
    synchronized (ServiceConnectionManager.getLock(this.owner))
    {
      boolean closeRequired;

      // Closes when the count is already zero or less, or when decrementing leaves it at zero or
      // less. For example, count 2 becomes 1 and the connection stays open; count 1 becomes 0 and
      // the connection closes.
      if ((!((ServiceConnectionManager.getPendingCallCount(this.owner).get()) > 0)) || !(ServiceConnectionManager.getPendingCallCount(this.owner).decrementAndGet() > 0))
      {
        closeRequired = true;
      } else
      {
        closeRequired = false;
      }

      if (closeRequired)
      {
        if (ServiceConnectionManager.getService(this.owner) != null)
        {
          ServiceConnectionManager.getLogger(this.owner).info("Unbind from service.");
          ServiceConnectionManager.getContext(this.owner).unbindService(ServiceConnectionManager.getServiceConnection(this.owner));
          ServiceConnectionManager.setBound(this.owner, false);
          ServiceConnectionManager.setService(this.owner, null);
          ServiceConnectionManager.setServiceConnection(this.owner, null);
        }

        // Runs whenever closing is chosen, even if no service was bound.
        ServiceConnectionManager.onUnbound(this.owner);
      } else
      {
        ServiceConnectionManager.getLogger(this.owner).info("Leaving the connection open for other ongoing calls.");
      }
    }
  }
}
