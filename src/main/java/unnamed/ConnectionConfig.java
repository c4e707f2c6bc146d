/*
 * Holds the settings for one connection, and its builder fills in defaults before construction.
 * build treats a non-positive buffer size as 8192 bytes and a negative fragment hint as the buffer
 * size. It falls back to ASCII when no charset is given but a coding-error action is. Every field
 * is final and public, and clone is the shallow Object copy, so a clone refers to the same
 * charset, action and constraint objects.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import org.apache.http.Consts;
import org.apache.http.config.MessageConstraints;

public class ConnectionConfig implements Cloneable {

    /**
     * Built from an untouched builder: bufferSize 0 becomes 8192, the hint -1 becomes 8192 as
     * well, and charset stays null because neither action is set.
     */
    public static final ConnectionConfig DEFAULT = new ConnectionConfigBuilder().build();

    public final int bufferSize;
    public final int fragmentSizeHint;
    public final Charset charset;
    public final CodingErrorAction malformedInputAction;
    public final CodingErrorAction unmappableInputAction;
    public final MessageConstraints messageConstraints;

    public ConnectionConfig(
            final int bufferSize,
            final int fragmentSizeHint,
            final Charset charset,
            final CodingErrorAction malformedInputAction,
            final CodingErrorAction unmappableInputAction,
            final MessageConstraints messageConstraints) {
        super();
        this.bufferSize = bufferSize;
        this.fragmentSizeHint = fragmentSizeHint;
        this.charset = charset;
        this.malformedInputAction = malformedInputAction;
        this.unmappableInputAction = unmappableInputAction;
        this.messageConstraints = messageConstraints;
    }

    @Override
    public ConnectionConfig clone() throws CloneNotSupportedException {
        return (ConnectionConfig) super.clone();
    }

    public int getBufferSize() {
        return this.bufferSize;
    }

    public Charset getCharset() {
        return charset;
    }

    public int getFragmentSizeHint() {
        return this.fragmentSizeHint;
    }

    public CodingErrorAction getMalformedInputAction() {
        return this.malformedInputAction;
    }

    public MessageConstraints getMessageConstraints() {
        return this.messageConstraints;
    }

    public CodingErrorAction getUnmappableInputAction() {
        return unmappableInputAction;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("[")
                .append("bufferSize=").append(this.bufferSize)
                .append(", fragmentSizeHint=").append(this.fragmentSizeHint)
                .append(", charset=").append(this.charset)
                .append(", malformedInputAction=").append(this.malformedInputAction)
                .append(", unmappableInputAction=").append(this.unmappableInputAction)
                .append(", messageConstraints=").append(messageConstraints)
                .append("]");
        return builder.toString();
    }

    public static class ConnectionConfigBuilder {
        public int bufferSize;
        /**
         * -1 marks the hint as unset, and build replaces only negative values, so an explicit 0 is
         * kept as 0.
         */
        public int fragmentSizeHint = -1;
        public Charset charset;
        public CodingErrorAction malformedInputAction;
        public CodingErrorAction unmappableInputAction;
        public MessageConstraints messageConstraints;

        /**
         * Builds a ConnectionConfig instance.
         */
        public ConnectionConfig build() {
            Charset cs = this.charset;
            // A charset is supplied only when an action needs one to act on; with both actions
            // null, a missing charset stays null.
            if (cs == null &&
                    (this.malformedInputAction != null || this.unmappableInputAction != null)) {
                cs = Consts.ASCII;
            }
            int bufSize = this.bufferSize;
            // Zero or negative sizes, including the field's default of 0, fall back to 8 * 1024 =
            // 8192.
            if (bufSize <= 0) {
                bufSize = 8 * 1024;
            }
            int fragmentSize = this.fragmentSizeHint;
            // Uses the already corrected bufSize, so a builder with bufferSize 0 and no hint
            // yields a hint of 8192, not 0.
            if (fragmentSize < 0) {
                fragmentSize = bufSize;
            }
            return new ConnectionConfig(bufSize, fragmentSize, cs, this.malformedInputAction,
                    this.unmappableInputAction, this.messageConstraints);
        }

    }

}
