/*
 * Opens app screens. Each method builds an explicit Intent for one activity, puts its arguments
 * under fixed extra keys that the target activity reads back, and starts it. Whenever the given
 * Context is not an Activity, FLAG_ACTIVITY_NEW_TASK is added, because Android needs a new task to
 * start an activity from a service, receiver or application context. A resource detail can be
 * opened from a ResourceTO, from a type and id pair, or by looking up a package in ResourceCache.
 * The plain web, pay and FAQ variants all open WebActivity and differ only in their extras.
 */
package com.evledex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evledex.R;
import com.evledex.account.guild.BindPhoneActivity;
import com.evledex.account.guild.ChangePasswordActivity;
import com.evledex.account.guild.CheckIdentityActivity;
import com.evledex.account.guild.FeedbackActivity;
import com.evledex.account.guild.MessageCenterActivity;
import com.evledex.account.guild.PhoneLoginActivity;
import com.evledex.account.guild.UserNameLoginActivity;
import com.evledex.dao.ResourceCache;
import com.evledex.data.api.to.CustomGiftTo;
import com.evledex.data.api.to.ResGuildDetailTO;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.mgmt.domain.Resource;
import com.evledex.ui.ChargeGuildActivity;
import com.evledex.ui.CouponActivity;
import com.evledex.ui.CustomGifDetailAcitivity;
import com.evledex.ui.GameModuleMoreActivity;
import com.evledex.ui.GiftDetailActivity;
import com.evledex.ui.ManageActivity;
import com.evledex.ui.MineBalanceActivity;
import com.evledex.ui.MineGiftActivity;
import com.evledex.ui.ProfitActivity;
import com.evledex.ui.ResDetailActivity;
import com.evledex.ui.SimpleFragmentActivity;
import com.evledex.ui.TaskDetailActivity;
import com.evledex.ui.WebActivity;

import java.util.List;

/**
 * Holds only static methods and keeps no state.
 */
public final class Navigator {

    public static void openResourceDetail(Context context, ResourceTO res) {
        // Delegates with the TO's resource type and app id, so the app id is what
        // ResDetailActivity receives as "id".
        openResourceDetailById(context, res.getResourceType(), res.getAppId());
    }

    public static void openResourceDetailById(Context context, long type,long resId) {
        Intent intent = new Intent(context, ResDetailActivity.class);
        Bundle extras = new Bundle();
        boolean fromOutSide = !(context instanceof Activity);
        // A non-Activity context has no task of its own; without this flag, startActivity fails.
        if (fromOutSide)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        extras.putLong("resource_type", type);
        extras.putLong("id", resId);
        // Every route into the detail screen passes autoDownload as false, so callers can't
        // request true here.
        extras.putBoolean("autoDownload",false);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Opens the detail of the first of these packages that the resource cache knows; nothing
     * opens for unknown packages.
     */
    public static void openResourceDetailByPackage(Context context, String[] pkgNames) {
        for (String pkgName : pkgNames) {
            // isEmpty is called directly, so the cache must return a list, not null. Within the
            // first matching package only the first cached resource is used.
            List<Resource> resources = ResourceCache.getResources(context, pkgName);
            if (!resources.isEmpty()) {
                Resource res = resources.get(0);
                openResourceDetailById(context, res.getResourceTypeId(), res.getResourceId());
                return;
            }
        }
    }

    /**
     * The plain web page gets only "_title" and "_url". openPayWeb and openFaq add their extras on
     * top of these same two keys.
     */
    public static void openWeb(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("_title", title);
        intent.putExtra("_url", url);
        context.startActivity(intent);
    }

    /**
     * Carries payment details to WebActivity along with the title and url: the style, the payable
     * amount, a separate "lucky_amount", the app id, the order id, and the order's md5 string
     * under "order_md5".
     */
    public static void openPayWeb(Context context, String title, String url,
                                  int style, String payAmount, String amount, long appId, String order, String orderMd5) {
        Intent intent = new Intent(context, WebActivity.class);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("_title", title);
        intent.putExtra("_url", url);
        intent.putExtra("style_pay",style);
        intent.putExtra("amount_pay",payAmount);
        intent.putExtra("lucky_amount",amount);
        intent.putExtra("app_pay",appId);
        intent.putExtra("order_id", order);
        intent.putExtra("order_md5", orderMd5);
        context.startActivity(intent);
    }

    public static void openPhoneLoginClearTop(Context context) {
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP with SINGLE_TOP finishes any activities above an existing PhoneLoginActivity.
        // That instance is then reused through onNewIntent, so no second login screen is created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void openPhoneLogin(Context context,int fromWhere) {
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        intent.putExtra("FROM_WHERE",fromWhere);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Uses the same "FROM_WHERE" key as the phone login variants, so both login screens receive
     * fromWhere in the same form.
     */
    public static void openUserNameLogin(Context context, int fromWhere) {
        Intent intent = new Intent(context, UserNameLoginActivity.class);
        intent.putExtra("FROM_WHERE", fromWhere);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openPhoneLoginForResult(Activity activity,int fromWhere) {
        Intent intent = new Intent(activity, PhoneLoginActivity.class);
        intent.putExtra("FROM_WHERE",fromWhere);
        // The caller's onActivityResult must check request code 100. No NEW_TASK check is needed
        // because the caller is always an Activity.
        activity.startActivityForResult(intent, 100);
    }

    public static void openFeedback(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openManage(Context context) {
        Intent intent = new Intent(context, ManageActivity.class);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openMessageCenter(Context context) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openChargeGuild(Context context,ResGuildDetailTO guildTo,double levelPrice){
        Intent intent = new Intent(context, ChargeGuildActivity.class);
        if(!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // guildTo goes under "game_to", which compiles only because it is Parcelable or
        // Serializable. levelPrice goes under "amount_to" as a double.
        intent.putExtra("game_to",guildTo);
        intent.putExtra("amount_to",levelPrice);
        context.startActivity(intent);
    }

    public static void openMineGift(Context context){
        Intent i = new Intent(context,MineGiftActivity.class);
        if (!(context instanceof Activity))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * position is an int under "position", the same key openProfit uses for ProfitActivity.
     */
    public static void openMineBalance(Context context,int position) {
        Intent i = new Intent(context,MineBalanceActivity.class);
        i.putExtra("position",position);
        if (!(context instanceof Activity))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void openCoupon(Context context,long couponId){
        Intent intent = new Intent(context, CouponActivity.class);
        // The coupon id goes under "id" as a long, while openGameModuleMore puts an int under the
        // same key. Each target must read "id" with the matching getter, or it gets the default
        // value.
        intent.putExtra("id",couponId);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openBindPhone(Context context){
        Intent intent = new Intent(context, BindPhoneActivity.class);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openCheckIdentity(Context context,int type){
        Intent intent = new Intent(context, CheckIdentityActivity.class);
        intent.putExtra("type", type);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openChangePassword(Context context,boolean resetPwd){
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        // The mapping is inverted: resetPwd true sends 0, and false sends 1, under
        // "type_change_psw".
        intent.putExtra("type_change_psw",!resetPwd?1:0);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openSimpleFragment(Context context, String title,
                                          String fragmentName, Bundle args) {
        Bundle extra = new Bundle();
        extra.putString("title", title);
        extra.putString("fragmentName", fragmentName);
        // args are merged last, so an args key named "title" or "fragmentName" overrides the
        // values set just above.
        extra.putAll(args);

        Intent intent = new Intent(context, SimpleFragmentActivity.class);
        intent.putExtras(extra);

        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openGiftDetail(Context context, int giftId,
                                      long resourceId) {
        Intent intent = new Intent(context, GiftDetailActivity.class);
        // giftId is an int and resourceId a long. GiftDetailActivity must read "gift_id" with
        // getIntExtra and "gift_app_id" with getLongExtra.
        intent.putExtra("gift_id", giftId);
        intent.putExtra("gift_app_id", resourceId);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openCustomGiftDetail(Context context, long resourceId, CustomGiftTo customGiftTo) {
        Intent intent = new Intent(context, CustomGifDetailAcitivity.class);
        intent.putExtra("app_id", resourceId);
        intent.putExtra("gift_to", customGiftTo);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openTaskDetail(Context context, long missionId,boolean redPacketFrom){
        Intent intent = new Intent(context, TaskDetailActivity.class);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The mission id is a long under "mission_id_key", and the source flag is a boolean under
        // "red_packet_task_source".
        intent.putExtra("mission_id_key",missionId);
        intent.putExtra("red_packet_task_source",redPacketFrom);
        context.startActivity(intent);
    }

    public static void openProfit(Context context,int position){
        Intent intent = new Intent(context, ProfitActivity.class);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    public static void openGameModuleMore(Context context,String title, int code){
        Intent intent = new Intent(context, GameModuleMoreActivity.class);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title",title);
        intent.putExtra("id",code);
        context.startActivity(intent);
    }

    public static void openFaq(Context context){
        Intent intent = new Intent(context, WebActivity.class);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The title comes from a string resource. The url comes from the "faq_url" preference,
        // read at call time, so a stored update takes effect the next time this opens. "is_faq" is
        // set to true for WebActivity.
        intent.putExtra("_title", context.getString(R.string.personal_faq));
        intent.putExtra("_url", PreferenceUtil.getInstance(context).getString("faq_url", ""));
        intent.putExtra("is_faq", true);
        context.startActivity(intent);
    }
}
