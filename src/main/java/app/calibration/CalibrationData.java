package app.calibration;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class CalibrationData {

    public final String serialNumber;

    public final ArrayList calibrationValues;

    /**
     * serialNumber must be non-null. calibrationValues is stored as given, so a null list makes
     * equals, hashCode and toString-based comparisons fail.
     */
    public CalibrationData(String serialNumber, ArrayList calibrationValues) {
        Intrinsics.checkNotNullParameter(serialNumber, "serialNumber");
        this.serialNumber = serialNumber;
        this.calibrationValues = calibrationValues;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CalibrationData)) {
            return false;
        }
        CalibrationData calibrationData = (CalibrationData) obj;
        if (!Intrinsics.areEqual(this.serialNumber, calibrationData.serialNumber)) {
            return false;
        }
        return this.calibrationValues.equals(calibrationData.calibrationValues);
    }

    @Override
    public final int hashCode() {
        // Uses the same two fields as equals, so equal instances hash alike.
        return this.calibrationValues.hashCode() + (this.serialNumber.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "CalibrationData(serialNumber=" + this.serialNumber + ", calibrationValues=" + this.calibrationValues + ")";
    }
}
