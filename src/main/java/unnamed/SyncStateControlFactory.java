/*
 * Makes SyncStateControlDecorator instances that all share the codec given at construction, either
 * empty or wrapping a given control, and reports a fixed OID string.
 */
package unnamed;

public class SyncStateControlFactory implements ControlFactoryInterface<SyncStateControl> {
    public Codec source;
    public SyncStateControlFactory(Codec codec) {
        this.source = codec;
    }

    @Override
    public Control<SyncStateControl> createDefault() {
        return new SyncStateControlDecorator(this.source);
    }

    @Override
    public String getOid() {
        return "1.3.6.1.4.1.4203.1.9.1.2";
    }

    @Override
    public Control<SyncStateControl> create(SyncStateControl ty) {
        return new SyncStateControlDecorator(this.source, ty);
    }
}
