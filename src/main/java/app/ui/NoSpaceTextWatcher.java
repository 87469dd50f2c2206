/*
 * Strips every space from an EditText as the user types, keeping the cursor after the same
 * non-space characters.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class NoSpaceTextWatcher implements TextWatcher {

    private EditText editText;

    public NoSpaceTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String editable = s.toString();
        // The cursor follows the spaces removed before it: with "ab c d" and the cursor at index
        // 4, after c, the text becomes "abcd" and the cursor moves to index 3.
        if (editable.contains(" ")) {
            String beforePre = editable.substring(0, editText.getSelectionStart());
            beforePre = beforePre.replaceAll(" ", "");
            String afterPre = editable.substring(editText.getSelectionStart());
            afterPre = afterPre.replaceAll(" ", "");
            editText.setText(beforePre + afterPre);
            editText.setSelection(beforePre.length());
            s.clear();
            s.insert(0, beforePre + afterPre);
        }
    }

}
