/*
 * Runnable whose run returns at once for every mode, so posting it has no effect.
 */
package app.calibration;

public final class IdleTask implements Runnable {
    public final int mode;

    public IdleTask(int mode) {
        this.mode = mode;
    }

    // Both modes do nothing
    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                return;
            default:
                return;
        }
    }
}
