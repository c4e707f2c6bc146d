package microsoft.exchange.webservices.data.sync;

import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.ServiceId;

/**
 ** Change related to a Item.
 */
public final class ItemChange extends Change
{

	/**
	 * Read state is kept on the change itself, apart from the attached item.
	 */
	private boolean isRead;

	@Override
	public ServiceId createId()
	{
		return new ItemId();
	}

	/**
	 * @return true if is read
	 */
	public boolean getIsRead()
	{
		return this.isRead;
	}

	/**
	 * get the item.
	 *
	 * @return the item
	 */
	public Item getItem()
	{
		// Returns null when no object is set. Throws ClassCastException if the attached object is
		// not an Item.
		return (Item) this.getServiceObject();
	}

	/**
	 * sets the is read boolean.
	 *
	 * @param isRead
	 */
	public void setIsRead(final boolean isRead)
	{
		this.isRead = isRead;
	}
}
