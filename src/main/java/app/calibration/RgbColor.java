/*
 * Value holder for three float colour channels, compared and hashed channel by channel.
 */
package app.calibration;

public final class RgbColor {
    public final float blue;
    public final float green;
    public final float red;

    public RgbColor(float r, float g, float b) {
        this.red = r;
        this.green = g;
        this.blue = b;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RgbColor)) {
            return false;
        }
        RgbColor rgbColor = (RgbColor) obj;
        float f = rgbColor.red;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
        if (Float.compare(this.red, f) != 0) {
            return false;
        }
        if (Float.compare(this.green, rgbColor.green) != 0) {
            return false;
        }
        return Float.compare(this.blue, rgbColor.blue) == 0;
    }

    @Override
    public final int hashCode() {
        // Folds the channels in red, green, blue order with the usual factor of 31, matching the
        // field order equals checks.
        int result = Float.hashCode(this.red) * 31;
        result = (Float.hashCode(this.green) + result) * 31;
        return Float.hashCode(this.blue) + result;
    }

    @Override
    public final String toString() {
        return "RGB(r=" + this.red + ", g=" + this.green + ", b=" + this.blue + ")";
    }
}
