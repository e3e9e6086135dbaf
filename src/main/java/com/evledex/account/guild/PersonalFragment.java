/*
 * Shows the personal center screen: avatar and name, four balances, a sign-in entry, an
 * unread-message badge, an upgrade dot, an advert image and a game count, and sends taps on its
 * entries to other screens. onCreateView inflates the layout once, wires every entry to onClick,
 * fills the views from preference values and the account session, and starts the advert request.
 * onResume and login events start network requests. The balance response writes values to
 * preferences and posts BalancesCachedEvent, which this fragment receives and uses to redraw the
 * balances from that cache. EventBus registration lasts from onCreate to onDestroy, so events can
 * arrive before the views exist; each handler first checks that the views it touches are set.
 */
package com.evledex.account.guild;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.account.AccountSession;
import com.evledex.account.AccountUtils;
import com.evledex.account.UnreadMessageChecker;
import com.evledex.accountshare.UserTO;
import com.evledex.d.model.BalancesCachedEvent;
import com.evledex.d.model.UpgradeAvailableEvent;
import com.evledex.d.model.SignStatusChangedEvent;
import com.evledex.d.model.ProfileChangedEvent;
import com.evledex.d.model.LogoutEvent;
import com.evledex.d.model.UnreadMessagesEvent;
import com.evledex.d.model.LoginSucceededEvent;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.LuckMoneyBalanceTO;
import com.evledex.data.api.to.NewUserAdvTO;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.data.api.to.ResourceListTO;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.PagedRequest;
import com.evledex.data.request.TypedRequest;
import com.evledex.fragment.UriObserverFragment;
import com.evledex.image.ImageLoader;
import com.evledex.ui.GameListActivity;
import com.evledex.ui.SignActivity;
import com.evledex.ui.widget.MsgCountView;
import com.evledex.util.AppUtils;
import com.evledex.util.EmulatorChecker;
import com.evledex.util.EncodeUtils;
import com.evledex.util.Navigator;
import com.evledex.util.PreferenceUtil;
import com.evledex.util.ToastHelper;
import com.evledex.util.UpgradeChecker;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 个人中心
 */
public class PersonalFragment extends UriObserverFragment implements View.OnClickListener
{
    /**
     * Kept across onCreateView calls, so later calls return the same view tree instead of
     * inflating a new one.
     */
    private View rootView;
    private ImageView avatarView;
    private TextView userNameView;
    private View aboutNewDot;
    /**
     * Set in onCreateView; its text comes only from the game list response in loadPersonalData.
     */
    TextView rechargeGameCountView;
    //账户余额
    private TextView accountBalanceView;
    //代金券
    private TextView couponView;
    //红包余额
    private TextView redPacketBalanceView;
    //游戏币
    private TextView gameBalanceView;
    //签到
    private TextView signInView;
    private ImageView advImageView;
    /**
     * Last advert returned by loadAdvInfo. It is null until a response arrives and is reset to
     * null on a null response. updateAdvImage and the advert tap both read it.
     */
    private NewUserAdvTO advInfo;
    private MsgCountView msgCountView;

    private final int firstCode = 1;
    private final int secondCode = 2;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registering here rather than in onCreateView is why every onEventMainThread handler
        // checks for unset views first.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registration in onCreate. Without it the bus would keep holding this
        // fragment and keep delivering events to it after destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated only on the first call; the tree is then reused for the rest of the fragment's
        // life.
        if (rootView==null)
        {
            rootView = inflater.inflate(R.layout.fragment_personal,null);
        }
        // A reused rootView may still be attached to the container from the previous creation.
        // Detaching it here prevents the framework's "child already has a parent" error when the
        // returned view is added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent!=null)
        {
            parent.removeView(rootView);
        }

        // Re-running the lookups on a reused tree yields the same view objects, so the fields stay
        // consistent.
        avatarView = (ImageView) rootView.findViewById(R.id.img_personal_avatar);
        userNameView = (TextView) rootView.findViewById(R.id.tv_user_name);
        aboutNewDot = rootView.findViewById(R.id.v_personal_about_new);
        rechargeGameCountView = (TextView) rootView.findViewById(R.id.tv_personal_recharge_game_count);
        gameBalanceView = (TextView) rootView.findViewById(R.id.tv_balance_game);
        accountBalanceView = (TextView) rootView.findViewById(R.id.tv_balance_account);
        couponView = (TextView) rootView.findViewById(R.id.tv_coupon);
        redPacketBalanceView = (TextView) rootView.findViewById(R.id.tv_balance_red_packet);
        signInView = (TextView) rootView.findViewById(R.id.tv_personal_sign_in);
        advImageView = (ImageView) rootView.findViewById(R.id.personal_adv_image);
        msgCountView = (MsgCountView) rootView.findViewById(R.id.mcv_msg);

        // Every entry below shares this fragment's onClick, which switches on the view id.
        rootView.findViewById(R.id.img_personal_avatar).setOnClickListener(this);
        rootView.findViewById(R.id.tv_personal_info).setOnClickListener(this);
        rootView.findViewById(R.id.layout_personal_game).setOnClickListener(this);
        rootView.findViewById(R.id.tv_personal_gift).setOnClickListener(this);
        rootView.findViewById(R.id.tv_personal_order_manager).setOnClickListener(this);
        rootView.findViewById(R.id.tv_personal_download_namager).setOnClickListener(this);
        rootView.findViewById(R.id.layout_personal_about_us).setOnClickListener(this);
        rootView.findViewById(R.id.layout_balance_account).setOnClickListener(this);
        rootView.findViewById(R.id.layout_balance_game).setOnClickListener(this);
        rootView.findViewById(R.id.layout_balance_red).setOnClickListener(this);
        rootView.findViewById(R.id.layout_coupon).setOnClickListener(this);
        rootView.findViewById(R.id.tv_my_msg).setOnClickListener(this);
        //用户名称
        rootView.findViewById(R.id.tv_user_name).setOnClickListener(this);
        rootView.findViewById(R.id.tv_personal_faq).setOnClickListener(this);
        signInView.setOnClickListener(this);
        advImageView.setOnClickListener(this);

        // These helpers touch the fields found above, so they must run after the lookups. They
        // fill the screen from cached values before any network response arrives.
        updateAboutNewDot();
        updateMessageBadge();
        // Defaults to 2 when nothing is stored, so the sign-in entry starts hidden until a stored
        // status or a SignStatusChangedEvent with status 1 shows it.
        int signInStatus = PreferenceUtil.getInstance(SygApp.getInstance())
                .getInt("sign_status", 2);
        setSignInVisibility(signInStatus);
        refreshUserInfo();
        loadAdvInfo();
        return rootView;
    }

    /**
     * Reads the count cached under message_unread_cnt, with 0 as the default, and shows it on the
     * badge. It runs both on view creation and on every resume.
     */
    private void updateMessageBadge()
    {
        // 未读信息数量
        int msgCount = PreferenceUtil.getInstance(SygApp.getInstance())
                .getInt("message_unread_cnt", 0);
        msgCountView.setCount(msgCount);
        // Other subscribers learn whether any unread message exists. Only count > 0 sets
        // hasUnread.
        UnreadMessagesEvent event = new UnreadMessagesEvent(msgCount > 0);
        EventBus.getDefault().post(event);
    }

    /**
     * 关于页面的橙点
     */
    private void updateAboutNewDot()
    {
        // This also runs on UpgradeAvailableEvent, which can arrive before the view is inflated.
        if (aboutNewDot != null)
        {
            aboutNewDot.setVisibility(
                    UpgradeChecker.getInstance().getUpgradeFound() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides the image when there is no advert or the picture URL is empty. Otherwise it shows the
     * image and loads the picture with a placeholder; the load is skipped while detached, but the
     * visibility is still set.
     */
    private void updateAdvImage()
    {
        if (advInfo == null || TextUtils.isEmpty(advInfo.getUserCenterPictureUrl()))
        {
            advImageView.setVisibility(View.GONE);
            return;
        }
        advImageView.setVisibility(View.VISIBLE);
        if (getActivity() != null)
        {
            ImageLoader.displayWithPlaceholder(getActivity(), advImageView,
                    advInfo.getUserCenterPictureUrl(), R.drawable.default_media_verti);
        }
    }

    // 状态为 2 时隐藏签到入口
    private void setSignInVisibility(int status)
    {
        // For example, status 2 hides the entry, while 0 or 1 shows it.
        signInView.setVisibility(status == 2 ? View.GONE : View.VISIBLE);
    }

    /**
     * The logged-out branch resets the avatar, name, info entry and all balances to defaults and
     * returns early. The logged-in branch shows the user and then redraws the balances from the
     * cache.
     */
    private void refreshUserInfo()
    {
        UserTO user = AccountSession.getUser();
        if (user == null)
        {
            avatarView.setImageResource(R.drawable.ic_personal_default_avatar);
            rootView.findViewById(R.id.tv_personal_info).setVisibility(View.GONE);
            userNameView.setText(getString(R.string.personal_login_register));
            userNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_personal_right_arrow, 0);

            // The logged-out texts use "0.0", while the cache fallback in refreshBalances uses
            // "0.00".
            redPacketBalanceView.setText("0.0");
            accountBalanceView.setText("0.0");
            gameBalanceView.setText("0.0");
            setCouponText(couponView, 0);

            return;
        }
        rootView.findViewById(R.id.tv_personal_info).setVisibility(View.VISIBLE);

        // The user's mid is shown as the name. A ProfileChangedEvent with status 1 can later
        // replace it with the nickname. The arrow drawable shown in the logged-out state is
        // cleared.
        userNameView.setText(String.valueOf(user.getMid()));
        userNameView.setCompoundDrawables(null, null, null, null);
        //设置头像
        if ("http://img.example/be/userhead/random/default_middle.gif".equals(user.getAvatar()))
        {
            avatarView.setImageResource(R.drawable.ic_personal_default_avatar);
        }
        else if (getActivity() != null)
        {
            ImageLoader.displayAvatar(getActivity(), avatarView, user.getAvatar());
        }
        // Only reached when logged in, so cached balances are never shown for a logged-out user.
        refreshBalances();
    }

    /**
     * Reads the four values that the balance response in loadPersonalData caches. A missing key or
     * an empty stored string falls back to "0.00"; for example, a stored "" for game money shows
     * 0.00.
     */
    private void refreshBalances()
    {
        String redPacket = PreferenceUtil.getInstance(getActivity())
                .getString("luck_money_balance", "0.00");
        String accountBalance=PreferenceUtil.getInstance(getActivity()).getString("account_balance","0.00");
        String gameBalance=PreferenceUtil.getInstance(getActivity()).getString("game_balance","0.00");
        int coupon=PreferenceUtil.getInstance(getActivity()).getInt("coupon_valid", 0);
        if (TextUtils.isEmpty(redPacket)) redPacket="0.00";
        if (TextUtils.isEmpty(accountBalance)) accountBalance="0.00";
        if (TextUtils.isEmpty(gameBalance)) gameBalance="0.00";

        redPacketBalanceView.setText(redPacket);
        accountBalanceView.setText(accountBalance);
        gameBalanceView.setText(gameBalance);
        setCouponText(couponView, coupon);
    }

    /**
     * Appends the unit string to the count; for example, 3 becomes "3" followed by the text of
     * coupon_unit.
     */
    private void setCouponText(TextView couponTv, int coupons)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(coupons);
        builder.append(getString(R.string.coupon_unit));
        couponTv.setText(builder.toString());
    }

    @Override
    public void onResume()
    {
        // On each resume the fragment re-requests balances and the game list, re-reads the cached
        // badge count, and asks UnreadMessageChecker to check again.
        super.onResume();
        loadPersonalData();
        updateMessageBadge();
        UnreadMessageChecker.checkUnreadMessages();
    }

    /**
     * After login the user info is redrawn, balances and games are re-requested, and the advert is
     * loaded again.
     */
    public void onEventMainThread(LoginSucceededEvent event)
    {
        if (rootView == null)
        {
            return;
        }
        refreshUserInfo();
        loadPersonalData();
        loadAdvInfo();
    }

    /**
     * refreshUserInfo switches to the logged-out defaults, and loadPersonalData hides the game
     * entry because no one is logged in. The advert is redrawn from the current advInfo without a
     * new request, so the last advert stays visible.
     */
    public void onEventMainThread(LogoutEvent event)
    {
        if (rootView == null)
        {
            return;
        }
        refreshUserInfo();
        loadPersonalData();
        updateAdvImage();
    }

    public void onEventMainThread(ProfileChangedEvent event)
    {
        // These views are null until onCreateView runs.
        if (avatarView == null || userNameView == null)
        {
            return;
        }
        switch (event.status)
        {
            case 0:
                // Status 0 treats avatarFile as encoded image data and shows it as the avatar.
                // Status 1 shows nickname as the user name. Any other status is ignored.
                Bitmap bitmap=AccountUtils.toBitmap(EncodeUtils.decode(event.avatarFile));
                avatarView.setImageBitmap(bitmap);
                break;
            case 1:
                userNameView.setText(event.nickname);
                userNameView.setCompoundDrawables(null, null, null, null);
                break;
        }
    }

    public void onEventMainThread(UpgradeAvailableEvent eventBusObject)
    {
        updateAboutNewDot();
    }

    public void onEventMainThread(BalancesCachedEvent event)
    {
        // Used as a sign that onCreateView has run, since refreshBalances writes to all four
        // balance views.
        if (null!=accountBalanceView)
        {
            refreshBalances();
        }
    }

    public void onEventMainThread(SignStatusChangedEvent event)
    {
        // Only status 1 is applied, and it always makes the entry visible. This event never
        // hides the sign-in entry.
        if (null != event && event.status == 1 && null != signInView)
            setSignInVisibility(event.status);
    }

    /**
     * Requests the advert from the push URL without parameters. The anonymous TypeToken subclass
     * captures the full generic type DataTO<NewUserAdvTO> so Gson can parse the response into it.
     */
    private void loadAdvInfo()
    {
        Type advType = new TypeToken<DataTO<NewUserAdvTO>>()
        {
        }.getType();
        TypedRequest<DataTO<NewUserAdvTO>> advRequest = new TypedRequest<>(getActivity(),
                ApiUrls.getPushUrl(), null, advType);
        advRequest.addListener(new LoginExpiredListener<DataTO<NewUserAdvTO>>(getActivity())
        {
            @Override
            public void onResponse(DataTO<NewUserAdvTO> response)
            {
                // The response can arrive after the fragment is detached. Touching views or
                // resources then would fail, so the response is dropped.
                if (!isAdded())
                {
                    return;
                }
                // Clearing advInfo also makes a later advert tap do nothing.
                if (null == response)
                {
                    advInfo = null;
                    advImageView.setVisibility(View.GONE);
                    return;
                }
                // getData may return null; updateAdvImage then hides the image.
                advInfo = response.getData();
                updateAdvImage();
            }

            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // Errors go only to the base listener's handling; advInfo and the image keep their
                // current state.
                super.onErrorResponse(volleyError);
            }
        });
        advRequest.load();
    }

    /**
     * Uses the list only to test for emptiness. The "my games" entry shows when at least one game
     * is returned and hides when the fragment is detached or the list is null or empty.
     */
    private void updateGameEntry(List<ResourceTO> list)
    {
        if (getActivity() == null || list == null || list.size() == 0)
        {
            rootView.findViewById(R.id.layout_personal_game).setVisibility(View.GONE);
            return;
        }
        rootView.findViewById(R.id.layout_personal_game).setVisibility(View.VISIBLE);

    }


    @Override
    public void onClick(View v)
    {
        //防止连续的点击事件
        if (AppUtils.isRapidClick())
        {
            // A rejected tap is dropped entirely, including the login redirect.
            return;
        }

        switch (v.getId())
        {
            case R.id.img_personal_avatar:
            case R.id.tv_personal_info:
            case R.id.tv_user_name:
                // redirectIfNotLoggedIn has already opened the login screen when it returns true,
                // so this entry stops here.
                if (redirectIfNotLoggedIn()) return;
                Context activity = getActivity();
                Intent infoIntent = new Intent(activity, PersonalInfoActivity.class);
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK. The same check repeats for each explicit Intent below.
                if (!(activity instanceof Activity))
                {
                    infoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                activity.startActivity(infoIntent);
                break;
            // The about page, like the FAQ below, opens without a login check.
            case R.id.layout_personal_about_us:
                Context context = getActivity();
                Intent aboutUsIntent = new Intent(context, AboutUsActivity.class);
                if (!(context instanceof Activity))
                {
                    aboutUsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(aboutUsIntent);
                break;
            case R.id.layout_personal_game:
                if (redirectIfNotLoggedIn()) return;
                Context gameContext = getActivity();
                String gameTitle = getString(R.string.mine_game);
                String gameUrl = ApiUrls.getUserGamesUrl();
                Intent gameListIntent = new Intent(gameContext, GameListActivity.class);
                gameListIntent.putExtra("title", gameTitle);
                gameListIntent.putExtra("requestUrl", gameUrl);
                // The cast selects the putExtra overload that takes a Parcelable, so "map" is
                // stored as an explicit null.
                gameListIntent.putExtra("map", (Parcelable) null);
                if (!(gameContext instanceof Activity))
                {
                    gameListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                gameContext.startActivity(gameListIntent);
                break;
            case R.id.tv_personal_order_manager:
                if (redirectIfNotLoggedIn()) return;
                Context orderContext = getActivity();
                Intent orderIntent = new Intent(orderContext, OrderManagerActivity.class);
                if (!(orderContext instanceof Activity))
                {
                    orderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                orderContext.startActivity(orderIntent);
                break;

            case R.id.tv_my_msg:
                if (redirectIfNotLoggedIn()) return;
                Navigator.openMessageCenter(getActivity());
                break;
            case R.id.tv_personal_gift:
                if (redirectIfNotLoggedIn()) return;
                Navigator.openMineGift(getActivity());
                break;
            case R.id.tv_personal_download_namager:
                if (redirectIfNotLoggedIn()) return;
                Navigator.openManage(getActivity());
                break;
            case R.id.tv_personal_faq:
                Navigator.openFaq(getActivity());
                break;
            case R.id.personal_adv_image:
                // A tap does nothing unless an advert with a non-empty URL is loaded. On an
                // emulator a toast is shown instead of opening the web page.
                if (advInfo != null && !TextUtils.isEmpty(advInfo.getUrl()))
                {
                    if (EmulatorChecker.isEmulator(SygApp.getInstance()))
                    {
                        ToastHelper.getInstance(SygApp.getInstance())
                                .showToast(R.string.not_support_simulator);
                        return;
                    }
                    Navigator.openWeb(getActivity(), null, advInfo.getUrl());
                }
                break;
            case R.id.tv_red_packet:
                if (redirectIfNotLoggedIn()) return;
                Navigator.openMineBalance(getActivity(), 0);
                break;
            case R.id.tv_personal_sign_in:
                if (redirectIfNotLoggedIn()) return;
                Context signInContext = getActivity();
                Intent signInIntent = new Intent(signInContext, SignActivity.class);
                if (!(signInContext instanceof Activity))
                {
                    signInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                signInContext.startActivity(signInIntent);
                break;
            // Each balance layout passes its own index to openMineBalance: account 0, coupon 1,
            // game 2, red packet 3.
            case R.id.layout_balance_account:
                if (redirectIfNotLoggedIn()) return;
                Navigator.openMineBalance(getActivity(),0);
                break;
            case R.id.layout_balance_game:
                if (redirectIfNotLoggedIn()) return;
                Navigator.openMineBalance(getActivity(),2);
                break;
            case R.id.layout_balance_red:
                if (redirectIfNotLoggedIn()) return;
                Navigator.openMineBalance(getActivity(),3);
                break;
            case R.id.layout_coupon:
                if (redirectIfNotLoggedIn()) return;
                Navigator.openMineBalance(getActivity(),1);
                break;
        }
    }

    /**
     * Returns true when no user is logged in, after opening the phone login screen with clear-top.
     * Callers return on true.
     */
    private boolean redirectIfNotLoggedIn()
    {
        boolean loggedIn = AccountSession.isLoggedIn();
        if (!loggedIn)
        {
            Navigator.openPhoneLoginClearTop(getActivity());
        }
        return !loggedIn;
    }

    /**
     * 获取个人中心的数据
     */
    private void loadPersonalData()
    {
        // 获取各种余额
        if (AccountSession.isLoggedIn())
        {
            // The endpoint path is appended to the API base to form the full URL.
            String luckMoneyUrl = Uri.withAppendedPath(ApiConfig.API_BASE,
                    ApiConfig.LUCKY_MONEY_BALANCE.toString()).toString();

            Type luckType = new TypeToken<DataTO<LuckMoneyBalanceTO>>()
            {
            }.getType();
            TypedRequest<DataTO<LuckMoneyBalanceTO>> luckMoneyBalanceRequest = new TypedRequest<>(
                    getActivity(), luckMoneyUrl, null, luckType);
            luckMoneyBalanceRequest
                    .addListener(new LoginExpiredListener<DataTO<LuckMoneyBalanceTO>>(getActivity())
                    {
                        @Override
                        public void onResponse(DataTO<LuckMoneyBalanceTO> response)
                        {
                            super.onResponse(response);
                            // A response without data, or one whose isSuccess is false, leaves the
                            // cache and the views unchanged.
                            if (response == null || response.getData() == null) return;
                            if (response.isSuccess())
                            {
                                // All cached values are written before BalancesCachedEvent is posted,
                                // because that event makes refreshBalances read them back.
                                // coupon_total is stored but only coupon_valid is shown here.
                                PreferenceUtil.getInstance(getActivity()).applyString(
                                        "luck_money_balance",
                                        response.getData().getLuckyMoney());
                                PreferenceUtil.getInstance(getActivity()).applyString(
                                        "account_balance",
                                        response.getData().getBalanceMoney());
                                PreferenceUtil.getInstance(getActivity()).applyString(
                                        "game_balance",
                                        response.getData().getGameMoney());
                                PreferenceUtil.getInstance(getActivity()).applyInt
                                        ("coupon_total",response.getData().getTotalVoucher());
                                PreferenceUtil.getInstance(getActivity()).applyInt
                                        ("coupon_valid",response.getData().getValidVoucher());
                                // This post reaches onEventMainThread(BalancesCachedEvent) in this
                                // fragment and in any other registered subscriber.
                                EventBus.getDefault().post(new BalancesCachedEvent());
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError)
                        {
                            super.onErrorResponse(volleyError);

                        }
                    });
            luckMoneyBalanceRequest.load();
        }
        // 用户游戏列表
        if (!AccountSession.isLoggedIn())
        {
            updateGameEntry(null);
            return;
        }
        String listUrl = ApiUrls.getUserGamesUrl();
        Map<String, String> params = ApiUrls.buildPageParams(true);
        Type listType = new TypeToken<PagedDataTO<ResourceListTO, ResourceTO>>()
        {
        }.getType();
        PagedRequest<PagedDataTO<ResourceListTO, ResourceTO>, ResourceTO> listRequest = new PagedRequest<>(
                getActivity(), listUrl, params, listType);
        listRequest.addListener(
                new LoginExpiredListener<PagedDataTO<ResourceListTO, ResourceTO>>(getActivity())
                {
                    @Override
                    public void onResponse(PagedDataTO<ResourceListTO, ResourceTO> response)
                    {
                        super.onResponse(response);
                        // Dropped when detached, for the same reason as in loadAdvInfo.
                        if (!isAdded())
                        {
                            return;
                        }
                        // A failed response leaves the game entry and the count text as they were.
                        if (response == null || !response.isSuccess())
                        {
                            return;
                        }
                        updateGameEntry(response.getList());
                        if (response.getData() != null)
                        {
                            // The text between the first and the last space of the formatted count
                            // string is colored orange. For a string such as "a 12 b", indexOf
                            // gives 1 and lastIndexOf gives 4, so the span covers " 12".
                            String format = getString(R.string.personal_game_count,
                                    response.getData().getTotalCount());
                            SpannableString spName = new SpannableString(format);
                            int count = format.indexOf(' ');
                            int count2 = format.lastIndexOf(' ');
                            // Because the span is inclusive at both ends, text inserted at either
                            // edge would also be orange. This only matters if the text is edited
                            // later.
                            spName.setSpan(new ForegroundColorSpan(
                                            getResources().getColor(R.color.orange)), count, count2,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            rechargeGameCountView.setText(spName);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        // Errors leave the game entry and the count unchanged.
                        super.onErrorResponse(volleyError);
                    }
                });
        listRequest.load();
    }
}
