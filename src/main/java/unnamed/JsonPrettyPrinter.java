/*
 * A pretty-printer that a Generator calls at each structural point of JSON output to write braces,
 * brackets, separators and indentation. _nesting rises when an object or array opens with an
 * indenter that is not inline and falls at its end, and the indenters write whitespace for that
 * level. By default arrays get a space after each separator, objects use LineBreakIndenter, the
 * field-value separator is padded with a space on each side and root values are separated by one
 * space.
 */
package unnamed;

import java.io.Serializable;

public class JsonPrettyPrinter implements OutputFormatter, Serializable {
   private static final long serialVersionUID = 1L;
   public static final FixedString DEFAULT_SEPARATOR = new FixedString(" ");
   /**
    * Transient, so a deserialized printer starts again at level 0.
    */
   public transient int _nesting;
   public Indenter _arrayIndenter;
   public Indenter _objectIndenter;
   /**
    * May be null, in which case nothing is written between root values.
    */
   public final PreparedString _rootSeparator;
   public SeparatorSet _separators;
   public String _objectFieldValueSeparatorWithSpaces;
   public boolean _spacesInObjectEntries;

   public JsonPrettyPrinter() {
      this(DEFAULT_SEPARATOR);
   }

   public JsonPrettyPrinter(PreparedString rootSeparator) {
      this._arrayIndenter = SpaceIndenter.INSTANCE2;
      this._objectIndenter = LineBreakIndenter.DEFAULT;
      this._spacesInObjectEntries = true;
      this._rootSeparator = rootSeparator;
      this.withSeparators(OutputFormatter.DEFAULT_SEPARATORS);
   }

   /**
    * Recomputes the padded field-value separator, so new separators must go through here rather
    * than into _separators directly; a ':' separator gives " : ".
    */
   public JsonPrettyPrinter withSeparators(SeparatorSet separators) {
      this._separators = separators;
      this._objectFieldValueSeparatorWithSpaces = " " + separators.getObjectFieldValueSeparator() + " ";
      return this;
   }

   @Override
   public void writeRootValueSeparator(Generator g) {
      if (this._rootSeparator != null) {
         g.writeRawPrepared(this._rootSeparator);
      }
   }

   @Override
   public void writeStartObject(Generator g) {
      g.writeRawChar('{');
      // Inline indenters never change the level, so _nesting only counts levels that are laid out
      // on separate lines.
      if (!this._objectIndenter.isInline()) {
         this._nesting++;
      }
   }

   @Override
   public void writeObjectFieldSeparator(Generator g) {
      // Writes the entry separator and then indentation at the current level, so with a
      // line-breaking indenter the next entry starts on its own indented line.
      g.writeRawChar(this._separators.getObjectEntrySeparator());
      this._objectIndenter.writeIndentation(g, this._nesting);
   }

   @Override
   public void writeObjectValueSeparator(Generator g) {
      if (this._spacesInObjectEntries) {
         g.writeRawString(this._objectFieldValueSeparatorWithSpaces);
      } else {
         g.writeRawChar(this._separators.getObjectFieldValueSeparator());
      }
   }

   @Override
   public void writeObjectIndent(Generator g) {
      this._objectIndenter.writeIndentation(g, this._nesting);
   }

   /**
    * The level drops before the closing indentation, so the brace lines up with the opening level;
    * an empty object prints as "{ }".
    */
   @Override
   public void writeObjectEnd(Generator g, int nrOfEntries) {
      if (!this._objectIndenter.isInline()) {
         --this._nesting;
      }

      if (nrOfEntries > 0) {
         this._objectIndenter.writeIndentation(g, this._nesting);
      } else {
         g.writeRawChar(' ');
      }

      g.writeRawChar('}');
   }

   @Override
   public void writeStartArray(Generator g) {
      if (!this._arrayIndenter.isInline()) {
         ++this._nesting;
      }

      g.writeRawChar('[');
   }

   @Override
   public void writeArrayValueSeparator(Generator g) {
      g.writeRawChar(this._separators.getArrayValueSeparator());
      this._arrayIndenter.writeIndentation(g, this._nesting);
   }

   @Override
   public void writeArrayIndent(Generator g) {
      this._arrayIndenter.writeIndentation(g, this._nesting);
   }

   /**
    * As with objects, an empty array prints as "[ ]", and a non-empty one gets indentation before
    * "]".
    */
   @Override
   public void writeArrayEnd(Generator g, int nrOfValues) {
      if (!this._arrayIndenter.isInline()) {
         --this._nesting;
      }

      if (nrOfValues > 0) {
         this._arrayIndenter.writeIndentation(g, this._nesting);
      } else {
         g.writeRawChar(' ');
      }

      g.writeRawChar(']');
   }

   /**
    * Writes a single space wherever indentation is asked for, ignoring the level; it is the array
    * default, so arrays stay on one line.
    */
   public static class SpaceIndenter extends NoIndenter {
      public static final JsonPrettyPrinter.SpaceIndenter INSTANCE2 = new JsonPrettyPrinter.SpaceIndenter();

      @Override
      public boolean isInline() {
         return true;
      }

      @Override
      public void writeIndentation(Generator g, int level) {
         g.writeRawChar(' ');
      }
   }

   /**
    * Writes nothing and reports itself inline, so it neither breaks lines nor changes the nesting
    * level.
    */
   public static class NoIndenter implements Indenter, Serializable {
      public static final JsonPrettyPrinter.NoIndenter INSTANCE = new JsonPrettyPrinter.NoIndenter();

      @Override
      public boolean isInline() {
         return true;
      }

      @Override
      public void writeIndentation(Generator g, int level) {
      }
   }

   public interface Indenter {
      boolean isInline();

      void writeIndentation(Generator generator, int level);
   }
}
