/*
 * Exposes a string as bytes in two forms: openStream yields its raw UTF-8 bytes, while writeTo
 * writes those bytes Base64-encoded, so the two outputs differ.
 */
package unnamed;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class StringByteSource implements StreamWritable, StreamSource
{

    public StringByteSource(String s)
    {
        text = s;
    }

    @Override
    public InputStream openStream()
    {
        try
        {
            // Each call returns a new stream over a fresh byte array, so streams read
            // independently; null comes back only if UTF-8 is unsupported.
            return new ByteArrayInputStream(text.getBytes("UTF-8"));
        }
        catch(UnsupportedEncodingException unsupportedencodingexception)
        {
            return null;
        }
    }

    @Override
    public void writeTo(OutputStream outputstream)
    {
        try
        {
            outputstream.write(Base64.encode(text.getBytes("UTF-8"), 4));
        }
        catch(Throwable throwable)
        {
            // Any failure, an IOException from the stream included, leaves this method unchecked
            // and unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any exception unchecked, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable)
        throws T
    {
        throw (T)throwable;
    }

    public String text;
}
