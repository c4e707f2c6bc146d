/*
 * Serializer for ContactItem, used through the shared INSTANCE: it reports ContactItem as its
 * supported type, exposes the item's PeriodType as its field, and adds the item itself to the
 * assembler.
 */
package unnamed;

public class ContactInfoSerializer extends SerializerBase implements FieldProvider {
    public static final ContactInfoSerializer INSTANCE = new ContactInfoSerializer();

    @Override
    public Class<?> getSupportedType() {
        return ContactItem.class;
    }

    @Override
    public PeriodType getField(Object bean) {
        return ((ContactItem) bean).getPeriodType();
    }

    @Override
    public void assemble(FieldsAssembler fields, Object fieldsAssembler, Chronology2 raw) {
        ContactItem contactInfo = (ContactItem) fieldsAssembler;
                fields.add(contactInfo);
    }
}
