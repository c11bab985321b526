/*
 * Base for constraint trackers fed by system broadcasts. A subclass supplies the IntentFilter and
 * handles each Intent. This class owns one MultiplexReceiver of kind 0, whose onReceive passes
 * non-null intents to onBroadcastReceived.
 */
package app.constraints;

import androidx.work.Logger;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class BroadcastConstraintTracker extends ConstraintTracker {

  public static final String TAG = Logger.tagWithPrefix("BrdcstRcvrCnstrntTrckr");
  public final MultiplexReceiver receiver;

  public BroadcastConstraintTracker(Context context, TaskExecutor taskExecutor) {
    super(context, taskExecutor);
    // Built once per tracker so startTracking and stopTracking register and unregister the same
    // instance. Android throws if asked to unregister a receiver it does not hold.
    this.receiver = new MultiplexReceiver(0, this);
  }

  public abstract IntentFilter createIntentFilter();

  public abstract void onBroadcastReceived(Intent intent);

  @Override
  public final void startTracking() {
    Logger logger = Logger.get();
    String name = this.getClass().getSimpleName();
    String tag = TAG;
    logger.debug(tag, name + ": registering receiver");
    IntentFilter filter = this.createIntentFilter();
    this.appContext.registerReceiver(this.receiver, filter);
  }

  @Override
  public final void stopTracking() {
    Logger logger = Logger.get();
    String name = this.getClass().getSimpleName();
    logger.debug(TAG, name + ": unregistering receiver");
    MultiplexReceiver myReceiver = this.receiver;
    this.appContext.unregisterReceiver(myReceiver);
  }
}
