/*
 * Reformats card input while the user types. After each edit it removes all whitespace, puts a
 * space before every fourth character, and writes the result back with the cursor at the end if it
 * differs. The listener then gets the length of the shown text, spaces included.
 */
package pay.winner.cn.paylibrary.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Card number input: shows the digits in groups of four ("6222 0200 1234 5678") and reports the
 * length of the text to the listener after each change.
 */
public class InputWatcher implements TextWatcher {

	public interface InputLengthListener {
		void onInputLengthChanged(int inputLength);
	}

	private EditText editText;
	private InputLengthListener listener;
	private boolean formatting;

	public InputWatcher(EditText editText, InputLengthListener listener) {
		this.editText = editText;
		this.listener = listener;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (formatting) {
			return;
		}
		String digits = s.toString().replaceAll("\\s", "");
		StringBuilder grouped = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			// For "123456789", spaces go before indices 4 and 8, giving "1234 5678 9" (11
			// characters).
			if (i > 0 && i % 4 == 0) {
				grouped.append(' ');
			}
			grouped.append(digits.charAt(i));
		}
		if (!grouped.toString().equals(s.toString())) {
			// setText calls afterTextChanged again before it returns, and this flag makes that
			// nested call return at once, which stops the method calling itself without end.
			formatting = true;
			editText.setText(grouped);
			editText.setSelection(grouped.length());
			formatting = false;
		}
		if (listener != null) {
			listener.onInputLengthChanged(editText.getText().length());
		}
	}
}
