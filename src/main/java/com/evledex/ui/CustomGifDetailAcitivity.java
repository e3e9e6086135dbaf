/*
 * Shows a custom gift passed in the "gift_to" parcelable extra and lets the user apply for it.
 * onCreate fills in the game icon, name, category and gift content, sets the applied flag from
 * applyStatus, and registers with EventBus. A click applies through GiftGrabHelper when the user
 * is logged in, and otherwise opens phone login with request code 100. GiftChangedEvent later sets
 * the flag and relabels the button, and onDestroy undoes the registration.
 */
package com.evledex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.account.AccountSession;
import com.evledex.data.api.to.CustomGiftTo;
import com.evledex.d.model.GiftChangedEvent;
import com.evledex.image.ImageLoader;
import com.evledex.util.ActivityTracker;
import com.evledex.util.GiftGrabHelper;
import com.evledex.util.Navigator;

import de.greenrobot.event.EventBus;

/**
 * 自定义礼包详情
 */
public class CustomGifDetailAcitivity extends BaseActivity {
    private ImageView gameIconView;
    private TextView gameNameView;
    private TextView gameDescView;
    private TextView giftDescView;
    private TextView applyButton;

    /**
     * Set to true when applyStatus is 1 or when a matching GiftChangedEvent arrives; nothing here
     * sets it back to false.
     */
    boolean applied;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_gift_detail);
        gameIconView = (ImageView) findViewById(R.id.custom_gift_iv_game_icon);
        gameNameView = (TextView) findViewById(R.id.custom_gift_tv_game_name);
        gameDescView = (TextView) findViewById(R.id.custom_gift_tv_game_des);
        giftDescView = (TextView) findViewById(R.id.custom_gift_tv_gift_des);
        applyButton = (TextView) findViewById(R.id.custom_gift_tv_apply_gift);
        final CustomGiftTo giftTo = getIntent().getParcelableExtra("gift_to");
        // Without the extra, the views keep their layout content and the button gets no click
        // listener, but EventBus registration still happens below.
        if (giftTo != null) {
            setTitle(giftTo.getGiftName());
            String name = giftTo.getGameName();
            String des = giftTo.getGameCateName();
            String iconUrl = giftTo.getGameIcon();
            gameNameView.setText(name);
            gameDescView.setText(des);
            ImageLoader.display(this, gameIconView, iconUrl);

            giftDescView.setText(giftTo.getGiftContent());
            applied = giftTo.getApplyStatus() == 1;
            refreshApplyButton();
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing once the gift is applied. Both paths pass the activity
                    // from ActivityTracker rather than this instance.
                    if (!applied) {
                        if (AccountSession.isLoggedIn()) {
                            GiftGrabHelper.applyCustomGift(ActivityTracker.getCurrentActivity(), giftTo);
                        } else {
                            Navigator.openPhoneLoginForResult(ActivityTracker.getCurrentActivity(), 100);
                        }
                    }
                }
            });
        }
        // Registration happens whether or not the extra is present, so the unregister in onDestroy
        // always has a matching register.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Chooses the button label from the applied flag, so it must run again after each change of
     * that flag.
     */
    private void refreshApplyButton() {
        if (applied) {
            applyButton.setText(getResources().getString(R.string.gift_applyed));
        } else {
            applyButton.setText(getResources().getString(R.string.apply_gift));
        }
    }

    public void onEventMainThread(GiftChangedEvent event) {
        // Any GiftChangedEvent with customApplied 1 marks the gift as applied. EventBus calls this
        // on the main thread, so the button can be updated directly.
        if (event.customApplied == 1) {
            applied = true;
            refreshApplyButton();
        }
    }
}
