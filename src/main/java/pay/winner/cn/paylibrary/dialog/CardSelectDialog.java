package pay.winner.cn.paylibrary.dialog;

/**
 * Bank card picker; CardListAdapter reports the unbind taps of its rows to the listener.
 */
public class CardSelectDialog {

    public interface CardSelectListener {
        /**
         * @param position the row whose unbind button was tapped
         */
        void onUnbindClick(int position);
    }
}
