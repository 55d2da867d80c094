package com.welvebex.welvebex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** Number field of the dial pad: typed through the on-screen keypad, so no soft keyboard opens. */
public class KeypadviewEditText extends EditText {
    public KeypadviewEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowSoftInputOnFocus(false);
    }
}
