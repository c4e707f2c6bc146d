/*
 * Reads and writes Gson JsonElement trees through Gson's own JSON_ELEMENT adapter, and adapts any
 * Appendable into a Writer. readJson turns low-level reader failures into Gson's unchecked
 * exceptions. AppendableWriter forwards every write straight to its target through a reusable
 * CharSequence view over the caller's char array.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

import com.google.gson.internal.bind.TypeAdapters;

import java.io.EOFException;
import java.io.IOException;
import java.io.Writer;
import java.util.Objects;

/**
 * Utilities for converting {@link JsonElement}s to and from a {@link JsonReader} or {@link JsonWriter}.
 *
 */
public final class JsonIoUtils {

  public static JsonElement readJson(JsonReader reader) {
    boolean isEmpty = true;
    try {
      // Peeking first separates an empty input, which fails here before isEmpty is cleared, from
      // input that ends partway through a value.
      reader.peek();
      isEmpty = false;
      return TypeAdapters.JSON_ELEMENT.read(reader);
    } catch (EOFException e) {
      // An empty document reads as JSON null
      if (!isEmpty) {
        // EOF after the first token means truncated JSON, so it is a syntax error rather than
        // null.
        throw new JsonSyntaxException(e);
      }
      return JsonNull.INSTANCE;
    } catch (MalformedJsonException e) {
      throw new JsonSyntaxException(e);
    } catch (IOException e) {
      throw new JsonIOException(e);
    } catch (NumberFormatException e) {
      throw new JsonSyntaxException(e);
    }
  }

  public static void writeJson(JsonElement element, JsonWriter writer) throws IOException {
    TypeAdapters.JSON_ELEMENT.write(writer, element);
  }

  public static Writer asWriter(Appendable appendable) {
    return appendable instanceof Writer ? (Writer) appendable : new AppendableWriter(appendable);
  }

  public static final class AppendableWriter extends Writer {
    public final Appendable target;
    public final CharSequenceBuffer buffer = new CharSequenceBuffer();

    public AppendableWriter(Appendable target) {
      this.target = target;
    }

    @Override
    public void write(char[] chars, int off, int len) throws IOException {
      // The caller's array is wrapped, not copied, which avoids building a String for each write.
      buffer.setChars(chars);
      // Appendable takes start and end rather than offset and length, so off=2, len=3 appends
      // chars 2 through 4.
      target.append(buffer, off, len + off);
    }

    @Override
    public void write(int c) throws IOException {
      target.append((char) c);
    }

    @Override
    public void write(String str, int off, int len) throws IOException {
      Objects.requireNonNull(str);
      int i = off + len;
      target.append(str, off, i);
    }

    /**
     * Flush and close do nothing, so closing this writer leaves the target open.
     */
    @Override
    public void flush() {}

    @Override
    public void close() {}

    @Override
    public Writer append(CharSequence csq) throws IOException {
      target.append(csq);
      return this;
    }

    @Override
    public Writer append(CharSequence csq, int start, int end) throws IOException {
      target.append(csq, start, end);
      return this;
    }

    public static class CharSequenceBuffer implements CharSequence {
      public char[] chars;
      public String cachedString;

      public void setChars(char[] chars) {
        this.chars = chars;
        this.cachedString = null;
      }

      @Override public char charAt(int index) {
        return chars[index];
      }

      @Override public int length() {
        // Length covers the whole wrapped array, not just the range being written.
        return chars.length;
      }

      @Override public CharSequence subSequence(int start, int end) {
        return new String(chars, start, end - start);
      }

      @Override public String toString() {
        // The String form is built once per wrapped array and reused until setChars clears it.
        String result = cachedString;
        if (result == null) {
          result = new String(chars);
          cachedString = result;
        }
        return result;
      }
    }
  }
}
