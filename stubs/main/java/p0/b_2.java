// Stand-in for p0.b_2, an obfuscated library callback (library not identified, not served) that only
// ActionRunnable's merged default kind calls; called members only.
package p0;

import java.io.Serializable;

public interface b_2 {
    void d(int code, Serializable value);
}
