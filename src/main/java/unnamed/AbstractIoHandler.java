package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.service.IoHandlerAdapter;

public abstract class AbstractIoHandler extends IoHandlerAdapter implements TransportConnection {

    /** A logger for this class */
    public static final Logger4 LOGGER = LoggerFactory2.getLogger(AbstractIoHandler.class);

    public Codec messageFactory;

    /**
     * Starts at 0. Being an AtomicInteger, it can hand out ids to several threads without locking.
     */
    public AtomicInteger idGenerator = new AtomicInteger(0);

    public Codec context;

    /**
     * Uses the context returned by IdentityProvider.getInstance().
     */
    public AbstractIoHandler() {
        this(IdentityProvider.getInstance());
    }

    public AbstractIoHandler(final Codec context) {
        super();
        this.context = context;
    }

    /**
     * Creates a suspended builder with the given tag and key. When the alias is
     * blank the builder is enabled; otherwise it is disabled and named with the alias.
     * Further messages are attached only when some are given.
     *
     * @param tag the tag of the new builder
     * @param key the credentials of the new builder
     * @param alias the name of the new builder, may be blank
     * @param others further messages to attach
     * @return the created {@code AuthBuilder}
     */
    public AuthBuilder createMessage(final String tag, final byte[] key, final String alias, final CriticalMessage... others) {
        final AuthBuilder out = new AuthBuilderImpl();
        out.withSuspended(true);
        out.withTag(tag);
        // Credentials are set on both branches. Only a non-blank alias disables the builder and
        // names it.
        if (ByteUtils2.isBlank(alias)) {
            out.withEnabled(true);
            out.withCredentials(key);
        }else {
            out.withEnabled(false);
            out.withCredentials(key);
            out.withName(alias);
        }
        // A null or empty varargs array leaves permissions unset, so withPermissions is never
        // called with nothing.
        if (others==null||others.length==0) {
            //NOP
        }else {
            out.withPermissions(others);
        }
        return out;
    }

}
