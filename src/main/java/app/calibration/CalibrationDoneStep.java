package app.calibration;

import com.alridex.driftguard.MainActivity;

public final class CalibrationDoneStep extends a4.h_2 implements g4.p_2 {
    public final CalibrationSession owner;

    public CalibrationDoneStep(CalibrationSession owner, Y3.d_2 continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final Y3.d_2 a(Y3.d_2 continuation, Object obj) {
        return new CalibrationDoneStep(this.owner, continuation);
    }

    @Override
    public final Object h(Object obj, Object obj2) {
        q4.x_2 receiver = (q4.x_2) obj;
        return ((CalibrationDoneStep) a((Y3.d_2) obj2, receiver)).m(W3.i.a);
    }

    /**
     * Refreshes the UI first and then logs the completion message, passing -1 as logColored's
     * first argument. The MainActivity cast throws ClassCastException for any other type.
     */
    @Override
    public final Object m(Object obj) {
        a.a_2.T(obj);
        CalibrationSession calibrationSession = this.owner;
        ((MainActivity) calibrationSession.mainActivity).refreshUi();
        calibrationSession.logColored(-1, "Calibration Completed");
        return W3.i.a;
    }
}
