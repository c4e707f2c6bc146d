package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class provides a parser for messageMove responses. This will also contain
 * data that indicates success or failure, and various error codes.
 */
public class MessageMoveParser extends WbxmlParser {
    public static final String TAG = "e10";

    public String movedMessageId;
    // 1 = success, 2 = unknown, 3 = failure
    public int moveState = 2;

    /**
     * Public Constructor
     */
    public MessageMoveParser(InputStream in) throws IOException {
        super(in);
    }

    /**
     * Returns the Move Status in the MOVE container.
     */
    public int getMoveState() {
        return moveState;
    }

    /**
     * Parses the response, handing each MOVE container to parseMoveItems and skipping all other data.
     *
     * @return always false
     * @throws IOException
     */
    public boolean parseMessage() throws IOException {
        // Start the parsing.
        if (nextTag(0) != 325) {
            // A response that does not start with tag 325 is rejected before anything else is
            // read.
            throw new IOException();
        }

        // Tag 3 ends the container. Each MOVE container (330) goes to parseMoveItems, and other
        // tags are skipped.
        while (nextTag(0) != 3) {
            // Check if it is Move.
            if (tag == 330) {
                parseMoveItems();
            } else {
                // Skip all other data.
                skipTag();
            }
        }

        // no more data is pending
        return false;
    }

    /**
     * Parse a MOVE response set. <br>
     * The opening tag has already been read by the caller.
     *
     * @throws IOException
     */
    public void parseMoveItems() throws IOException {
        // We walk through the container, and process items that we care about.
        while (nextTag(330) != 3) {
            if (tag == 331) {
                // Status of operation.
                final int status = getValueInt();
                // Status 3, 4 and 6 give moveState 1, 7 gives 3, and any other gives 2. For
                // example, status 4 gives 1. A later status overwrites an earlier one.
                switch (status) {
                    case 3:
                    case 4:
                    case 6:
                        moveState = 1;
                        break;
                    case 7:
                        moveState = 3;
                        break;
                    default:
                        moveState = 2;
                        break;
                }

                // Every status other than 3 is logged as an error, including 4 and 6, which still
                // count as success.
                if (status != 3) {
                    final String error = "Error in MoveItems: " + status;
                    FileLogger.logError(TAG, error);
                }
            } else if (tag == 332) {
                // A later 332 tag overwrites this value. It stays null if none is seen.
                movedMessageId = getValue();
                FileLogger.logDebug(TAG, "Moved message id is now: " + movedMessageId);
            } else {
                skipTag();
            }
        }
    }

}
