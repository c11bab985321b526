/*
 * Maps a byte to text for use as a transform: the byte becomes exactly two hex digits, upper case
 * for kind 0 and lower case for kinds 1 to 6. Any other kind returns null after a non-null check.
 */
package app.calibration;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class HexByteFormatter implements Function1<Byte, CharSequence> {
    /**
     * Chooses the case branch; kinds 1 to 6 behave the same way.
     */
    public final int kind;

    public HexByteFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final CharSequence invoke(Byte obj) {
        switch (this.kind) {
            case 0: {
                Byte value = (Byte) obj;
                // The formatter treats a negative Byte as unsigned, so -1 prints "FF" and 10
                // prints "0A".
                return String.format("%02X", Arrays.copyOf(new Object[]{Byte.valueOf(value.byteValue())}, 1));
            }
            case 1: {
                Byte value = (Byte) obj;
                // Gives lower-case digits, so 0xAB becomes "ab"; a null argument fails when it is
                // unboxed.
                return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(value.byteValue())}, 1));
            }
            case 2: {
                Byte value = (Byte) obj;
                return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(value.byteValue())}, 1));
            }
            case 3: {
                Byte value = (Byte) obj;
                byte raw = value.byteValue();
                return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(raw)}, 1));
            }
            case 4: {
                Byte value = (Byte) obj;
                byte raw = value.byteValue();
                return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(raw)}, 1));
            }
            case 5: {
                Byte value = (Byte) obj;
                byte raw = value.byteValue();
                return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(raw)}, 1));
            }
            case 6: {
                Byte value = (Byte) obj;
                byte raw = value.byteValue();
                return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(raw)}, 1));
            }
            default:
                // A null argument throws here; any non-null one returns null.
                Intrinsics.checkNotNullParameter(obj, "it");
                return null;
        }
    }
}
