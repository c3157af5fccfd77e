/*
 * Provides RxJava consumers, mostly error handlers, chosen by an int kind. accept sends every kind
 * except 8 to handle. Depending on the kind, handle drops the throwable, reports it to
 * ErrorReporter (kinds 1, 4 and 6 then log under observeLocation, kinds 2, 5 and 7 under
 * observeTimeZone, and kind 3 only reports), or passes it to RxJavaPlugins.onError. Kind 8 does
 * nothing and names itself EmptyConsumer. The static instances let callers reuse one object per
 * kind.
 */
package app.location;

import android.util.Log;

import io.reactivex.rxjava3.exceptions.OnErrorNotImplementedException;
import io.reactivex.rxjava3.exceptions.UndeliverableException;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import reporting.ErrorReporter;

// Error handlers for several streams share this class; kind 8 ignores its input.
public final class LogErrorConsumer implements Consumer<Object> {
    /**
     * Shared instances exist only for kinds 0 to 7. Kinds 8, 9 and any other value need the
     * constructor.
     */
    public static final LogErrorConsumer SINK_0 = new LogErrorConsumer(0);
    public static final LogErrorConsumer SINK_1 = new LogErrorConsumer(1);
    public static final LogErrorConsumer SINK_2 = new LogErrorConsumer(2);
    public static final LogErrorConsumer SINK_3 = new LogErrorConsumer(3);
    public static final LogErrorConsumer SINK_4 = new LogErrorConsumer(4);
    public static final LogErrorConsumer SINK_5 = new LogErrorConsumer(5);
    public static final LogErrorConsumer SINK_6 = new LogErrorConsumer(6);
    public static final LogErrorConsumer SINK_7 = new LogErrorConsumer(7);
    /**
     * Fixed at construction. accept, handle and toString all branch on it, so a given instance
     * always behaves the same way.
     */
    public final int kind;

    public LogErrorConsumer(int i) {
        this.kind = i;
    }

    @Override
    public final void accept(Object it) {
        // Every kind except 8 casts to Throwable, so any other argument type throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                handle((Throwable) it);
                return;
            case 1:
                handle((Throwable) it);
                return;
            case 2:
                handle((Throwable) it);
                return;
            case 3:
                handle((Throwable) it);
                return;
            case 4:
                handle((Throwable) it);
                return;
            case 5:
                handle((Throwable) it);
                return;
            case 6:
                handle((Throwable) it);
                return;
            case 7:
                handle((Throwable) it);
                return;
            // Kind 8 never reads its argument, so it accepts any value, null included, without
            // failing.
            case 8:
                break;
            // Ends in break rather than return, which behaves the same because nothing follows the
            // switch.
            case 9:
                handle((Throwable) it);
                break;
            default:
                handle((Throwable) it);
                return;
        }
    }

    public final void handle(Throwable it) {
        // Kind 0 drops the error. Kinds 1 to 7 record it through the error reporter, and the Log.d
        // kinds call toString, so a null throwable fails there. Kind 9 forwards it unwrapped; any
        // other kind reaching here wraps it in OnErrorNotImplementedException first.
        switch (this.kind) {
            case 0:
                return;
            case 1:
                // The error is reported before it is logged, so the report is made even if the
                // Log.d call then fails.
                ErrorReporter.getInstance().report(it);
                Log.d("observeLocation", it.toString());
                return;
            case 2:
                ErrorReporter.getInstance().report(it);
                Log.d("observeTimeZone", it.toString());
                return;
            case 3:
                ErrorReporter.getInstance().report(it);
                boolean expected = it instanceof UndeliverableException;
                return;
            case 4:
                ErrorReporter.getInstance().report(it);
                Log.d("observeLocation", it.toString());
                return;
            case 5:
                ErrorReporter.getInstance().report(it);
                Log.d("observeTimeZone", it.toString());
                return;
            case 6:
                ErrorReporter.getInstance().report(it);
                Log.d("observeLocation", it.toString());
                return;
            case 7:
                ErrorReporter.getInstance().report(it);
                Log.d("observeTimeZone", it.toString());
                return;
            case 9:
                // RxJavaPlugins.onError goes to the installed global error handler. With no
                // handler set, RxJava prints the stack trace and passes the error to the current
                // thread's uncaught exception handler.
                RxJavaPlugins.onError(it);
                return;
            default:
                // OnErrorNotImplementedException is RxJava's wrapper for an error that reached a
                // subscriber with no error callback.
                RxJavaPlugins.onError(new OnErrorNotImplementedException(it));
                return;
        }
    }

    @Override
    public final String toString() {
        // Only kind 8 has its own name. Every other kind keeps Object's default class-and-hash
        // string.
        switch (this.kind) {
            case 8:
                return "EmptyConsumer";
            default:
                return super.toString();
        }
    }
}
