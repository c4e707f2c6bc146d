/*
 * A MergeCursor that also keeps the list of EmailAccount sources passed alongside the merged
 * cursors.
 */
package unnamed;

import android.database.Cursor;
import android.database.MergeCursor;

import java.util.List;

public class SourcedMergeCursor extends MergeCursor {

    public List<EmailAccount> sources;

    public SourcedMergeCursor(Cursor[] cursors, List<EmailAccount> cursorsSources) {
        super(cursors);
        sources = cursorsSources;
    }
}
