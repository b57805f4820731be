// Stand-in for the China Telecom one-click login SDK (CtAuth): handle on the auth page given to click listeners.
package cn.com.chinatelecom.account.sdk.inter;

import android.view.View;

public interface UiHandler {
    View findViewById(int id);

    /** Goes on with the login the clicked button started. */
    void continueExecution();
}
