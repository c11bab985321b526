package app.calibration;

import com.alridex.driftguard.MainActivity;

public final class ResetSticksStepFive extends a4.h_2 implements g4.p_2 {
    public final CalibrationSession owner;

    public ResetSticksStepFive(CalibrationSession owner, Y3.d_2 continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    /**
     * Returns a new instance for the given continuation that shares this owner.
     */
    @Override
    public final Y3.d_2 a(Y3.d_2 continuation, Object obj) {
        return new ResetSticksStepFive(this.owner, continuation);
    }

    @Override
    public final Object h(Object obj, Object obj2) {
        q4.x_2 receiver = (q4.x_2) obj;
        return ((ResetSticksStepFive) a((Y3.d_2) obj2, receiver)).m(W3.i.a);
    }

    /**
     * Refreshes the UI through the owner. The cast throws ClassCastException if mainActivity is
     * not a MainActivity.
     */
    @Override
    public final Object m(Object obj) {
        a.a_2.T(obj);
        ((MainActivity) this.owner.mainActivity).refreshUi();
        return W3.i.a;
    }
}
