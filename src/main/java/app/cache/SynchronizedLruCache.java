package app.cache;

public final class SynchronizedLruCache extends androidx.core.util.Pools.SimplePool {
  /**
   * Both overrides take this one lock, so acquire and releaseIfAbsent never overlap.
   */
  public final Object lock = new Object();

  public SynchronizedLruCache() {
    super(12);
  }

  @Override
  public final Object acquire() {
    synchronized (this.lock) {
      return super.acquire();
    }
  }

  @Override
  public final boolean release(Object key) {
    synchronized (this.lock) {
      return super.release(key);
    }
  }
}
