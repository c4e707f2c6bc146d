package unnamed;

/**
 * The decoding state of a sort response control value.
 */
public class AttributeTypeContext extends AbstractFsmContext
{
    public final AttributeTypeSpec spec;

    public AttributeTypeContext( AttributeTypeSpec spec )
    {
        this.spec = spec;
        setStateMachine( AttributeTypeDecoder.getDecoder() );
        setState( DecoderState.START_STATE );
    }

    public AttributeTypeSpec getSpec()
    {
        return spec;
    }
}
