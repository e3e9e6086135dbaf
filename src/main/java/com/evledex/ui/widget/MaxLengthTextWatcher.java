package com.evledex.ui.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Caps length by rebuilding the text from the pre-edit snapshot plus as much of the inserted text
 * as still fits.
 */
public class MaxLengthTextWatcher implements TextWatcher {

  int maxLength;
  EditText editText;
  String previousText;
  int pendingSelection;

  public MaxLengthTextWatcher(int maxLength, EditText editText) {
    this.maxLength = maxLength;
    this.editText = editText;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    previousText = s.toString();
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    Editable editable = editText.getText();
    if (s.length() > maxLength) {
      // keep only as much of the new input as still fits
      String addString = "";
      if (previousText.length() - before < maxLength) {
        // Example: maxLength 5, previous "abc", "xyz" typed at 1 gives "axyzbc". end = 5-3+1 = 3,
        // so "xy" is kept, giving "axybc" with the cursor at 3. A full previous text with nothing
        // selected adds nothing.
        int end = maxLength - previousText.length() + before + start;
        addString = s.toString().substring(start, end);
      }
      String formString = previousText.substring(0, start);
      String lastString =
          previousText.substring(start + before, previousText.length());
      String newString = formString.concat(addString).concat(lastString);
      formString = newString.substring(0, start + addString.length());
      pendingSelection = formString.length();
      editText.setText(newString);
    }
    // 0 means no pending cursor, so a cursor at position 0 is never restored.
    if (pendingSelection != 0) {
      Selection.setSelection(editable, pendingSelection);
      pendingSelection = 0;
    }
  }

  @Override
  public void afterTextChanged(Editable s) {

  }

}
