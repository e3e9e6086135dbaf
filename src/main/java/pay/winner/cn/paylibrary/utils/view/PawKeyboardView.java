/*
 * Turns a KeyboardView into a password number pad. setupKeys loads the layout from the XML
 * resource pay_paw_keyboard and installs an action listener that forwards keys to the
 * KeyboardListener. The delete key calls onDelete, and a digit key calls onNumberInput with that
 * digit as a one-character string. Every other code, and every press, text and swipe event, is
 * ignored. Keys do nothing until setupKeys has run, and the listener may be set before or after
 * because it is read on each key.
 */
package pay.winner.cn.paylibrary.utils.view;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import pay.winner.cn.paylibrary.utils.MResource;

/**
 * Number pad of the payment password: the digits 0-9 and a delete key.
 */
public class PawKeyboardView extends KeyboardView {

    public interface KeyboardListener {
        void onNumberInput(String number);

        void onDelete();
    }

    private KeyboardListener keyboardListener;

    public PawKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIOnKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    /**
     * Loads the number pad and routes its keys to the listener.
     */
    public void setupKeys() {
        setKeyboard(new Keyboard(getContext(), MResource.getResourceId(getContext(), "xml", "pay_paw_keyboard")));
        setOnKeyboardActionListener(new OnKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                // A key pressed before any listener is set is dropped, not kept for later.
                if (keyboardListener == null) {
                    return;
                }
                if (primaryCode == Keyboard.KEYCODE_DELETE) {
                    keyboardListener.onDelete();
                } else if (primaryCode >= '0' && primaryCode <= '9') {
                    keyboardListener.onNumberInput(String.valueOf((char) primaryCode));
                }
            }

            @Override
            public void onPress(int primaryCode) {
            }

            @Override
            public void onRelease(int primaryCode) {
            }

            @Override
            public void onText(CharSequence text) {
            }

            @Override
            public void swipeLeft() {
            }

            @Override
            public void swipeRight() {
            }

            @Override
            public void swipeDown() {
            }

            @Override
            public void swipeUp() {
            }
        });
    }
}
