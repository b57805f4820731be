// Stand-in for the China Telecom one-click login SDK (CtAuth): click callback for views of the auth page that the
// app registered with AuthViewConfig.Builder.setViewClickListener; the view's tag is its index in that list.
package cn.com.chinatelecom.account.sdk.inter;

import android.view.View;

public interface OnViewClickListener {
    void onClick(View view, UiHandler uiHandler);
}
