/*
 * Bundles one of several deferred actions into a Runnable: the int kind fixed at construction
 * picks the branch that run() executes, and target, extra and value are read differently by each
 * branch. Kind 0 refreshes a MainActivity's battery icon and status text from a percentage and an
 * HTML string. Kind 1 hands a synchronous activity result to a c.j through its lookup tables. Kind
 * 2 reports an IntentSender failure to c.j as a result Intent, and any other kind forwards value
 * and extra to a delegate. Every branch casts target and extra, so the constructor arguments must
 * match the kind.
 */
package app.calibration;

import android.content.Intent;
import android.content.IntentSender;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alridex.driftguard.MainActivity;
import com.alridex.driftguard.R;

import java.io.Serializable;

public final class ActionRunnable implements Runnable {
    /**
     * Kind 0 reads target as the MainActivity, extra as the Ref.ObjectRef holding the status HTML
     * and value as the battery percent; kinds 1 and 2 read target as a c.j, with value used as a
     * lookup index for kind 1 and as the request code for kind 2.
     */
    public final Object target;
    public final Object extra;
    public final int value;
    public final int kind;

    public ActionRunnable(int value, int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.extra = extra;
    }

    /**
     * Shortcut for the battery update: kind is fixed to 0, so run() always takes the battery
     * branch.
     */
    public ActionRunnable(MainActivity activity, kotlin.jvm.internal.Ref.ObjectRef batteryStatusHtml, int batteryPercent) {
        this.kind = 0;
        this.target = activity;
        this.extra = batteryStatusHtml;
        this.value = batteryPercent;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity activity = (MainActivity) this.target;
                kotlin.jvm.internal.Ref.ObjectRef batteryStatusHtml = (kotlin.jvm.internal.Ref.ObjectRef) this.extra;
                int batteryPercent = this.value;

                ImageView batteryIcon = activity.batteryIcon;
                // A null field means it was never assigned, and the Kotlin helper throws
                // UninitializedPropertyAccessException, so the throw null after it is never
                // reached; the same pattern guards every later read of the field.
                if (batteryIcon == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("batteryIcon");
                    throw null;
                }
                // Only GONE is switched to VISIBLE; an INVISIBLE icon stays hidden while its image
                // is still updated below.
                if (batteryIcon.getVisibility() == View.GONE) {
                    batteryIcon = activity.batteryIcon;
                    if (batteryIcon == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("batteryIcon");
                        throw null;
                    }
                    batteryIcon.setVisibility(View.VISIBLE);
                }

                TextView batteryStatus = activity.batteryStatus;
                if (batteryStatus == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("batteryStatus");
                    throw null;
                }
                // The status text is taken as HTML, so markup in batteryStatusHtml.element is
                // rendered rather than shown literally.
                batteryStatus.setText(Html.fromHtml((String) batteryStatusHtml.element));

                // Tiers are tested from the top and the first match wins, each bound inclusive: 97
                // or exactly 95 shows the charging image, 80 full, 60 three bars, 30 two bars, 15
                // one bar, and 14, zero or a negative value the empty image.
                if (batteryPercent >= 95) {
                    batteryIcon = activity.batteryIcon;
                    if (batteryIcon != null) {
                        batteryIcon.setImageResource(R.drawable.vd_controller_battery_charging);
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("batteryIcon");
                        throw null;
                    }
                } else if (batteryPercent >= 75) {
                    batteryIcon = activity.batteryIcon;
                    if (batteryIcon != null) {
                        batteryIcon.setImageResource(R.drawable.vd_controller_battery_full);
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("batteryIcon");
                        throw null;
                    }
                } else if (batteryPercent >= 50) {
                    batteryIcon = activity.batteryIcon;
                    if (batteryIcon != null) {
                        batteryIcon.setImageResource(R.drawable.vd_controller_battery_three_bars);
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("batteryIcon");
                        throw null;
                    }
                } else if (batteryPercent >= 25) {
                    batteryIcon = activity.batteryIcon;
                    if (batteryIcon != null) {
                        batteryIcon.setImageResource(R.drawable.vd_controller_battery_two_bars);
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("batteryIcon");
                        throw null;
                    }
                } else if (batteryPercent >= 15) {
                    batteryIcon = activity.batteryIcon;
                    if (batteryIcon != null) {
                        batteryIcon.setImageResource(R.drawable.vd_controller_battery_one_bar);
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("batteryIcon");
                        throw null;
                    }
                } else {
                    batteryIcon = activity.batteryIcon;
                    if (batteryIcon != null) {
                        batteryIcon.setImageResource(R.drawable.vd_controller_battery_empty);
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("batteryIcon");
                        throw null;
                    }
                }
                return;
            }
            case 1: {
                androidx.activity.result.contract.ActivityResultContract.SynchronousResult resultHolder = (androidx.activity.result.contract.ActivityResultContract.SynchronousResult) this.extra;
                Object result = resultHolder.getValue();
                c.j outerThis = (c.j) this.target;
                // value indexes a_3 to find a String key; with no key the result is dropped and
                // nothing changes.
                String key = (String) outerThis.a_3.get(this.value);
                e.d_2 activityResultRecord;
                androidx.activity.result.ActivityResultCallback activityResultCallback;
                if (key == null) {
                    return;
                }
                activityResultRecord = (e.d_2) outerThis.e.get(key);
                // With no record for the key, or a record whose callback a is null, the result is
                // not delivered: it is put into f under the key and the key is removed from g.
                if (activityResultRecord == null
                        || (activityResultCallback = activityResultRecord.a) == null) {
                    outerThis.g.remove(key);
                    outerThis.f.put(key, result);
                    return;
                }
                // The callback runs only when d.remove(key) returns true.
                if (outerThis.d.remove(key)) {
                    activityResultCallback.onActivityResult(result);
                }
                return;
            }
            case 2: {
                c.j outerThis = (c.j) this.target;
                int requestCode = this.value;
                // Result code 0 equals Activity.RESULT_CANCELED; the failure travels as an extra
                // on an Intent with the intent-sender request action, passed to outerThis.a with
                // the stored request code.
                int resultCode = 0;
                Intent intent = new Intent().setAction(
                        "androidx.activity.result.contract.action.INTENT_SENDER_REQUEST");
                intent.putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                        (IntentSender.SendIntentException) this.extra);
                outerThis.a(requestCode, resultCode, intent);
                return;
            }
            default: {
                ((p0.b_2) ((com.google.android.gms.internal.ads.g_2) this.target).c).d(this.value, (Serializable) this.extra);
                return;
            }
        }
    }
}
