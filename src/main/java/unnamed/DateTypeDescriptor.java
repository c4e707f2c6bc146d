/*
 * Reports java.util.Date as the type this serializer supports, and exposes one shared instance
 * through INSTANCE.
 */
package unnamed;

import java.util.Date;

public final class DateTypeDescriptor extends SerializerBase implements ChronologyProvider {

  /*
   *************************************
   * Instance
   *************************************
   */
  public static final DateTypeDescriptor INSTANCE = new DateTypeDescriptor();

  @Override
  public Class<?> getSupportedType() {
    return Date.class;
  }
}
