package unnamed;

/**
 * Base of the contact browse list: the contact list (ListFragment) over the browse list's adapter.
 */
public abstract class ContactListFragmentBase extends ListFragment<ContactListAdapter> {
}
