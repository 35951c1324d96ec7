package DalbeNia;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * Collection of value stores that are loaded lazily from the locations mapped to each key. This
 * class also implements the {@link ValueStore} methods and delegates them to the loaded stores.
 */
class LazySourceMap implements ValueStore {
  /**
   * Static, so loads from every instance are serialized on one lock.
   */
  private static final Object LOCK = new Object();
  private HashMap<String, String> sources;
  private Hashtable<String, ValueStore> loaded = new Hashtable<String, ValueStore>();
  private ValueStoreLoader loader = new ValueStoreLoader();
  private LoadContext context;

  LazySourceMap(LoadContext ctx, HashMap<String, String> map) {
    this.context = ctx;
    this.sources = map;
  }

  /**
   * Loads and caches one store per key. Two keys mapped to the same location share one store.
   * A load that throws caches nothing, so the next call retries.
   */
  private ValueStore getSource(String key) throws Exception {
    // see if have a cached delegate
    if (this.loaded.containsKey(key)) {
      return this.loaded.get(key);
    }

    // Re-checked under the lock, since another thread may have loaded the key while this one
    // waited.
    synchronized (LazySourceMap.LOCK) {
      // make sure doesnt exist just in case we were queued for a sec
      if (this.loaded.containsKey(key)) {
        return this.loaded.get(key);
      }
  
      // check that our map has a mapping
      if (!this.sources.containsKey(key)) {
        return null;
      }
  
      // get the string resource descriptor and load it!
      String loc = this.sources.get(key);
      ValueStore theSource = this.loader.load(this.context, loc);
  
      // save reference
      this.loaded.put(key, theSource);
      return theSource;
    }
  }

  /**
   * Checks the mapping only and never triggers a load.
   */
  @Override
  public boolean contains(String key) throws Exception {
    return this.sources.containsKey(key);
  }

  @Override
  public String getValue(String key) throws Exception {
    ValueStore theSource = this.getSource(key);
    if (theSource != null) {
      return theSource.getValue(key);
    }

    return null;
  }

  /**
   * Keys without a mapping are ignored here and in setInt and remove; getValue returns null for
   * them.
   */
  @Override
  public void setValue(String key, String val) throws Exception {
    ValueStore theSource = this.getSource(key);
    if (theSource != null) {
      theSource.setValue(key, val);
    }
  }
  
  @Override
  public void setInt(String key, int val) throws Exception {
    ValueStore theSource = this.getSource(key);
    if (theSource != null) {
      theSource.setInt(key, val);
    }
  }

  @Override
  public void remove(String key) throws Exception {
    ValueStore theSource = this.getSource(key);
    if (theSource != null) {
      theSource.remove(key);
    }
  }
}
