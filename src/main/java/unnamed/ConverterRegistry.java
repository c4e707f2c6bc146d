/*
 * Picks the ChronologyProvider for a requested class and memoizes the choice per class.
 * findConverter drops converters that cannot accept the class, returning an exact match at once.
 * It then drops any converter whose supported type is a supertype of another survivor's: one
 * survivor wins and several throw. Every drop goes through removeConverter, which builds a new
 * registry, so the registry being searched is not changed. getConverter checks the cache first and
 * calls findConverter only on a miss.
 */
package unnamed;

public class ConverterRegistry {
   public final ChronologyProvider[] converters;
   /**
    * Open-addressed table keyed by Class identity. Its length stays a power of two (16, then
    * doubled), so hash & (length - 1) is a valid slot, and at least one slot is always left empty
    * so that probing ends.
    */
   public CacheEntry[] cache;

   public ConverterRegistry(ChronologyProvider[] converters) {
      this.converters = converters;
      this.cache = new CacheEntry[16];
   }

   public static ChronologyProvider findConverter(ConverterRegistry registry, Class<?> type) {
      ChronologyProvider[] converters = registry.converters;
      int index = converters.length;
      int remaining = index;

      // Drop every converter that cannot handle the type; an exact match is returned at once.
      while (--index >= 0) {
         ChronologyProvider converter = converters[index];
         Class<?> supportedType = converter.getSupportedType();
         if (supportedType == type) {
            return converter;
         }

         // A converter is kept when its supported type is non-null and is the class or one of its
         // supertypes, or any non-null type when the class is null.
         if (supportedType != null && (type == null || supportedType.isAssignableFrom(type))) {
            continue;
         }

         // Scanning from the end means removing at index leaves every lower index, still to be
         // visited, pointing at the same converter.
         registry = registry.removeConverter(index, null);
         converters = registry.converters;
         remaining = converters.length;
      }

      // A null class only matches a converter whose supported type is null, which is returned
      // above, so otherwise it ends here with null. An empty or fully filtered set also returns
      // null.
      if (type != null && remaining != 0) {
         if (remaining == 1) {
            return converters[0];
         }

         // Drop converters whose supported type is a supertype of another candidate's.
         int length = remaining;
         int i = remaining;
         while (--i >= 0) {
            Class<?> supportedType = converters[i].getSupportedType();
            int newLength = length;
            int j = length;
            while (--j >= 0) {
               // All survivors have non-null supported types here. Example: for ArrayList with
               // converters for Object, Collection and List, i at List removes Collection and then
               // Object, leaving only List.
               if (j != i && converters[j].getSupportedType().isAssignableFrom(supportedType)) {
                  registry = registry.removeConverter(j, null);
                  converters = registry.converters;
                  newLength = converters.length;
                  // After a removal, i is moved to the last index of the shortened array, and the
                  // outer decrement then continues below it.
                  i = newLength - 1;
               }
            }
            length = newLength;
         }

         if (length == 1) {
            return converters[0];
         }

         StringBuilder builder = new StringBuilder();
         builder.append("Unable to find best converter for type \"");
         builder.append(type.getName());
         builder.append("\" from remaining set: ");

         for (int k = 0; k < length; ++k) {
            ChronologyProvider converter = converters[k];
            Class<?> supportedType = converter.getSupportedType();
            builder.append(converter.getClass().getName());
            builder.append('[');
            builder.append(supportedType == null ? null : supportedType.getName());
            builder.append("], ");
         }

         throw new IllegalStateException(builder.toString());
      }

      return null;
   }

   /**
    * Returns a new registry with a fresh empty cache. index must lie in 0..length-1, and an index
    * at or past the end throws IndexOutOfBoundsException. When removed is non-null, its first slot
    * receives the dropped converter.
    */
   public ConverterRegistry removeConverter(int index, ChronologyProvider[] removed) {
      ChronologyProvider[] converters = this.converters;
      int length = converters.length;
      if (index < length) {
         if (removed != null) {
            removed[0] = converters[index];
         }

         ChronologyProvider[] remaining = new ChronologyProvider[length - 1];
         int next = 0;

         for (int i = 0; i < length; ++i) {
            if (i != index) {
               remaining[next] = this.converters[i];
               ++next;
            }
         }

         return new ConverterRegistry(remaining);
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   public ChronologyProvider getConverter(Class<?> type) {
      CacheEntry[] entries = this.cache;
      int length = entries.length;
      int index = type == null ? 0 : type.hashCode() & length - 1;

      // Open addressing with linear probing that wraps around to the start.
      while (true) {
         CacheEntry entry = entries[index];
         if (entry == null) {
            break;
         }

         if (entry.type == type) {
            return entry.converter;
         }

         if (++index >= length) {
            index = 0;
         }
      }

      // On a miss, index is the empty slot where probing stopped, so the new entry lands there. A
      // null result is cached too, so later lookups for that class skip the search.
      ChronologyProvider converter = findConverter(this, type);
      CacheEntry newEntry = new CacheEntry(type, converter);
      CacheEntry[] copy = entries.clone();
      copy[index] = newEntry;

      for (int i = 0; i < length; ++i) {
         if (copy[i] == null) {
            this.cache = copy;
            return converter;
         }
      }

      // The table is full: rehash into one twice as large.
      int newLength = length << 1;
      CacheEntry[] grown = new CacheEntry[newLength];

      for (int i = 0; i < length; ++i) {
         CacheEntry moved = copy[i];
         Class<?> movedType = moved.type;
         // Example: growing from 16 to 32 slots, a hash ending in binary 10101 moves from slot 5
         // (hash & 15) to slot 21 (hash & 31).
         int slot = movedType == null ? 0 : movedType.hashCode() & newLength - 1;
         while (grown[slot] != null) {
            if (++slot >= newLength) {
               slot = 0;
            }
         }
         grown[slot] = moved;
      }

      this.cache = grown;
      return converter;
   }

   public int size() {
      return this.converters.length;
   }

   public static class CacheEntry {
      public final Class<?> type;
      public final ChronologyProvider converter;

      public CacheEntry(Class<?> type, ChronologyProvider converter) {
         this.type = type;
         this.converter = converter;
      }
   }
}
