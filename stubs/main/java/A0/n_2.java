// Stand-in for A0.n_2, the compiled app's merged completion listener (kind 22) that EventRetryTask
// adds to the launchReviewFlow task; its code was not recovered, so it does nothing.
package A0;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class n_2 implements OnCompleteListener<Object> {
    public final int kind;

    public n_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void onComplete(Task<Object> task) {
    }
}
