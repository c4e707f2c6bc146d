package unnamed;

/**
 * Creates messages whose parameters are formatted right away; only the resulting text and
 * throwable are kept.
 */
public final class MessageFactory extends AbstractMessageFactory {

    /**
     * For serialization/deserialization.
     */
    private static final long serialVersionUID = 5027639245636870500L;

    /**
     * Shared instance.
     */
    public static final MessageFactory INSTANCE = new MessageFactory();

    /**
     * Message holding already formatted text and an optional throwable.
     */
    public static class FormattedMessage implements FormattedError {

        private static final long serialVersionUID = 4199272162767841280L;

        /**
         * The message text as defined at construction time.
         */
        public final String format;

        /**
         * The throwable used at construction time.
         */
        public final Throwable throwable;

        /**
         * Public constructor.
         *
         * @param format the message text
         * @param throwable the throwable used
         */
        public FormattedMessage(final String format, final Throwable throwable) {
            super();
            this.format = format;
            this.throwable = throwable;
        }

        @Override
        public String getFormat() {
            return format;
        }

        @Override
        public Object[] getParameters() {
            // Parameters are not kept.
            return null;
        }

        @Override
        public Throwable getCause() {
            return throwable;
        }

        @Override
        public String getMessage() {
            // The "format" is just a plain/simple message that doesn't require any formatting.
            return format;
        }

    }

    @Override
    public FormattedError newMessage(final String message, final Object... params) {
        // With null params the raw text is kept unformatted. An empty array still goes through
        // formatting.
        if (params == null) {
            return new unnamed.FormattedMessage(message);
        }
        final ParameterizedText pattern = new ParameterizedText(message, params);
        // Formatting happens now, so later changes to the argument objects do not alter the
        // message. The throwable comes from the parameter pattern.
        return new FormattedMessage(pattern.getFormattedMessage(), pattern.getThrowable());
    }

}
