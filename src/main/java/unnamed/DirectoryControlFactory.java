package unnamed;

public class DirectoryControlFactory implements ControlFactoryInterface<ControlConfig> {

    /**
     * The codec passed to every created control
     */
    public Codec connection;


    /**
     * Creates a new instance
     *
     * @param connection The codec for created controls
     */
    public DirectoryControlFactory(Codec connection) {
        this.connection = connection;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getOid() {
        // Fixed OID returned on every call. It does not depend on the codec or on any config.
        return "2.16.840.1.113730.3.4.2";
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Control<ControlConfig> create(ControlConfig control) {
        return new ControlImpl(connection, control);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Control<ControlConfig> createDefault() {
        // Each call wraps a new DefaultControlConfig, so default controls never share a config.
        return new ControlImpl(connection, new DefaultControlConfig());
    }
}
