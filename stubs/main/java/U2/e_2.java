// Stand-in for U2.e_2, Firebase common's schedule(Callable) task (firebase-common, not served), built
// by EventRetryTask's merged library modes; called members only. Calling it calls the task.
package U2;

import java.util.concurrent.Callable;

public final class e_2 implements Callable<Object> {
    private final Callable<?> task;

    public e_2(f executor, Callable<?> task, z3.c_2 completer) {
        this.task = task;
    }

    @Override
    public Object call() throws Exception {
        return task.call();
    }
}
