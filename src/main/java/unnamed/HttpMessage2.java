package unnamed;

/**
 * A part of a message: its headers and its body.
 */
public interface HttpMessage2 {

    void setBody(Container body);

    Container getBody();

    void setHeader(String name, String value);
}
