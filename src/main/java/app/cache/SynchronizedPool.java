/*
 * Fixed-size object pool shared across threads: every acquire and release reaches the SimplePool
 * base only while holding the one lock object.
 */
package app.cache;

public final class SynchronizedPool extends androidx.core.util.Pools.SimplePool {
  /**
   * Both overrides take this one lock, so acquire and release never overlap.
   */
  public final Object lock = new Object();

  public SynchronizedPool() {
    // Capacity 12: acquire returns null when the pool is empty, and release returns false once 12
    // objects are held.
    super(12);
  }

  @Override
  public final Object acquire() {
    synchronized (this.lock) {
      return super.acquire();
    }
  }

  @Override
  public final boolean release(Object instance) {
    synchronized (this.lock) {
      return super.release(instance);
    }
  }
}
