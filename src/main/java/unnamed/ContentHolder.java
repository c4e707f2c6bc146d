/*
 * A message type that holds a byte array of content and a boolean flag.
 */
package unnamed;

public interface ContentHolder extends CriticalMessage {
   void setContent(byte[] documentContent) ;
   byte[] getContent();
   void setFlag(boolean flag);
   boolean isFlag();
}
