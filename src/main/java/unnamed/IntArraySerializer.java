/*
 * Serializer for IntArrayHolder objects that writes the holder's values into the assembler by
 * position.
 */
package unnamed;

public class IntArraySerializer
    extends SerializerBase implements ChronologyProvider, FieldProvider {
  public static final IntArraySerializer INSTANCE = new IntArraySerializer();

  public IntArraySerializer() {
    super();
  }

  @Override
  public Class<?> getSupportedType() {
    return IntArrayHolder.class;
  }

  @Override
  public void assemble(FieldsAssembler assembler, Object object, Chronology2 chronology) {
    IntArrayHolder holder = (IntArrayHolder) object;
    // ProtoCodec chooses a codec by chronology; value i then goes to assembler index i, starting
    // at 0.
    int[] values = ProtoCodec.forChronology(chronology).getValues(assembler, holder.getValue());
    for (int i = 0; i < values.length; i++) {
      assembler.setValue(i, values[i]);
    }
  }
}
