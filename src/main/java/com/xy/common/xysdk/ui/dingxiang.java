/*
 * Activity that shows the layout named dingxiang and attaches a click listener to the button whose
 * id is named dingxiang.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.xy.common.xysdk.util.ResourceHelper;

public class dingxiang extends BaseControlActivity {

    private Button button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both resources are found by name at runtime, so the layout and id must keep these names.
        setContentView(ResourceHelper.getResourceId(this, "layout", "dingxiang"));
        button = (Button) findViewById(ResourceHelper.getResourceId(this, "id", "dingxiang"));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
