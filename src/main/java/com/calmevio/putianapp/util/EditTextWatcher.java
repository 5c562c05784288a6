/*
 * Rejects typed or pasted characters outside a fixed set of ASCII letters, digits and punctuation.
 * It records the cursor before each edit, checks the run of characters just inserted, and rewrites
 * the text without that run after the edit. The three TextWatcher callbacks must run in their
 * platform order, since each one reads fields the previous one set.
 */
package com.calmevio.putianapp.util;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * EditText输入监听
 * 
 */
public abstract class EditTextWatcher implements TextWatcher {
    /**
     * Matches one or more ASCII letters, digits or listed punctuation marks, so a space or a
     * Chinese character anywhere in the inserted run fails the whole run.
     */
    private static final String ALLOWED_CHARS_PATTERN = "[A-Z0-9a-z!@#$%^&*.~/\\{\\}|()'\"?><,.`\\+-=_\\[\\]:;]+";
    private static final String TAG = EditTextWatcher.class.getSimpleName();

    private EditText editText;

    private boolean textValid;
    private CharSequence lastValidText;
    private int selectionStart;
    private int cursorPosition;

    public EditTextWatcher() {
    }

    public EditTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Without an EditText the edit offset takes the cursor's place; onTextChanged reads the
        // inserted characters starting from this position.
        selectionStart = editText != null ? editText.getSelectionStart() : start;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Stays empty, and so counts as valid, for a deletion (count 0) or when the range would
        // run past the end of the text.
        CharSequence inputedCharSequence = "";

        if (selectionStart + count <= s.length()) {
            // if selectionStart + count > s.length() will cause exception.
            inputedCharSequence = s.subSequence(selectionStart, selectionStart + count);
        }

        textValid = isValidInput(inputedCharSequence);

        if (!textValid) {
            // Example: text "ab", cursor 2, user types a Chinese character: the run at 2..3 fails,
            // so lastValidText becomes "ab" and cursorPosition 2. replace drops every occurrence
            // of the run, not only the new one.
            lastValidText = s.toString().replace(inputedCharSequence, "");
            cursorPosition = start;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!textValid) {
            if (editText != null) {
                editText.setText(lastValidText);
                editText.setSelection(cursorPosition);
            } else {
                // Without a bound EditText the Editable is rewritten in place, and the cursor is
                // clamped because the shortened text may end before start.
                s.replace(0, s.length(), lastValidText);
                Selection.setSelection(s, Math.min(cursorPosition, s.length()));
            }
        }
    }

    private boolean isValidInput(CharSequence inputedCharSequence) {
        return TextUtils.isEmpty(inputedCharSequence)
                || Pattern.compile(ALLOWED_CHARS_PATTERN).matcher(inputedCharSequence).matches();
    }
}
