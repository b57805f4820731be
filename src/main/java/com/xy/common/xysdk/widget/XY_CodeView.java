/*
 * Builds six single-digit EditText boxes in a row and links them with per-box text and key
 * listeners. These move the focus forward on input and back on delete. The code is always read by
 * joining the boxes in child order, so the view must hold only these boxes. The clearing flag is
 * shared state that clearCode sets so that its own edits don't move the focus or call the
 * listener.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.ui.BaseControlActivity;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;

/**
 * SMS code input: one box (an EditText) per digit. Typing moves to the next box, delete on an
 * empty box goes back, and the listener gets the code once every box is filled.
 */
public class XY_CodeView extends LinearLayout {

    public static final int CODE_LENGTH = 6;

    public interface CodeFinishListener {
        void onCodeFinish(String code);
    }

    private CodeFinishListener listener;
    /**
     * True only while clearCode runs; afterTextChanged checks it to ignore those edits.
     */
    private boolean clearing;

    public XY_CodeView(Context context) {
        this(context, null);
    }

    public XY_CodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The box size comes from the shared BaseControlActivity.cvEditWidth dp value, read once
        // at construction.
        int size = DensityUtils.dp2px(context, BaseControlActivity.cvEditWidth);
        int gap = DensityUtils.dp2px(context, 4);
        for (int i = 0; i < CODE_LENGTH; i++) {
            EditText box = new EditText(context);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(gap, 0, gap, 0);
            box.setLayoutParams(lp);
            box.setPadding(0, 0, 0, 0);
            box.setGravity(Gravity.CENTER);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Each box holds at most one character, and because setFocus selects the existing
            // digit, a new digit replaces it.
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setTextColor(Color.parseColor(XYTheme.primaryColor));
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            box.setBackground(ViewStyleUtils.createCornerDrawable(context, DensityUtils.dp2px(context, 1),
                    XYTheme.supportColor, XYTheme.backgroundColor, 4));
            final int index = i;
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text, as after a deletion, never moves the focus or completes the
                    // code.
                    if (clearing || s.length() == 0) {
                        return;
                    }
                    if (index < CODE_LENGTH - 1) {
                        setFocus(index + 1);
                    } else if (listener != null && getCodeText().length() == CODE_LENGTH) {
                        listener.onCodeFinish(getCodeText());
                    }
                }
            });
            box.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Delete on an empty box other than the first clears the previous box and
                    // moves there, so one press erases the last digit. Only ACTION_DOWN is
                    // handled, so a press is not counted twice, and returning true consumes the
                    // event.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && box(index).length() == 0 && index > 0) {
                        box(index - 1).setText("");
                        setFocus(index - 1);
                        return true;
                    }
                    return false;
                }
            });
            addView(box);
        }
    }

    private EditText box(int i) {
        // Assumes child i is an EditText; valid only for indexes 0 to CODE_LENGTH - 1.
        return (EditText) getChildAt(i);
    }

    public void setOnCodeFinishListener(CodeFinishListener listener) {
        this.listener = listener;
    }

    public String getCodeText() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            // Empty boxes add nothing, so the result can be shorter than CODE_LENGTH.
            code.append(box(i).getText());
        }
        return code.toString();
    }

    /** Empties every box without reporting a code. */
    public void clearCode() {
        clearing = true;
        for (int i = 0; i < getChildCount(); i++) {
            box(i).setText("");
        }
        clearing = false;
    }

    /** Focuses box i (typing replaces its digit) and opens the keyboard for it. */
    public void setFocus(int i) {
        EditText box = box(i);
        box.requestFocus();
        box.selectAll();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(box, 0);
        }
    }

    /** Takes the focus off the boxes and closes the keyboard. */
    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        for (int i = 0; i < getChildCount(); i++) {
            box(i).clearFocus();
            if (imm != null) {
                imm.hideSoftInputFromWindow(box(i).getWindowToken(), 0);
            }
        }
    }
}
