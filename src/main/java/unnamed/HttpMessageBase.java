/*
 * Implements the header part of HttpMessage by handing every header call to one HeaderGroup.
 * Because the group is kept in insertion order, reads return headers in the order they were added.
 * setHeader replaces a header and addHeader appends one. The deprecated parameter object is
 * created only the first time getParams() asks for it.
 */
package unnamed;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Keeps the headers of an HTTP message in a {@link HeaderGroup}, in the order they were added.
 */
public abstract class HttpMessageBase implements HttpMessage {

    /**
     * Created in the constructor and replaced nowhere in this class; every header method reads or
     * changes this one group.
     */
    public HeaderGroup headerGroup;

    /**
     * Null until getParams() creates it.
     */
    @Deprecated
    public HttpParams params;

    public HttpMessageBase() {
        this.headerGroup = new HeaderGroup();
    }

    @Override
    public boolean containsHeader(final String name) {
        return this.headerGroup.containsHeader(name);
    }

    @Override
    public Header[] getHeaders(final String name) {
        return this.headerGroup.getHeaders(name);
    }

    @Override
    public Header getFirstHeader(final String name) {
        return this.headerGroup.getFirstHeader(name);
    }

    @Override
    public Header[] getAllHeaders() {
        return this.headerGroup.getAllHeaders();
    }

    @Override
    public void addHeader(final Header header) {
        this.headerGroup.addHeader(header);
    }

    @Override
    public void addHeader(final String name, final String value) {
        this.headerGroup.addHeader(new BasicHeader(name, value));
    }

    /**
     * Replaces the first header of that name, or adds one when there is none.
     */
    @Override
    public void setHeader(final String name, final String value) {
        this.headerGroup.updateHeader(new BasicHeader(name, value));
    }

    @Override
    public void setHeaders(final Header[] headers) {
        this.headerGroup.setHeaders(headers);
    }

    @Override
    public void removeHeaders(final String name) {
        // A null name removes nothing instead of failing in the name comparison below.
        if (name == null) {
            return;
        }
        // Removing through the iterator's own remove() lets every header with that name go in one
        // pass without breaking the iteration. Names are matched without regard to case, so
        // "content-type" also removes "Content-Type".
        for (final HeaderIterator i = this.headerGroup.iterator(); i.hasNext(); ) {
            final Header header = i.nextHeader();
            if (name.equalsIgnoreCase(header.getName())) {
                i.remove();
            }
        }
    }

    @Override
    public HeaderIterator headerIterator() {
        return this.headerGroup.iterator();
    }

    @Override
    public HeaderIterator headerIterator(final String name) {
        return this.headerGroup.iterator(name);
    }

    @Override
    @Deprecated
    public HttpParams getParams() {
        // Created lazily, so the first call creates the parameters and later calls return the same
        // object.
        if (this.params == null) {
            this.params = new BasicHttpParams();
        }
        return this.params;
    }
}
