package app.constraints;

import worklog.WorkLogger;

import taskrunner.TaskRunner;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class BroadcastConstraintTracker extends ConstraintTracker {

  public static final String TAG = WorkLogger.tag("BrdcstRcvrCnstrntTrckr");
  public final MultiplexReceiver receiver;

  public BroadcastConstraintTracker(Context context, TaskRunner taskExecutor) {
    super(context, taskExecutor);
    // Kind 0 makes the receiver forward each non-null intent to onBroadcastReceived.
    this.receiver = new MultiplexReceiver(0, this);
  }

  public abstract IntentFilter createIntentFilter();

  public abstract void onBroadcastReceived(Intent intent);

  @Override
  public final void startTracking() {
    WorkLogger logger = WorkLogger.get();
    String name = this.getClass().getSimpleName();
    String tag = TAG;
    logger.debug(tag, name + ": registering receiver", new Throwable[0]);
    IntentFilter filter = this.createIntentFilter();
    // Registering on the application context keeps the receiver independent of any activity's
    // lifetime.
    this.appContext.registerReceiver(this.receiver, filter);
  }

  @Override
  public final void stopTracking() {
    WorkLogger logger = WorkLogger.get();
    String name = this.getClass().getSimpleName();
    logger.debug(TAG, name + ": unregistering receiver", new Throwable[0]);
    MultiplexReceiver myReceiver = this.receiver;
    // Android throws IllegalArgumentException for a receiver that is not registered, so this must
    // follow startTracking.
    this.appContext.unregisterReceiver(myReceiver);
  }
}
