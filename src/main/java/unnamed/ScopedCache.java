/*
 * Caches values at two levels: an outer map keyed by the owner's class name, or by a fixed key
 * when the owner is null, and inner maps keyed by a string. Both get and put resolve the inner map
 * through getOrCreateMap, so reading an unknown scope creates an empty inner map. The MapFactory
 * supplies both map levels and decides how put stores a value.
 */
package unnamed;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ScopedCache<T extends LogHandler>
{
    public static final String NULL_SCOPE_KEY;
    public final MapFactory<T> factory;
    public final Map<String, Map<String, T>> cache;
    
    public ScopedCache() {
        this( (MapFactory<T>)new ConcurrentMapFactory() );
    }
    
    public T get( final String s, final Owner owner ) {
        return this.getOrCreateMap( keyOf( owner ) ).get( s );
    }

    public final Map<String, T> getOrCreateMap(final String key) {
        Map<String, T> map = this.cache.get(key);
        if (map == null) {
            map = this.factory.newMap();
            // putIfAbsent settles races: if another thread installed a map first, that map is used
            // and the new one is dropped.
            final Map<String, T> existing = this.cache.putIfAbsent(key, map);
            if (existing != null) map = existing;
        }
        return map;
    }

    public static String keyOf( final Owner owner ) {
        // Scoping is by class, not by instance, so two owners of the same class share one inner
        // map.
        return ( owner == null ) ? ScopedCache.NULL_SCOPE_KEY : owner.getClass().getName();
    }

    public void put( final String s, final Owner owner, final T t ) {
        this.factory.putValue( this.getOrCreateMap( keyOf( owner ) ), s, t );
    }

    public ScopedCache( final MapFactory<T> factory ) {
        this.factory = Objects.requireNonNull( factory, "factory" );
        this.cache = factory.newNestedMap();
    }
    
    public interface MapFactory<T extends LogHandler>
    {
        Map<String, T> newMap();
        
        Map<String, Map<String, T>> newNestedMap();
        
        void putValue(final Map<String, T> container, final String key, final T value);
    }
    
    public static class ConcurrentMapFactory<T extends LogHandler> implements MapFactory<T>
    {
        @Override
        public Map<String, T> newMap() {
            return new ConcurrentHashMap<String, T>();
        }
        
        @Override
        public Map<String, Map<String, T>> newNestedMap() {
            return new ConcurrentHashMap<String, Map<String, T>>();
        }
        
        /**
         * Uses putIfAbsent, so a second put for the same key is ignored and the first value stays.
         * The cast assumes the map came from newMap.
         */
        @Override
        public void putValue(final Map<String, T> map, final String s, final T t) {
            ((ConcurrentMap<String, T>) map).putIfAbsent(s, t);
        }
    }

    static
    {
        NULL_SCOPE_KEY=MessageFactory.class.getName();
    }
}
