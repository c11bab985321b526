/*
 * Mutable set of four glow integers, reported alongside fixed framebuffer and flag values that are
 * not stored as fields. Only the four glow fields decide equality and vary the hash.
 */
package app.calibration;

public final class ShaderSettings {
    /**
     * These fields are mutable and feed hashCode, so changing one while the object sits in a
     * hash-based collection makes it unfindable there.
     */
    public int aGlow;
    public int bGlow;
    public int xGlow;
    public int yGlow;


    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShaderSettings)) {
            return false;
        }
        ShaderSettings shaderSettings = (ShaderSettings) obj;
        shaderSettings.getClass();
        int i = this.aGlow;
        // Two instances with the same four glow values are equal; the fixed values in hashCode and
        // toString cannot differ between instances.
        return i == shaderSettings.aGlow && this.bGlow == shaderSettings.bGlow && this.xGlow == shaderSettings.xGlow && this.yGlow == shaderSettings.yGlow;
    }

    @Override
    public final int hashCode() {
        // the fixed framebuffer size (512x512) and the two zero flags are hashed first
        int result = Integer.hashCode(512) * 31;
        result = (Integer.hashCode(512) + result) * 31;
        result = (Integer.hashCode(0) + result) * 31;
        result = (Integer.hashCode(0) + result) * 31;
        // The constant prefix offsets every hash by the same amount, so hashes still vary only
        // with the glow values.
        result = (Integer.hashCode(this.aGlow) + result) * 31;
        result = (Integer.hashCode(this.bGlow) + result) * 31;
        result = (Integer.hashCode(this.xGlow) + result) * 31;
        return Integer.hashCode(this.yGlow) + result;
    }

    @Override
    public final String toString() {
        int i = this.aGlow;
        int i2 = this.bGlow;
        int i3 = this.xGlow;
        int i4 = this.yGlow;
        // The 512, 512, 0 and 0 are written as literals and always print the same, whatever the
        // glow values.
        StringBuilder sb = new StringBuilder("ShaderSettings(framebufferWidth=512, framebufferHeight=512, disableShapes=0, alternateColor=0, aGlow=");
        sb.append(i);
        sb.append(", bGlow=");
        sb.append(i2);
        sb.append(", xGlow=");
        sb.append(i3);
        sb.append(", yGlow=");
        sb.append(i4);
        sb.append(")");
        return sb.toString();
    }
}
