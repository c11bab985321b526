/*
 * Saves calibration settings to a chosen document as a coroutine body. invokeSuspend turns
 * settings into JSON with Gson, writes its UTF-8 bytes to the stream the content resolver opens
 * for uri, and reports success or failure through owner.logColored in white. create copies all
 * four fields into a fresh instance, and invoke runs it at once.
 */
package app.calibration;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import java.io.OutputStream;

import com.google.gson.Gson;
import kotlin.io.CloseableKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;

import timber.log.Timber;

public final class WriteCalibrationFileContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ControllerDiagnostics owner;
    public final Context context;
    public final CalibrationData settings;
    public final Uri uri;

    public WriteCalibrationFileContinuation(CalibrationData calibrationData, Context context, Uri uri, ControllerDiagnostics controllerDiagnostics, Continuation continuation) {
        super(2, continuation);
        this.settings = calibrationData;
        this.context = context;
        this.uri = uri;
        this.owner = controllerDiagnostics;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new WriteCalibrationFileContinuation(settings, context, uri, owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        CoroutineScope scope = (CoroutineScope) obj;
        WriteCalibrationFileContinuation task = (WriteCalibrationFileContinuation) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        try {
            String string = new Gson().toJson(settings);
            // openOutputStream can throw, for example FileNotFoundException when the uri cannot be
            // opened; that Exception is caught below and reported as an unexpected error.
            OutputStream output = context.getContentResolver().openOutputStream(uri);
            if (output != null) {
                try {
                    Intrinsics.checkNotNull(string);
                    // UTF-8 encoding fixes the byte form regardless of the platform default
                    // charset.
                    byte[] bytes = string.getBytes(Charsets.UTF_8);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                    output.write(bytes);
                    output.flush();
                } catch (Throwable throwable) {
                    // close the stream, then let the original failure through
                    CloseableKt.closeFinally(output, throwable);
                    // Rethrowing means an Exception still reaches the outer catch and its message,
                    // while a non-Exception Throwable such as an Error escapes this method.
                    throw throwable;
                }
                // On success the stream is closed with no prior failure, so any error from close
                // propagates to the outer catch.
                CloseableKt.closeFinally(output, null);
            }
            Timber.d("");
            this.owner.logColored(Color.WHITE, "Calibration data saved successfully.");
        }
        catch (Exception e) {
            Timber.e("");
            this.owner.logColored(Color.WHITE, "An unexpected error occurred while saving calibration data.");
        }
        return Unit.INSTANCE;
    }
}
