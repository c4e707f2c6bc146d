/*
 * Declares looking up a PeriodType for an instant and assembling fields into a FieldsAssembler.
 */
package unnamed;

public interface FieldProvider extends ChronologyProvider {

    PeriodType getField(Object instant);

    void assemble(FieldsAssembler fieldsAssembler, Object instant, Chronology2 chrono);

}
