// Stand-in for c.j, the ActivityResultRegistry inside androidx.activity's ComponentActivity, whose
// fields the merged library kinds 1-2 of ActionRunnable read; the real fields are not accessible, so
// this plain class holds them. Called members only.
package c;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class j {
    /** Request code to key. */
    public final Map<Integer, String> a_3 = new HashMap<>();
    /** Key to callback record (e.d_2). */
    public final Map<String, Object> e = new HashMap<>();
    /** Results parsed while no callback was registered. */
    public final Map<String, Object> f = new HashMap<>();
    /** Raw results kept while no callback was registered. */
    public final Bundle g = new Bundle();
    /** Keys launched and waiting for a result. */
    public final ArrayList<String> d = new ArrayList<>();

    /** Keeps the result for the request code's key; false when the code is unknown. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        String key = a_3.get(requestCode);
        if (key == null) {
            return false;
        }
        d.remove(key);
        // This stub always stores the result as pending, whereas the real registry calls the key's
        // registered callback when one exists.
        g.putParcelable(key, new ActivityResult(resultCode, data));
        return true;
    }
}
