/*
 * Builds the user centre screen at nine tenths of the screen width and fills the name from the
 * stored "name" preference. Both tabs and the close button share one click listener, which tells
 * them apart by resolved view id. Each tab switch marks its tab selected, unmarks the other and
 * puts a newly created fragment in the content container, so switching back reloads the tab. The
 * starting tab is chosen from the "msgcheck" preference only on a fresh start.
 */
package pay.winner.cn.paylibrary.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import pay.winner.cn.paylibrary.fragment.GiftFragment;
import pay.winner.cn.paylibrary.fragment.MessageFragment;
import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.OnLoadedListener;
import pay.winner.cn.paylibrary.utils.ParamUtils;
import pay.winner.cn.paylibrary.utils.PaySDK;
import pay.winner.cn.paylibrary.utils.PrefUtils;

/**
 * 用户中心: the window the floating ball opens, an activity shown as a dialog. It names the logged-in
 * account and has two tabs, the SDK gifts and the messages; it opens on the messages when new ones
 * are waiting. Reading the messages resets the ball's mark, and closing shows the ball again.
 */
public class MainUserDialog extends FragmentActivity {

    private TextView giftTab, messageTab;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Ids are resolved by name on each click and compared with the tapped view's id.
            if (id == MResource.getResourceId(MainUserDialog.this, "id", "payMainUserClose")) {
                finish();
            } else if (id == MResource.getResourceId(MainUserDialog.this, "id", "payMainUserGift")) {
                showGifts();
            } else if (id == MResource.getResourceId(MainUserDialog.this, "id", "payMainUserMsg")) {
                showMessages();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getResourceId(this, "layout", "pay_main_user_layout"));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (ParamUtils.getScreenWidth(this) * 0.9);
        getWindow().setAttributes(params);

        TextView nameText = (TextView) findViewById(MResource.getResourceId(this, "id", "payMainUserName"));
        nameText.setText(PrefUtils.getString(this, "name"));
        giftTab = (TextView) findViewById(MResource.getResourceId(this, "id", "payMainUserGift"));
        messageTab = (TextView) findViewById(MResource.getResourceId(this, "id", "payMainUserMsg"));
        giftTab.setOnClickListener(clickListener);
        messageTab.setOnClickListener(clickListener);
        findViewById(MResource.getResourceId(this, "id", "payMainUserClose")).setOnClickListener(clickListener);

        // After recreation the fragment manager restores the fragment that was shown, so none is
        // added here.
        if (savedInstanceState == null) {
            // A missing preference counts as "0", so only a stored "1" opens the messages tab.
            if ("1".equals(PrefUtils.getStringOrDefault(this, "msgcheck", "0"))) {
                showMessages();
            } else {
                showGifts();
            }
        }
    }

    private void showGifts() {
        giftTab.setSelected(true);
        messageTab.setSelected(false);
        showFragment(new GiftFragment());
    }

    private void showMessages() {
        giftTab.setSelected(false);
        messageTab.setSelected(true);
        MessageFragment fragment = new MessageFragment();
        // The listener is set before the fragment is committed, so it is in place when onLoaded is
        // called.
        fragment.setListener(new OnLoadedListener() {
            @Override
            public void onLoaded() {
                PaySDK.initBallBg();
            }
        });
        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment the container held, so only one tab's fragment exists
        // at a time. commit applies the change asynchronously.
        getSupportFragmentManager().beginTransaction()
                .replace(MResource.getResourceId(this, "id", "payMainUserContent"), fragment)
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including one caused by a configuration change or the back key,
        // not only after the close button.
        PaySDK.showBallI();
    }
}
