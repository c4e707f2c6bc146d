/*
 * Holds a header, version and payload; the constructor copies data, so the caller's array stays
 * separate.
 */
package unnamed;

public class Packet
{
  public final Header header;
  public final int version;
  public final byte[] data;

  public Packet(Header header, int version, byte[] data)
  {
    this.header = header;
    this.version = version;
    this.data = data.clone();
  }

  public Header getHeader()
  {
    return this.header;
  }
}
