/*
 * Adapts a DocumentSource to the DocumentProvider interface. getDocument wraps the elements the
 * source reads in a DerSequence, and each call asks the source again. getPrimitive returns the
 * same result but rethrows IOException as IllegalStateException carrying only its message.
 * readObject forwards to the source.
 */
package unnamed;

import java.io.IOException;

public class DocumentAdapter implements DocumentProvider
{
    public DocumentSource source;

    public DocumentAdapter(DocumentSource source)
    {
        super();
        this.source = source;
    }

    @Override
    public Asn1Object getPrimitive()
    {
        try
        {
            return getDocument();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Override
    public Asn1Object getDocument() throws IOException
    {
        return new DerSequence(source.readElements());
    }

    @Override
    public Payload readObject() throws IOException
    {
        return source.readObject();
    }
}
