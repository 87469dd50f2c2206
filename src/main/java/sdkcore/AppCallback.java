package sdkcore;

import android.app.Application;
import android.content.Context;

import du.AppParams;

/**
 * What the host app gives the classroom SDK through TokenCache.initWithMode. Extending AppParams
 * makes ParamSupplier a member type here, so implementations can name it without an import.
 */
public interface AppCallback extends AppParams {

    /**
     * The host's Application, for SDK code that has no context of its own.
     */
    Application getApplication();

    /**
     * Reports which of the app's static references were found null; lastIsCrash tells whether the
     * previous run ended in a crash.
     */
    void reportAppNullCheck(boolean lastIsCrash);

    /**
     * Opens the host's feedback (advice) screen.
     */
    void openAdvice(Context context);

    /**
     * Extra request parameters for the classroom API, or null to keep the defaults.
     */
    ParamSupplier getParamSupplier();
}
