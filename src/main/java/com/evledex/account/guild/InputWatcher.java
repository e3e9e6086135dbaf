package com.evledex.account.guild;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches the text of one input field; subclasses react in onTextChanged and can tell the
 * field apart by editText.
 */
public abstract class InputWatcher implements TextWatcher {
    protected EditText editText;

    public InputWatcher(EditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
