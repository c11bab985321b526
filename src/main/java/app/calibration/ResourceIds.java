/*
 * Declares one public static array of five int identifiers.
 */
package app.calibration;

public abstract class ResourceIds {

    public static final int[] resourceIds = {2130968715, 2130968895, 2130969083, 2130969438, 2130969724};
}
