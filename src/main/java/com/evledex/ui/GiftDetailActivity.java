/*
 * Shows one gift, fetched by the id passed in the intent extra "gift_id". onCreate binds the
 * views, starts loadGiftDetail and registers on the default EventBus; onDestroy unregisters. A
 * successful response fills the icon, name, button, and either the stock bar or the code line. It
 * then fills the four info rows through updateGiftInfo and hides the loading view. The loaded gift
 * is kept in the gift field, which the click handler and both event handlers read. A
 * LoginSucceededEvent tagged 0, or a GiftChangedEvent for the same gift id, reloads it.
 */
package com.evledex.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.account.AccountSession;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.GiftChannelTO;
import com.evledex.data.api.to.GiftTO;
import com.evledex.data.request.ResponseListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.d.model.GiftChangedEvent;
import com.evledex.d.model.LoginSucceededEvent;
import com.evledex.fragment.GiftFragment;
import com.evledex.image.ImageLoader;
import com.evledex.ui.widget.GiftButton;
import com.evledex.ui.widget.GiftDetailInfoItem;
import com.evledex.ui.widget.LoadingView;
import com.evledex.util.AppUtils;
import com.evledex.util.DateUtils;
import com.evledex.util.GiftGrabHelper;
import com.evledex.util.Navigator;
import com.evledex.util.ToastHelper;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class GiftDetailActivity extends BaseActivity implements View.OnClickListener {

	private Context context;

	private LoadingView loadingView;

	/**
	 * Null until the first successful response, and replaced on each reload; a failed reload
	 * leaves the earlier value in place.
	 */
	private GiftTO gift;

	private ImageView giftIcon;
	private TextView giftName;
	private View progressLayout;
	private TextView progressPercent;
	private ProgressBar progressBar;
	private TextView giftAccountCode;

	private GiftButton giftButton;

	private GiftDetailInfoItem infoItem1;
	private GiftDetailInfoItem infoItem2;
	private GiftDetailInfoItem infoItem3;
	private GiftDetailInfoItem infoItem4;

	private View line1;
	private View line2;

	/**
	 * Defaults to 0 when the intent has no "gift_id" extra, and is sent as the request's "id"
	 * parameter on every load.
	 */
	private int giftId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_detail);
		setTitle(R.string.gift_detail);
		context = this;
		loadingView = (LoadingView) findViewById(R.id.loading_view);

		giftIcon = (ImageView) findViewById(R.id.gift_icon);
		giftName = (TextView) findViewById(R.id.gift_name);
		giftAccountCode = (TextView) findViewById(R.id.gift_account_code);
		progressLayout = findViewById(R.id.gift_progress_layout);
		progressPercent = (TextView) findViewById(R.id.gift_progressbar_percent);
		progressBar = (ProgressBar) findViewById(R.id.gift_progressbar);
		giftButton = (GiftButton) findViewById(R.id.gift_button);
		giftButton.setOnClickListener(this);

		findViewById(R.id.gift_detail_more_tv).setOnClickListener(this);
		findViewById(R.id.gift_detail_my_gift).setOnClickListener(this);

		infoItem1 = (GiftDetailInfoItem) findViewById(R.id.gift_detail_info_item_1);
		infoItem2 = (GiftDetailInfoItem) findViewById(R.id.gift_detail_info_item_2);
		infoItem3 = (GiftDetailInfoItem) findViewById(R.id.gift_detail_info_item_3);
		infoItem4 = (GiftDetailInfoItem) findViewById(R.id.gift_detail_info_item_4);

		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);

		giftId = getIntent().getIntExtra("gift_id", 0);

		loadGiftDetail();

		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call at the end of onCreate, so the event handlers stop being
		// called once the activity is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Builds a request to the gift-detail endpoint with the gift id as "id", using a TypeToken so
	 * the body is parsed as DataTO<GiftTO>. It shows the loading view and then starts the request.
	 * Each call, whether from onCreate or from a reload event, sends a new request.
	 */
	private void loadGiftDetail() {
		Map<String, String> params = new HashMap<>();
		params.put("id", String.valueOf(giftId));
		Type type = new TypeToken<DataTO<GiftTO>>() {
		}.getType();

		Uri uri = Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.GIFT_DETAIL.toString());

		TypedRequest<DataTO<GiftTO>> request = new TypedRequest<>(context, uri.toString(), params, type);
		request.addListener(new ResponseListener<DataTO<GiftTO>>() {
			@Override
			public void onResponse(DataTO<GiftTO> response) {
				// A response that arrives after the activity is gone is dropped, so no view is
				// touched.
				if (hasDestroyed()) {
					return;
				}
				// A missing body or missing data counts as an error: the loading view shows error
				// type 0 and gift keeps any earlier value.
				if (response == null || response.getData() == null) {
					loadingView.showErrorType(0);
					return;
				}
				gift = response.getData();
				GiftChannelTO channelTO = gift.getChannelTO();
				// The icon is set only when the gift has a channel; otherwise the image view keeps
				// whatever it showed before.
				if (channelTO != null) {
					ImageLoader.display(context, giftIcon, channelTO.getHdIcon());
				}

				giftName.setText(gift.getItemName());

				// The button's look follows the state: grab for STATUS_OBTAIN and copy for
				// "ALREADY_OBTAIN". Any other state leaves the text and background as they were.
				if (GiftTO.STATUS_OBTAIN.equals(gift.getState())) {
					giftButton.setText(R.string.grab_gift);
					giftButton.setBackgroundResource(R.drawable.shape_gift_btn_bg);
				} else if ("ALREADY_OBTAIN".equals(gift.getState())) {
					giftButton.setText(R.string.copy);
					giftButton.setBackgroundResource(R.drawable.shape_gift_btn_copy_bg);
				}

				// Only STATUS_OBTAIN shows the stock bar. Every other state, unknown ones
				// included, shows the account code line instead.
				if (GiftTO.STATUS_OBTAIN.equals(gift.getState())) {
					progressLayout.setVisibility(View.VISIBLE);
					giftAccountCode.setVisibility(View.GONE);

					// The same percent feeds the label and the bar; for example, 200 stocks with
					// 50 sold gives 75.
					progressPercent.setText(context.getString(R.string.gift_residue, calculatePercent(gift.getStocks(), gift.getSaleCnt())));
					progressBar.setProgress(calculatePercent(gift.getStocks(), gift.getSaleCnt()));
				} else {
					giftAccountCode.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);

					giftAccountCode.setText(getString(R.string.gift_account_code, gift.getAccountName()));
				}

				updateGiftInfo(gift);

				// The content is revealed only on this success path; the error paths leave the
				// loading view showing.
				loadingView.setVisibility(View.GONE);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Volley failures are reported by the loading view, and gift keeps any earlier
				// value.
				loadingView.showVolleyError(error);
			}
		});

		loadingView.showLoading();
		request.load();
	}

	/**
	 * For "ALREADY_OBTAIN", hides the date and condition rows and both divider lines. Otherwise it
	 * makes the lines visible and sets rows 1 and 2. Rows 3 and 4 are set in every state.
	 */
	void updateGiftInfo(GiftTO detail) {
		if ("ALREADY_OBTAIN".equals(detail.getState())) {
			infoItem1.setVisibility(View.GONE);
			infoItem2.setVisibility(View.GONE);

			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		} else {
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);

			String saleSettingStartDate = detail.getSaleSettingStartDate();

			// With no start date, row 1 is cleared with a null title and text. Otherwise both
			// dates are parsed with the server pattern and reformatted; if either fails to parse,
			// the row gets its title with empty text.
			if (!TextUtils.isEmpty(saleSettingStartDate)) {
				StringBuilder builder = new StringBuilder();

				Date startDate = DateUtils.parseDate(saleSettingStartDate, "yyyy-MM-dd HH:mm:ss");
				Date endDate = DateUtils.parseDate(detail.getSaleSettingEndDate(), "yyyy-MM-dd HH:mm:ss");
				if (startDate != null && endDate != null) {
					builder.append(context.getString(R.string.gift_date_format, DateUtils.formatDate(startDate.getTime(), "yyyy'年'MM'月'dd'日' HH:mm"), DateUtils.formatDate(endDate.getTime(), "yyyy'年'MM'月'dd'日' HH:mm")));
				}

				infoItem1.setInfo(context.getString(R.string.gift_get_date), builder.toString());
			} else {
				infoItem1.setInfo(null, null);
			}

			// The condition text starts with the base description and adds one clause per
			// recognised entry, joined by "、". For example, needed ["CHECK_PHONE","CHECK_ROLE"]
			// yields base、phone、role; unrecognised entries add nothing.
			StringBuilder builder = new StringBuilder(context.getString(R.string.gift_get_condition_desc_1));
			List<String> needed = detail.getNeeded();
			if (needed != null && !needed.isEmpty()) {
				if (needed.contains("CHECK_PHONE")) {
					builder.append("、");
					builder.append(context.getString(R.string.gift_get_condition_desc_2));
				}
				if (needed.contains("CHECK_ROLE")) {
					builder.append("、");
					builder.append(context.getString(R.string.gift_get_condition_desc_3));
				}
			}
			infoItem2.setInfo(context.getString(R.string.gift_get_condition), builder.toString());
		}

		infoItem3.setInfo(context.getString(R.string.gift_usage), detail.getAccountUsage());
		infoItem4.setInfo(context.getString(R.string.gift_info), detail.getDescription());
	}

	@Override
	public void onClick(View v) {
		// Each branch first drops rapid repeat clicks. Actions that need an account send a
		// logged-out user to phone login with request code 6 instead.
		switch (v.getId()) {
		case R.id.gift_button:
			if (AppUtils.isRapidClick()) {
				return;
			}
			if (!AccountSession.isLoggedIn()) {
				// This is the same 6 that onEventMainThread(LoginSucceededEvent) answers by opening
				// the mine-gift list.
				Navigator.openPhoneLoginForResult(this, 6);
				return;
			}
			// Same state split as the button's look: STATUS_OBTAIN grabs the gift,
			// "ALREADY_OBTAIN" copies the code held in the account name, and any other state does
			// nothing.
			if (GiftTO.STATUS_OBTAIN.equals(gift.getState())) {
				GiftGrabHelper.grabGift(context, gift, null);
			} else if ("ALREADY_OBTAIN".equals(gift.getState())) {
				AppUtils.copyToClipboard(gift.getAccountName());
				ToastHelper.getInstance(context).showToast(R.string.copy_code_to_clipboard);
			}
			break;
		case R.id.gift_detail_more_tv:
			if (AppUtils.isRapidClick()) {
				return;
			}
			// A gift without a channel has no game whose gifts could be listed.
			if (gift == null || gift.getChannelTO() == null) {
				return;
			}
			// Opens GiftFragment for the channel's app id with the download action menu turned
			// off.
			Bundle bundle = new Bundle();
			bundle.putBoolean("KEY_HAS_ACTIONMENU_DOWNLOAD", false);
			bundle.putLong("id", gift.getChannelTO().getAppId());
			Navigator.openSimpleFragment(context, context.getString(R.string.gift), GiftFragment.class.getName(), bundle);
			break;
		case R.id.gift_detail_my_gift:
			if (AppUtils.isRapidClick()) {
				return;
			}
			if (!AccountSession.isLoggedIn()) {
				Navigator.openPhoneLoginForResult(this, 6);
				return;
			}
			Navigator.openMineGift(context);
			break;
		default:
			break;
		}
	}

	/**
	 * Routes login results by their fromWhere tag: 6 opens the user's gift list, 0 reloads this
	 * gift so its state matches the new account, and any other tag is ignored.
	 */
	public void onEventMainThread(LoginSucceededEvent event) {
		if (event == null) {
			return;
		}
		if (event.fromWhere == 6) {
			Navigator.openMineGift(context);
		} else if (event.fromWhere == 0) {
			loadGiftDetail();
		}
	}

	public void onEventMainThread(GiftChangedEvent event) {
		if (event == null) {
			return;
		}
		// Events that arrive before the first successful load are ignored. After that, only an
		// event whose giftId equals this gift's id triggers a reload.
		if (gift != null && event.giftId == gift.getId()) {
			loadGiftDetail();
		}
	}

	// Remaining stock in percent; at least 1 while anything is left.
	private static int calculatePercent(int stocks, int saleCnt) {
		int percent = 0;
		if (stocks != 0) {
			// The cast truncates toward zero. For example, 1000 stocks with 996 sold gives 0.4,
			// which becomes 0 and is then raised to 1. Zero stocks gives 0 rather than dividing by
			// zero.
			int residue = stocks - saleCnt;
			percent = (int) (residue * 100f / stocks);
			if (percent == 0 && residue != 0) {
				percent = 1;
			}
		}
		return percent;
	}
}
