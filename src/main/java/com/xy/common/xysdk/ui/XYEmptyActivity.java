/*
 * Shows an empty layout and at once asks the shared OneClickLoginHelper to open its authorization
 * page over this activity; onResume only calls the base class.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;

import com.xy.common.xysdk.util.ResourceHelper;

public class XYEmptyActivity extends BaseControlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "activity_empty"));

        OneClickLoginHelper.getInstance().openAuthPage(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
