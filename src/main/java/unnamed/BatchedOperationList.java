/*
 * Collects contact operations into a chain of ContactOperationBatch objects and applies them as
 * separate batches. Most operations go through currentBatch, which opens a new batch for the same
 * account type and name once the last one holds 64 or more operations. Data rows whose
 * aggregateData is null go through selectBatch(true) instead, which returns the last batch even
 * when it is full. apply then runs every batch in list order, and size totals them.
 */
package unnamed;

import android.content.Context;
import android.content.Entity;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.LinkedList;

public class BatchedOperationList extends ContactOperationBatch {
    public static final String TAG = "Va";

    private static final long serialVersionUID = 1L;

    public LinkedList<ContactOperationBatch> batches;

    public BatchedOperationList(String accountType, String accountName) {
        super(accountType, accountName);
        batches = new LinkedList<ContactOperationBatch>();
        // Seeding one empty batch means getLast in currentBatch and selectBatch always has an
        // element to return, even before any operation is added.
        batches.add(new ContactOperationBatch(accountType, accountName));
    }

    @Override
    public void addOrganization(Entity aggregateData, int type, String title, String company, String department, String jobDescription, String symbol) {
        // With null aggregateData the row is forced into the last batch, even past the limit, so
        // it sits in the same batch as the operation queued just before it. With an existing
        // Entity it goes through currentBatch and may open a new batch; the other add methods
        // below follow the same rule.
        ContactOperationBatch batch = selectBatch(aggregateData == null);
        batch.addOrganization(aggregateData, type, title, company, department, jobDescription, symbol);
    }

    @Override
    public void addIm(Entity aggregateData, String data, int type) {
        ContactOperationBatch batch = selectBatch(aggregateData == null);
        batch.addIm(aggregateData, data, type);
    }

    /**
     * Returns the last batch as is when keepLast is set, otherwise the current batch,
     * which starts a new one once the last is full.
     */
    public final ContactOperationBatch selectBatch(boolean keepLast) {
        // For example, if the last batch already holds 64 operations, selectBatch(false) creates
        // and returns a second batch, while selectBatch(true) keeps returning the full first one.
        if (!keepLast) {
            return currentBatch();
        } else {
            return this.batches.getLast();
        }
    }

    @Override
    public void addNickname(Entity aggregateData, String data) {
        ContactOperationBatch batch = selectBatch(aggregateData == null);
        batch.addNickname(aggregateData, data);
    }

    @Override
    public void addNote(Entity aggregateData, String type) {
        ContactOperationBatch batch = selectBatch(aggregateData == null);
        batch.addNote(aggregateData, type);
    }

    @Override
    public void addPhoto(Entity aggregateData, byte[] jpgData) {
        ContactOperationBatch batch = selectBatch(aggregateData == null);
        batch.addPhoto(aggregateData, jpgData);
    }

    @Override
    public void addPostalAddress(Entity aggregateData, int addressType, String address, String city, String country, String postCode, String region) {
        ContactOperationBatch batch = selectBatch(aggregateData == null);
        batch.addPostalAddress(aggregateData, addressType, address, city, country, postCode, region);
    }

    @Override
    public void addWebsite(Entity aggregateData, String data) {
        ContactOperationBatch batch = selectBatch(aggregateData == null);
        batch.addWebsite(aggregateData, data);
    }

    @Override
    public void deleteRawContact(long rawContactId) {
        // Deletes have no aggregate to follow, so they always take the rollover path and may start
        // a new batch.
        ContactOperationBatch batch = currentBatch();
        batch.deleteRawContact(rawContactId);
    }

    @Override
    public void deleteGroup(long id) {
        currentBatch().deleteGroup(id);

    }

    @Override
    public void deleteData(Entity data, Entity.NamedContentValues ncv) {
        currentBatch().deleteData(data, ncv);

    }

    @Override
    public void addContactEvent(Entity aggregateData, String startDate) {
        ContactOperationBatch batch = selectBatch(aggregateData == null);
        batch.addContactEvent(aggregateData, startDate);
    }

    @Override
    public void apply(Context context) {
        // The logged size is approximate because null-aggregate rows can push a batch past 64, and
        // the final batch is usually smaller.
        FileLogger.logDebug(TAG, "Found " + batches.size() + " batches of each apprx. 64 to apply");
        for (ContactOperationBatch batch : batches) {

            FileLogger.logDebug(TAG, "Executing batch with size " + batch.size());
            // Each batch is applied on its own and any exception is only logged, so a failed batch
            // does not stop the later ones, and rows already applied by earlier batches stay
            // applied.
            try {
                batch.apply(context);
            } catch (RemoteException e) {
                FileLogger.logDebug(TAG, e, "Failed apply batch" + e.getCause());
            } catch (OperationApplicationException e) {
                FileLogger.logDebug(TAG, e, "Failed apply batch");
            } catch (Exception e) {
                FileLogger.logError(TAG, e, "Failed apply batch");
            }
        }
        FileLogger.logDebug(TAG, "Finished: " + batches.size() + " batches of each apprx. 64 to apply");
    }

    @Override
    public void addEmail(Entity aggregateData, int type, String label, String data) {
        ContactOperationBatch batch = selectBatch(aggregateData == null);
        batch.addEmail(aggregateData, type, label, data);
    }

    @Override
    public void addGroupMembership(Entity aggregateData, long groupId) {
        ContactOperationBatch batch = selectBatch(aggregateData == null);
        batch.addGroupMembership(aggregateData, groupId);
    }

    @Override
    public void addRawContact(String groupId) {
        // A new raw contact may open a fresh batch, and the null-aggregate data rows that follow
        // it then land in that same batch through selectBatch(true).
        ContactOperationBatch batch = currentBatch();
        batch.addRawContact(groupId);
    }

    public final ContactOperationBatch currentBatch() {
        ContactOperationBatch cop = batches.getLast();
        // The rollover test uses getOperationCount. A last batch holding 63 operations still
        // receives the next operation, while one holding 64 makes this method append and return a
        // new empty batch.
        if (cop.getOperationCount() >= 64) {
            cop = new ContactOperationBatch(cop.getAccountType(), cop.getAccountName());
            batches.add(cop);
        }
        return cop;
    }

    @Override
    public void addName(Entity aggregateData, String data, String family, String given, String middle, String prefix, String suffix, String yomiFamily, String yomiGiven) {
        ContactOperationBatch batch = selectBatch(aggregateData == null);
        batch.addName(aggregateData, data, family, given, middle, prefix, suffix, yomiFamily, yomiGiven);
    }

    @Override
    public void addPhone(Entity aggregateData, int type, String data) {
        ContactOperationBatch batch = selectBatch(aggregateData == null);
        batch.addPhone(aggregateData, type, data);
    }

    /**
     * Total amount of operations over all batches.
     *
     * @return operations count.
     */
    @Override
    public int size() {
        // The total sums each batch's size(), not the getOperationCount value that currentBatch
        // uses for rollover.
        int sum = 0;
        for (ContactOperationBatch batch : batches) {
            sum = sum + batch.size();
        }
        return sum;
    }
}
