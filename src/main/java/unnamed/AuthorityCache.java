package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The sign-in record of each account by its id, holding the authority the account signed in at.
 */
public class AuthorityCache {
    private final ConcurrentHashMap<String, ContactUserRecord> records = new ConcurrentHashMap<>();

    public ContactUserRecord find(String accountId) {
        return accountId == null ? null : records.get(accountId);
    }

    public void put(ContactUserRecord record) {
        records.put(record.getUserId(), record);
    }
}
