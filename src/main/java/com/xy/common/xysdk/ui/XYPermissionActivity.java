/*
 * Shows a permissions notice that the user must answer by agreeing or disagreeing, since the back
 * key does not close it. Agreeing stores the accepted flag, calls the shared agreement callback if
 * one is set, and finishes. Disagreeing turns off the SDK permission request, stores the refusal,
 * calls the same callback, and records the permission timestamps before finishing. Tapping the
 * phone or storage entry opens a dialog with the matching explanation. onCreate finds every view
 * by resource name through ResourceHelper, and setClickListeners relies on those fields already
 * being set.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.PermissionTimer;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;

public class XYPermissionActivity extends BaseControlActivity {
    private TextView phoneTextView;
    private TextView storageTextView;
    private TextView disagreeTextView;
    private TextView agreeTextView;
    private View lineOne;
    private View lineTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou_activity_permission_specification"));
        TextView titleTextView = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_permission_title"));

        agreeTextView = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_permission_agree"));

        disagreeTextView = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_permission_disagree"));

        storageTextView = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_permission_storage"));

        phoneTextView = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_permission_phone"));
        lineOne = findViewById(ResourceHelper.getResourceId(this, "id", "line_one"));
        lineTwo = findViewById(ResourceHelper.getResourceId(this, "id", "line_two"));

        // Both divider lines get a drawable built from the theme's main colour, so they follow
        // XYTheme rather than a colour fixed in the layout.
        lineOne.setBackground(ViewStyleUtils.createRoundedDrawable(this, XYTheme.mainColor,0));
        lineTwo.setBackground(ViewStyleUtils.createRoundedDrawable(this, XYTheme.mainColor,0));
        setClickListeners();
    }

    /**
     * Public, but it dereferences the view fields, so it only works after onCreate has looked them
     * up.
     */
    public void setClickListeners(){
        agreeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //设置用户之前确认过权限
                PreferenceUtils.setXYPermission(XYPermissionActivity.this,true);
                // Agree and disagree both report success() on the same static callback, so the
                // stored permission flag is what tells the two answers apart.
                if (StringUtils.xy2UserAgreementCallback != null)
                    StringUtils.xy2UserAgreementCallback.success();
                XYPermissionActivity.this.finish();
            }
        });

        disagreeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first two arguments are false, and the presenter's current
                // isPermissionExplain value is passed through unchanged.
                XYSdk.setRequestPermission(false,false, XYSdkPresenter.isPermissionExplain);
                PreferenceUtils.setXYPermission(XYPermissionActivity.this,false);
                if (StringUtils.xy2UserAgreementCallback != null)
                    StringUtils.xy2UserAgreementCallback.success();
                // The permission time stamps are written after the callback, if any, has run.
                PermissionTimer.getInstance().savePermissionTime(XYPermissionActivity.this);
                // Runs together with PermissionTimer so both places record the refusal time before
                // the screen closes.
                PreferenceUtils.setPermissionsWriteTime(XYPermissionActivity.this);
                XYPermissionActivity.this.finish();
            }
        });

        phoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1 selects the phone explanation text in showPermissionExplanation.
                showPermissionExplanation(1);
            }
        });

        storageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any value other than 1 selects the storage text, so 2 here gives the storage
                // explanation.
                showPermissionExplanation(2);
            }
        });
    }

    // Consumes the back key; all other keys report as unhandled
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The default handling is never called, so the back key does nothing and the screen is
        // left through agree or disagree.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
    private void showPermissionExplanation(final int type) {
        // The dialog is shown before setContentView because an AlertDialog installs its own
        // content when it is first shown, which would replace a layout set earlier.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou_dialog_permission"));
        // The views are looked up through the dialog's window because they belong to the dialog
        // layout, not the activity's.
        TextView textView_phone = (TextView) dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_dialogpermission"));
        Button bt_alreadyknow = (Button) dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_bt_alreadyknow"));

        textView_phone.setText(getString(ResourceHelper.getResourceId(this, "string", type == 1 ? "xyyou2_permission_phone" : "xyyou2_permission_storage")));
        // The layout is shared with XYPermisonActivity, which has no use for this button.
        bt_alreadyknow.setVisibility(View.VISIBLE);
        bt_alreadyknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing only closes the explanation dialog; the permission screen stays open
                // and still waits for an answer.
                dialog.dismiss();
            }
        });
    }
}
