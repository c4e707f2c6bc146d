package unnamed;

/**
 * Holds a Request in a public field that can be replaced directly.
 */
public abstract class BaseRequestHolder {
    public Request request;

    public BaseRequestHolder(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return this.request;
    }

}
