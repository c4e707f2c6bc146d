/*
 * Parses a WBXML move response. The document loop hands each 325 block to the list parser and
 * skips everything else. The list parser records a list-level code in lastEvent and result, and
 * collects one entry per 330 block. Each entry gathers an old id, a new id and a server code from
 * child tags, classifies the code into a status and logs it. Entries accumulate in the shared list
 * that getMoved exposes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MovedMessageParser extends WbxmlParser {
  public static final String TAG = "h10";

  public int result;
  public final ArrayList<MovedEntry> moved = new ArrayList<MovedEntry>();

  public MovedMessageParser(InputStream pInputStream) throws IOException {
    super(pInputStream);
  }

  // Maps a server code to the move status reported for it.
  public final int classify(int servercode) {
    // Codes 3, 4 and 6 give 1, code 7 gives 3, and anything else gives 2; an entry with no code
    // tag keeps servercode 0 and so gets 2.
    switch (servercode) {
      case 3:
      case 4:
      case 6:
        return 1;
      case 7:
        return 3;
      default:
        return 2;
    }
  }

  public int lastEvent;

  public ArrayList<MovedEntry> getMoved() {
    return moved;
  }

  // nextTag returns 3 once the enclosing tag has ended.
  @Override
  public boolean parseDocument() throws IOException, ProtocolException {
    while (nextTag(0) != 3) {
      if (tag == 325) {
        parseMovedList();
      } else {
        skipTag();
      }
    }
    // Always returns false once the enclosing tag ends.
    return false;
  }

  public final void parseMovedList() throws IOException, ProtocolException {
    // Passing 325 as the enclosing tag ends the loop at the close of this block, not at the end of
    // the document.
    while (nextTag(325) != 3) {
      switch (tag) {
        case 331:
          lastEvent = getValueInt();
          result = classify(lastEvent);
          break;
        case 330:
          MovedEntry movedEntry = parseMovedEntry();
          if (movedEntry != null) {
            moved.add(movedEntry);
          }
          break;
        default:
          skipTag();
      }
    }
  }

  public final MovedEntry parseMovedEntry()
          throws IOException, ProtocolException {
    String oldId = null;
    String newId = null;
    int servercode = 0;
    int movedResult = 0;

    while (nextTag(330) != 3) {
      switch (tag) {
        case 331:
          servercode = getValueInt();
          // A provisioning-error code aborts the whole parse with an exception instead of
          // producing an entry; entries added before it stay in the list.
          if (ProtocolException.Status.isProvisioningError(servercode)) {
            throw new ProtocolException(142);
          }
          movedResult = classify(servercode);
          break;
        case 332:
          newId = getValue();
          break;
        case 327:
          oldId = getValue();
          break;
        default:
          skipTag();
      }
    }
    // Logs and builds the entry even when an id tag was absent, in which case that id is null.
    FileLogger.logInfo(TAG, "Moved message ", oldId,
            " to new id ", newId,
            " servercode=" + servercode,
            " status code=" + movedResult);
    return new MovedEntry(oldId, newId, movedResult);
  }

  /**
   * Non-static inner class, so each entry keeps a reference to the parser that created it.
   */
  public class MovedEntry {
    public String oldID;
    public String newID;
    public int status;

    public MovedEntry(String oldID, String newID, int status) {
      this.oldID = oldID;
      this.newID = newID;
      this.status = status;
    }
  }

}
