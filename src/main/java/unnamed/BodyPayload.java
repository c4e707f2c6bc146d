package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BodyPayload extends Packet {

    /** The payload of the body payload. */
    public final byte[] content;
    /** The message body as text. */
    public final String  text;

    //region Constructor
    //-------------------------------------------------------------------------------------------

    /**
     * Creates a new body payload instance.
     *
     * @param header   Description of the message to create.
     * @param size     The size of the data.
     * @param data     The data of the message.
     * @throws IOException Thrown in case of an I/O failure.
     */
    public BodyPayload(final Header header,
                       final int size,
                       final byte[] data) throws IOException {

        super(header, size, data);
        final CompressedRtf decompressor = new CompressedRtf();
        final byte[] decompressedData;
        try (final InputStream decompressedInputStream = new ByteArrayInputStream(data)) {
            // Read all data:
            decompressedData = decompressor.readAll(decompressedInputStream);
        }

        // Truncate to the reported length:
        final byte[] bullaMessage;
        if (decompressedData.length > decompressor.getLength()) {
            bullaMessage = ByteArrays.copyRange(
                decompressedData,
                0,
                decompressor.getLength(),
                50000000);
        }
        else {
            bullaMessage = decompressedData;
        }
        this.content = bullaMessage;

        // Determine text of the message:
        this.text = TextDecoder.decode(this.content, 0, this.content.length);
    }

    //-------------------------------------------------------------------------------------------
    //endregion


    //region Getters and Setters
    //-------------------------------------------------------------------------------------------

    /**
     * @return The message as text.
     */
    public String getText() {
        return this.text;
    }


    //-------------------------------------------------------------------------------------------
    //endregion


    //region Common Methods
    //-------------------------------------------------------------------------------------------

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {

        return getHeader() + " " + this.text;
    }

    //-------------------------------------------------------------------------------------------
    //endregion
}
