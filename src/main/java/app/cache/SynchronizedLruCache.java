package app.cache;

public final class SynchronizedLruCache extends ObjectPool {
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
  public final boolean releaseIfAbsent(Object key) {
    synchronized (this.lock) {
      return super.releaseIfAbsent(key);
    }
  }
}
