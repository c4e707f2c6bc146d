package unnamed;

/**
 * A part of a message: its headers and its body.
 */
public interface MessagePart {

    void setBody(Container body);

    Container getBody();

    void setHeader(String name, String value);
}
