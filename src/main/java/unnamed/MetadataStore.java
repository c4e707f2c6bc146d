/*
 * Base for metadata stores, holding an in-memory cache created at construction, a settable UUID,
 * and a Gson instance built lazily on the first getGson call under the object lock.
 */
package unnamed;

import com.google.gson.Gson;

import java.util.UUID;

public abstract class MetadataStore<MetadataType, MetadataRequestOptions> {

  public final Cache cache;
  public Gson gson = null;

  public UUID uuid;

  public MetadataStore() {
    cache = new InMemoryCache();
  }

  public final UUID getUuid() {
    return this.uuid;
  }

  public Cache getCache() {
    return this.cache;
  }

  public synchronized Gson getGson() {
    if (this.gson == null) {
      this.gson = new Gson();
    }

    return this.gson;
  }

}
