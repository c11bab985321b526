// Stand-in for U2.d_2, Firebase common's schedule(Runnable) task (firebase-common, not served), built
// by EventRetryTask's merged library mode 1; called members only. Running it runs the task.
package U2;

public final class d_2 implements Runnable {
    private final Runnable task;

    public d_2(f executor, Runnable task, z3.c_2 completer, int kind) {
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
