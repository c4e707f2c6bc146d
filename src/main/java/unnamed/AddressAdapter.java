package unnamed;

/**
 * The adapter a recipient field of the compose screen completes addresses from: the chips adapter
 * or the contacts autocomplete adapter.
 */
public interface AddressAdapter {
}
