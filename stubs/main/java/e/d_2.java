// Stand-in for e.d_2, androidx.activity's ActivityResultRegistry.CallbackAndContract (not accessible
// outside its package), read by ActionRunnable's merged library kind 1; called members only.
package e;

import androidx.activity.result.ActivityResultCallback;

public class d_2 {
    public ActivityResultCallback a;
}
