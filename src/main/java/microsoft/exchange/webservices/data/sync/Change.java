package microsoft.exchange.webservices.data.sync;

import microsoft.exchange.webservices.data.core.enumeration.sync.ChangeType;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.service.ServiceObject;
import microsoft.exchange.webservices.data.property.complex.ServiceId;

/**
 ** Base class for changes returned by an incremental synchronization.
 */
public abstract class Change
{

	/**
	 **  Change type (Create, Update or Delete).
	 */
	private ChangeType changeType;

	/**
	 **  Id of object this change applies to.
	 */
	private ServiceId id;

	/**
	 **  Object this change applies to (can be null for Delete changes).
	 */
	private ServiceObject serviceObject;

	/**
	 *
	 * @return change type
	 */
	public ChangeType getChangeType()
	{
		return this.changeType;
	}

	/**
	 * Gets the Id of the object this change applies to.
	 *
	 * @return Id of object this change applies to.
	 */
	public ServiceId getId()
	{
		// A set service object takes precedence, so its id is returned. The stored id is used only
		// while no object is attached, as with Delete changes.
		if (getServiceObject() != null) {
			try {
				return this.getServiceObject().getId();
			} catch (ServiceLocalException e) {
				// the object's id property is not loaded: the stored id stands for it
			}
		}
		return this.id;
	}

	/**
	 * Gets the object this change applies to This can be null for Delete
	 * changes.
	 *
	 * @return Object this change applies to.
	 */
	public ServiceObject getServiceObject()
	{
		return serviceObject;
	}

	/**
	 *  Sets the change type.
	 *
	 * @param changeType
	 */
	public void setChangeType(final ChangeType changeType)
	{
		this.changeType = changeType;
	}

	/**
	 * sets the Id of the ojbect the change applies to.
	 *
	 * @param id
	 */
	public void setId(final ServiceId id)
	{
		this.id = id;
	}

	/**
	 * sets the ServiceObject
	 *
	 * @param serviceObject
	 */
	public void setServiceObject(final ServiceObject serviceObject)
	{
		this.serviceObject = serviceObject;
	}

	/**
	 * Each subclass supplies a new id of its own concrete kind; ItemChange returns an ItemId.
	 */
	public abstract ServiceId createId();

}
