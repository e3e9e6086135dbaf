/*
 * Shows the details of one voucher, fetched from the coupon detail API using the id passed in the
 * intent. onCreate binds the views, shows a loading dialog that cannot be cancelled, and sends a
 * TypedRequest with voucherId. The response listener closes the dialog and returns if the activity
 * is already destroyed. Otherwise it fills gameContainer with one of three views, chosen from the
 * response data. It then sets the red-marked range text, the number, title, amount, type icon,
 * rule text and validity period. An error response only closes the dialog, so the views stay as
 * laid out.
 */
package com.evledex.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.ui.widget.LoadingDialog;
import com.evledex.adapter.ResourceAdapter;
import com.evledex.adapter.TagAdapter;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.CouponDetailTO;
import com.evledex.data.api.to.CouponFobinGameTO;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.request.ResponseListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.ui.widget.TagCloudLayout;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CouponActivity extends BaseActivity {

    /**
     * These views are looked up once in onCreate, and none of them gets content until the detail
     * response arrives.
     */
    TextView couponIdView;
    TextView couponNameView;
    TextView couponPriceView;
    TextView couponContentView;
    TextView couponTimeView;
    TextView couponRangeView;
    ImageView couponTypeImage;
    FrameLayout gameContainer;

    /**
     * Holds the voucher id from the "id" extra, which is sent to the server as the voucherId
     * parameter.
     */
    private long couponId;

    /**
     * Created lazily in onCreate and dismissed by both the success and the error callback.
     */
    LoadingDialog loadingDialog;

    /**
     * Formats the validity start and end timestamps, which are epoch milliseconds, as "yyyy-MM-dd
     * HH:mm:ss".
     */
    SimpleDateFormat dateFormat;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.coupon_deatail));
        setContentView(R.layout.activity_coupon);
        couponIdView = (TextView) findViewById(R.id.tv_coupon_id_ac);
        couponNameView = (TextView) findViewById(R.id.tv_coupon_name_ac);
        couponPriceView = (TextView) findViewById(R.id.tv_coupon_price_ac);
        couponContentView = (TextView) findViewById(R.id.tv_coupon_content_ac);
        couponTimeView = (TextView) findViewById(R.id.tv_coupon_time_ac);
        couponRangeView = (TextView) findViewById(R.id.tv_coupon_range_ac);
        couponTypeImage = (ImageView) findViewById(R.id.iv_coupon_type_ac);
        gameContainer = (FrameLayout) findViewById(R.id.fl_coupon_game_content);

        // getLongExtra returns 0 when the extra is absent, so a request is still sent, with
        // voucherId "0".
        couponId = getIntent().getLongExtra("id", 0);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        String message = getString(R.string.loading);
        // The dialog is created only once, and setCancelable(false) stops the back key from
        // closing it while the request is pending.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        Map<String, String> params = new HashMap<>();
        params.put("voucherId", String.valueOf(couponId));
        // The anonymous TypeToken subclass keeps the generic type DataTO<CouponDetailTO> available
        // at runtime, so the response body is parsed into it; a plain class literal would lose the
        // type argument.
        Type type = new TypeToken<DataTO<CouponDetailTO>>(){}.getType();
        // The URL is API_BASE with the COUPON_DETAIL path appended as one more segment.
        TypedRequest<DataTO<CouponDetailTO>> typedRequest =
                new TypedRequest<>(this, Uri.withAppendedPath(ApiConfig.API_BASE,
                        ApiConfig.COUPON_DETAIL.toString()).toString(), params, type);
        typedRequest.addListener(new ResponseListener<DataTO<CouponDetailTO>>() {

            @Override
            public void onResponse(DataTO<CouponDetailTO> response) {
                // The dialog is dismissed before the destroyed check, so it is closed even when
                // the result is then ignored.
                if ((loadingDialog != null) && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The response can arrive after the activity is destroyed, and in that case its
                // views are not touched.
                if (hasDestroyed()){
                    return;
                }
                // A null response or null data leaves every view as in the layout.
                if (response!=null&&response.getData()!=null){
                    CouponDetailTO data = response.getData();
                    // Records which container view gets built, which the range switch below uses:
                    // 0 means all games, 1 a list of allowed apps, 2 a tag cloud of excluded
                    // games.
                    int type=0;
                    // A non-empty app id list takes precedence, so the excluded-game list is then
                    // not looked at.
                    if (data.getAppIds()!=null&&!data.getAppIds().isEmpty()){
                        type=1;
                        ListView listView=new ListView(CouponActivity.this);
                        ResourceAdapter adapter = new ResourceAdapter(CouponActivity.this);
                        // The rows come from getValidResList, not from the app ids themselves, and
                        // they are passed to the adapter as a raw List.
                        List lists=data.getValidResList();
                        adapter.addResources(lists);
                        listView.setAdapter(adapter);
                        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
                        listView.setDividerHeight(0);
                        gameContainer.addView(listView);
                    }else if (data.getForbinGameInfo()!=null&&!data.getForbinGameInfo().isEmpty()){
                        type=2;
                        List<CouponFobinGameTO> forbinList=data.getForbinGameInfo();
                        if(forbinList!=null){
                            List<String> tags=new ArrayList<>();
                            // Adds one tag per excluded game, its app name, in list order.
                            for (int i=0;i<forbinList.size();i++){
                                tags.add(forbinList.get(i).getAppName());
                            }
                            TagAdapter tagAdapter = new TagAdapter(CouponActivity.this, tags);
                            TagCloudLayout mCLlayout = new TagCloudLayout(CouponActivity.this);
                            int dp20 = SygApp.dp2px(CouponActivity.this, 20);
                            mCLlayout.setPadding(dp20, dp20, dp20, dp20);
                            // Wrapping the tag cloud in a ScrollView lets a long list of names
                            // scroll inside the fixed container.
                            ScrollView scrollView=new ScrollView(CouponActivity.this);
                            scrollView.addView(mCLlayout);
                            gameContainer.addView(scrollView);
                            mCLlayout.setAdapter(tagAdapter);
                        }
                    }else{
                        // With neither list present, the voucher applies to every game, shown as
                        // centred text with the universal coupon image above it.
                        TextView tv_content=new TextView(CouponActivity.this);
                        tv_content.setTextColor(Color.parseColor("#cccccc"));
                        tv_content.setText(R.string.coupon_all_game);
                        tv_content.setTextSize(20);
                        tv_content.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
                        Drawable drawable = getResources().getDrawable(R.drawable.universal_coupon);
                        // setCompoundDrawables draws nothing sensible without bounds, so the
                        // bounds are set to the image's intrinsic size.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        tv_content.setCompoundDrawables(null,drawable,null,null);
                        tv_content.setCompoundDrawablePadding(12);
                        gameContainer.addView(tv_content);
                        // The params are read after addView, because adding the view to the
                        // FrameLayout gives it FrameLayout.LayoutParams that can then be cast and
                        // changed.
                        FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) tv_content.getLayoutParams();
                        contentLayoutParams.width= ViewGroup.LayoutParams.MATCH_PARENT;
                        contentLayoutParams.height= ViewGroup.LayoutParams.WRAP_CONTENT;
                        contentLayoutParams.topMargin = SygApp.dp2px(CouponActivity.this,80);
                        tv_content.setLayoutParams(contentLayoutParams);
                    }
                    String content=null;
                    int redstart=0;
                    int redend=0;

                    // Each case takes a range string and marks the part to colour. Cases 0 and 1
                    // colour from one past a given character to the end of the string, while case
                    // 2 stops at a second character.
                    switch (type){
                        case 0:
                            String all=getString(R.string.coupon_game_range_all);
                            // If the character sits at index 3 of a 10-character string, the span
                            // covers indexes 4 to 10. If the character is absent, indexOf gives -1
                            // and the span starts at 0.
                            int start=all.indexOf(20110)+1;
                            int end=all.length();
                            content=all;
                            redstart=start;
                            redend=end;
                            break;
                        case 1:
                            String sub=getString(R.string.coupon_game_range_sub);
                            int start2=sub.indexOf(21048)+1;
                            int end2=sub.length();
                            content=sub;
                            redstart=start2;
                            redend=end2;
                            break;
                        case 2:
                            String out=getString(R.string.coupon_game_range_out);
                            int start3=out.indexOf(20110)+1;
                            // The end index is the position of the second character, so that
                            // character itself is left uncoloured.
                            int end3=out.indexOf(30340);
                            content=out;
                            redstart=start3;
                            redend=end3;
                            break;
                        default:
                            break;
                    }
                    SpannableString spannableString = new SpannableString(content);
                    // Applies the red colour resource to the chosen range, and
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps it from spreading to text inserted at either
                    // edge.
                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.red));
                    spannableString.setSpan(blueSpan,redstart,redend,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    couponRangeView.setText(spannableString);
                    // Shows the id with a "NO." prefix, so id 42 reads "NO.42".
                    couponIdView.setText("NO."+data.getId());
                    couponNameView.setText(data.getTitle());
                    couponPriceView.setText(String.valueOf(data.getAmount()));
                    String typeTextDesc=null;
                    // Voucher types 1, 2 and 3 each pick an icon and a format string filled with
                    // the rule content. Any other type leaves the icon as in the layout and
                    // typeTextDesc null, which the TextView shows as empty.
                    switch (data.getType()){
                        case 1:
                            couponTypeImage.setImageResource(R.drawable.voucher_jian);
                            typeTextDesc=getString(R.string.coupon_off_s,data.getRuleContent());
                            break;
                        case 2:
                            couponTypeImage.setImageResource(R.drawable.voucher_di);
                            typeTextDesc=getString(R.string.coupon_replace_s,data.getRuleContent());
                            break;
                        case 3:
                            couponTypeImage.setImageResource(R.drawable.voucher_yu);
                            typeTextDesc=getString(R.string.coupon_wallet_s,data.getRuleContent());
                            break;
                        default:
                            break;
                    }
                    couponContentView.setText(typeTextDesc);
                    try {
                        // Both validity times are epoch milliseconds, turned into Date objects
                        // before formatting.
                        String validFrom = dateFormat.format(new Date(data.getValidityStartTime()));
                        String validUntil = dateFormat.format(new Date(data.getValidityEndTime()));
                        couponTimeView.setText(validFrom+" - "+validUntil);
                    } catch (Exception e) {
                        // leave the validity period empty if it cannot be formatted
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // An error only closes the dialog, with no message and no retry.
                if ((loadingDialog != null) && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

        });
        // The listener is attached before load() sends the request, so no callback can be missed.
        typedRequest.load();
    }

}
