package app.concurrent;

import java.util.concurrent.Executor;

/**
 * Executor that runs each passed runnable right away on the calling thread
 */
public final class DirectExecutor implements Executor {
    public static final DirectExecutor INSTANCE = new DirectExecutor();
    @Override
    public final void execute(final Runnable runnable) {
        // Exceptions from the runnable propagate directly to the caller of execute.
        runnable.run();
    }
}
