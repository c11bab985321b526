/*
 * Serves three separate callbacks, and each reads the shared data, payload, extra and time fields
 * in its own way. As a critical section, execute raises the retry counts for a batch of stored
 * events in one SQLite transaction, removes those that reached 16 attempts and hands a future time
 * to the store. As a scheduler hook, b wraps the payload in a task chosen by mode and schedules it
 * after time units of extra. As a completion listener, onComplete opens the in-app review flow and
 * saves the prompt time that MainTaskRunnable checks before asking again.
 */
package app.calibration;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.alridex.driftguard.MainActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public final class EventRetryTask implements OnCompleteListener, U2.g_2, SynchronizationGuard.CriticalSection {
    public final int mode;
    /**
     * Holds the first constructor argument, whose type depends on which method will read it.
     */
    public final Object data;
    public final Object payload;
    /**
     * Used by b as a delay in extra's unit, by execute as an offset added to g.getTime(), and by
     * onComplete as the request time in milliseconds that gets saved.
     */
    public final long time;
    public final Object extra;

    /**
     * Builds the form used by b from an executor, a task, a delay and its unit; mode 1 marks the
     * task as a Runnable.
     */
    public EventRetryTask(U2.f executor, Object task, long time, TimeUnit unit, int mode) {
        this.mode = mode;
        this.data = executor;
        this.payload = task;
        this.time = time;
        this.extra = unit;
    }

    /**
     * Builds the form used by execute and onComplete; here third goes into extra and the time
     * comes last.
     */
    public EventRetryTask(Object first, Object second, Object third, long time, int mode) {
        this.mode = mode;
        this.data = first;
        this.payload = second;
        this.extra = third;
        this.time = time;
    }

    // Bumps the attempt counters, drops events past the retry limit and records the next run
    @Override
    public Object execute() {
        e1.h_2 eventStore = (e1.h_2) this.data;
        f1.h_2 eventDatabase = (f1.h_2) eventStore.c;
        Iterable eventIds = (Iterable) this.payload;
        // With no ids the whole database step is skipped, but the next-run time below is still
        // written.
        if (eventIds.iterator().hasNext()) {
            String incrementAttemptsSql = "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in " + f1.h_2.h(eventIds);
            SQLiteDatabase writableDatabase = eventDatabase.a();
            // The increment, the count and the delete share one transaction. If any of them
            // throws, setTransactionSuccessful is never reached and endTransaction rolls all of
            // them back.
            writableDatabase.beginTransaction();
            try {
                writableDatabase.compileStatement(incrementAttemptsSql).execute();
                // Counting runs after the increment and before the delete, so the counts cover
                // exactly the rows about to be removed. Example: an event at 15 attempts in this
                // batch becomes 16, is counted under its transport name, and is then deleted.
                Cursor cursor = writableDatabase.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name", null);
                try {
                    while (cursor.moveToNext()) {
                        int count = cursor.getInt(0);
                        String transportName = cursor.getString(1);
                        // Each per-transport count is passed to f together with the
                        // MAX_RETRIES_REACHED reason.
                        eventDatabase.f(count, LogEventDropped.Reason.MAX_RETRIES_REACHED, transportName);
                    }
                } finally {
                    // Closed in finally so that a failed read cannot leave the cursor open inside
                    // the transaction.
                    cursor.close();
                }
                writableDatabase.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                writableDatabase.setTransactionSuccessful();
            } finally {
                writableDatabase.endTransaction();
            }
        }
        long nextTime = eventStore.g.getTime() + this.time;
        TransportContext transportContext = (TransportContext) this.extra;
        eventDatabase.c(new f1.e_2(nextTime, transportContext));
        return null;
    }

    @Override
    public ScheduledFuture b(z3.c_2 jobContext) {
        // Mode 1 treats payload as a Runnable; every other mode casts it to Callable, which throws
        // ClassCastException if it is not one.
        switch (this.mode) {
            case 1:
                U2.f executor = (U2.f) this.data;
                U2.d_2 runnableTask = new U2.d_2(executor, (Runnable) this.payload, jobContext, 1);
                return executor.q.schedule(runnableTask, this.time, (TimeUnit) this.extra);
            default:
                U2.f executor2 = (U2.f) this.data;
                U2.e_2 callableTask = new U2.e_2(executor2, (Callable) this.payload, jobContext);
                return executor2.q.schedule(callableTask, this.time, (TimeUnit) this.extra);
        }
    }

    // Launches the review flow once the review request has succeeded
    @Override
    public void onComplete(Task task) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(task, "task");
        // A failed request is only logged and the saved prompt time stays unchanged, so a later
        // launch can still ask.
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            kotlin.jvm.internal.Intrinsics.checkNotNull(reviewInfo);
            MainActivity mainActivity = (MainActivity) this.data;
            Activity activity = (Activity) this.payload;
            ReviewManager reviewManager = (ReviewManager) this.extra;
            Task reviewFlow = reviewManager.launchReviewFlow(activity, reviewInfo);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(reviewFlow, "launchReviewFlow(...)");
            // The result of the review flow itself is not used.
            reviewFlow.addOnCompleteListener(flow -> { });
            SharedPreferences sharedPreferences = mainActivity.mSharedPreferences;
            if (sharedPreferences == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mSharedPreferences");
                throw null;
            }
            // Saves the time captured when the request was made, not when it finished, and the
            // weekly check in MainTaskRunnable compares against it.
            sharedPreferences.edit().putLong("last_review_prompt_time", this.time).apply();
            Timber.tag("REVIEW_");
            Timber.d("");
        } else {
            Timber.d("");
        }
    }
}
