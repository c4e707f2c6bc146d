/*
 * Decodes a byte array into a new StateContext with one static decoder that all instances share,
 * and returns the state read before the context is reset.
 */
package unnamed;

import java.nio.ByteBuffer;

public class ParsedBlockDecoder extends SequenceDecoder {

    public static final SequenceDecoder decoder = new SequenceDecoder();

    public StateEntry parseBytes(byte[] s) throws DecodeException {
        final ByteBuffer buf = ByteBuffer.wrap(s);
        final StateContext ctx = new StateContext();
        decoder.decode(buf, ctx);
        final StateEntry bodyScope = ctx.getState();
        ctx.reset();
        return bodyScope;
    }
}
