package com.evledex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in server area "charge": the game top-up of the app (ChargeGuildActivity,
 * ChargeDetailActivity, OrderManagerActivity).
 * <ul>
 * <li>API_BASE search/discount (key, pn, ps): the games with a top-up discount whose name holds key.</li>
 * <li>API_BASE user/isCharged (appId): whether the user has a paid order for the game (the first top-up
 * of a game gets guildFirstRaito, later ones guildNormalRaito).</li>
 * <li>API_BASE user/orders (pn, ps, discount): the user's orders, newest first; discount=1 lists only
 * games that still have a discount, with their icon and discountInfo.</li>
 * <li>CONNECT_BASE api/user/guildPayOrderId: a new order number for the user, with its check value and
 * the pay channels.</li>
 * <li>CONNECT_BASE api/user/guildPayV190 (pay_app_id, amount, red_pocket_amount, pc_id, order_id,
 * order_id_md5): prices the order (amount less the red packet, times the game's ratio plus the
 * channel ratio, at most 1) and hands it to the channel: 14 Alipay order string, 33 ipaynow order
 * string, 40 the trade number for the pay library (PayServerArea); the other channels (43, 38, 39, and
 * 253 when the red packet covers all) are paid on a web page the app loads from this URL in
 * WebActivity, and get a small HTML page for the order. The red packet is held for the order.</li>
 * <li>CONNECT_BASE api/user/clearRedEnvelopeCache: a cancelled payment gives back the red packets held
 * by the user's unpaid orders.</li>
 * <li>charge.example/order/getResult.do (seqId): the order result page, from the order's state.</li>
 * </ul>
 * No payment completes here: an order sent to a channel stays unpaid (payStatus 1) unless a test calls
 * markPaid. The red packet money of a user is the number "luckyMoney" of the account's data-file entry
 * (Accounts.Account.data). Data-file section "charge":
 * <pre>
 * {"channels": [{"typeId": 43, "name": "...", "showName": "...", "status": 1, "hasIcon": false}],
 *  "activityUrl": "...", "balanceEffectiveDays": 30,
 *  "orders": [{"id", "mid", "appId", "amount", "redPocketAmount", "pcTypeId", "firstCharge",
 *              "payStatus", "refundStatus", "createTime", "payTime"}]}
 * </pre>
 */
public final class ChargeArea implements Area {

    /** Host of the order result page (ChargeDetailActivity.showPayResult). */
    public static final String RESULT_HOST = "charge.example";
    /** payStatus of an order sent to a payment channel and not paid. */
    public static final int UNPAID = 1;
    /** payStatus of a paid order (OrderManagerActivity shows success for it). */
    public static final int PAID = 3;
    /** The channel the app uses when the red packet covers the whole top-up (not a listed channel). */
    public static final int RED_PACKET_ONLY = 253;

    /** One order. Fields are public so tests and the pay server can read them. */
    public static final class Order {
        public String id;
        public long mid;
        public long createTime;
        public long appId;
        public double amount;
        public double redPocketAmount;
        /** What the channel charges: (amount - redPocketAmount) * (saleDiscount + payChannelRate). */
        public double chargeAmount;
        public float saleDiscount;
        public float payChannelRate;
        public boolean firstCharge;
        public int pcTypeId;
        /** 0 while only the number is handed out, then UNPAID or PAID. */
        public int payStatus;
        public int refundStatus;
        public long payTime;
        /** The red packet money the order holds until it is paid or the payment is cancelled. */
        public double redHeld;
        /** The trade number the pay library knows the order by (channel 40), or null. */
        public String tradeNo;
        /** The outcome the pay library last reported (payCB resCode: 1 success, 2 fail, 3 cancel), or -1. */
        public int reportedResult = -1;
    }

    private ServerState state;
    private JsonArray channels;
    private String activityUrl;
    private int effectiveDays;
    private final List<Order> orders = new ArrayList<>();
    private int sequence;

    @Override
    public void install(final ServerState state, Routes routes) {
        this.state = state;
        JsonObject section = state.section("charge");
        channels = section.has("channels") ? section.getAsJsonArray("channels") : new JsonArray();
        activityUrl = ServerState.str(section, "activityUrl", "");
        effectiveDays = ServerState.integer(section, "balanceEffectiveDays", 0);
        if (section.has("orders")) {
            for (JsonElement element : section.getAsJsonArray("orders")) {
                orders.add(seedOrder(element.getAsJsonObject()));
            }
        }

        routes.api("search/discount", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return search(call);
            }
        });
        routes.api("user/isCharged", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                Accounts.Account user = call.requireUser();
                JsonObject to = new JsonObject();
                to.addProperty("isAppCharged", hasPaid(user.mid, call.intParam("appId", 0)));
                to.addProperty("balanceEffectiveDays", effectiveDays);
                return Reply.ok(to);
            }
        });
        routes.api("user/orders", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return userOrders(call);
            }
        });
        routes.connect("api/user/guildPayOrderId", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return newOrder(call);
            }
        });
        // Unsigned route: the app posts it signed for the SDK channels, and WebActivity loads it as a
        // plain page (no HEAD, no session) for the web channels, where order_id_md5 vouches for the order.
        routes.add(Routes.CONNECT_HOST, "enc/api/user/guildPayV190", false, new Endpoint() {
            @Override
            public Reply handle(Call call) {
                if (call.encrypted) {
                    if (!call.signatureValid()) {
                        return Reply.fail(400, "The request signature is not valid");
                    }
                    call.state.seeDevice(call.udid());
                }
                return submit(call);
            }
        });
        routes.connect("api/user/clearRedEnvelopeCache", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                Accounts.Account user = call.requireUser();
                for (Order order : orders) {
                    if (order.mid == user.mid && order.payStatus != PAID) {
                        order.redHeld = 0;
                    }
                }
                return Reply.ok();
            }
        });
        routes.add(RESULT_HOST, "order/getResult.do", false, new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return resultPage(call.param("seqId", ""));
            }
        });
    }

    private Order seedOrder(JsonObject entry) {
        Order order = new Order();
        order.id = ServerState.str(entry, "id", "");
        order.mid = ServerState.number(entry, "mid", 0);
        order.appId = ServerState.number(entry, "appId", 0);
        order.amount = entry.has("amount") ? entry.get("amount").getAsDouble() : 0;
        order.redPocketAmount = entry.has("redPocketAmount") ? entry.get("redPocketAmount").getAsDouble() : 0;
        order.pcTypeId = ServerState.integer(entry, "pcTypeId", 0);
        order.firstCharge = entry.has("firstCharge") && entry.get("firstCharge").getAsBoolean();
        order.payStatus = ServerState.integer(entry, "payStatus", UNPAID);
        order.refundStatus = ServerState.integer(entry, "refundStatus", 0);
        order.createTime = ServerState.number(entry, "createTime", state.now());
        order.payTime = ServerState.number(entry, "payTime", 0);
        price(order, state.catalogue.game(order.appId));
        return order;
    }

    // ---- API_BASE ----

    Reply search(Call call) {
        String key = call.param("key", "").trim().toLowerCase(Locale.ROOT);
        List<JsonElement> found = new ArrayList<>();
        for (JsonObject game : state.catalogue.games().values()) {
            if (discount(game) != null && !key.isEmpty()
                    && ServerState.str(game, "name", "").toLowerCase(Locale.ROOT).contains(key)) {
                found.add(state.catalogue.resource(game.get("id").getAsLong()));
            }
        }
        return Reply.ok(page(found, call));
    }

    Reply userOrders(Call call) {
        Accounts.Account user = call.requireUser();
        boolean discountOnly = "1".equals(call.param("discount"));
        List<JsonElement> list = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (order.mid != user.mid || order.payStatus == 0) {
                continue;
            }
            JsonObject resource = state.catalogue.resource(order.appId);
            if (discountOnly && (resource == null || !resource.has("discountInfo"))) {
                continue;
            }
            JsonObject to = orderJson(order);
            if (discountOnly) {
                to.add("icon", resource.get("iconUrl"));
                to.add("discountInfo", resource.get("discountInfo"));
            }
            list.add(to);
        }
        return Reply.ok(page(list, call));
    }

    /** The fields of MineOrderTO and ChargeOrderTO. */
    private JsonObject orderJson(Order order) {
        JsonObject game = state.catalogue.game(order.appId);
        JsonObject to = new JsonObject();
        to.addProperty("id", order.id);
        to.addProperty("mid", order.mid);
        to.addProperty("appId", order.appId);
        to.addProperty("gameName", ServerState.str(game, "name", ""));
        to.addProperty("amount", order.amount);
        to.addProperty("redPocketAmount", order.redPocketAmount);
        to.addProperty("chargeAmount", order.chargeAmount);
        to.addProperty("saleDiscount", order.saleDiscount);
        to.addProperty("payChannelRate", order.payChannelRate);
        to.addProperty("isFirstCharge", order.firstCharge ? 1 : 0);
        to.addProperty("pcTypeId", order.pcTypeId);
        to.addProperty("pcTypeName", ServerState.str(channel(order.pcTypeId), "showName", ""));
        to.addProperty("payStatus", order.payStatus);
        to.addProperty("refundStatus", order.refundStatus);
        to.addProperty("createTime", order.createTime);
        to.addProperty("payTime", order.payTime);
        return to;
    }

    /** A DGPagerTO page of items for the request's pn (from 1) and ps. */
    static JsonObject page(List<JsonElement> items, Call call) {
        int pageSize = Math.max(1, call.intParam("ps", 20));
        int pageNo = Math.max(1, call.intParam("pn", 1));
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < items.size() && i < pageNo * pageSize; i++) {
            list.add(items.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("pageNo", pageNo);
        page.addProperty("pageSize", pageSize);
        page.addProperty("totalCount", items.size());
        page.addProperty("totalPage", (items.size() + pageSize - 1) / pageSize);
        page.add("list", list);
        return page;
    }

    // ---- CONNECT_BASE ----

    Reply newOrder(Call call) {
        Accounts.Account user = call.requireUser();
        Order order = new Order();
        order.createTime = state.now();
        order.id = "C" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(order.createTime))
                + String.format(Locale.US, "%04d", ++sequence);
        order.mid = user.mid;
        orders.add(order);

        JsonObject to = new JsonObject();
        to.addProperty("orderId", order.id);
        to.addProperty("orderMd5", checkValue(order));
        JsonArray payTypes = new JsonArray();
        for (JsonElement element : channels) {
            JsonObject channel = element.getAsJsonObject().deepCopy();
            channel.addProperty("createTime", order.createTime);
            payTypes.add(channel);
        }
        to.add("payTypeList", payTypes);
        to.addProperty("activityUrl", activityUrl);
        return Reply.ok(to);
    }

    Reply submit(Call call) {
        Order order = order(call.param("order_id", ""));
        int channelId = call.intParam("pc_id", 0);
        boolean page = !call.encrypted;
        if (page && (channelId == 14 || channelId == 33 || channelId == 40)) {
            return Reply.status(400, "missing HEAD header");
        }
        Accounts.Account user = page ? (order == null ? null : state.accounts.byMid(order.mid)) : call.user();
        if (user == null && !page) {
            return Reply.fail(2003, "Your login has expired, please log in again");
        }
        if (order == null || user == null || order.mid != user.mid || !checkValue(order).equals(call.param("order_id_md5"))) {
            return Reply.fail(400, "This order is not valid, please start the top-up again");
        }
        if (order.payStatus == PAID) {
            return Reply.fail(400, "This order has already been paid");
        }
        long appId = parseLong(call.param("pay_app_id"));
        JsonObject game = state.catalogue.game(appId);
        if (discount(game) == null) {
            return Reply.fail(400, "This game cannot be topped up here");
        }
        double amount = parseDouble(call.param("amount"));
        double red = parseDouble(call.param("red_pocket_amount"));
        if (!(amount > 0) || !(red >= 0)) {
            return Reply.fail(400, "Please enter a valid amount");
        }
        order.redHeld = 0;
        if (channelId == RED_PACKET_ONLY) {
            // Nothing left to pay: the app sends the whole red packet money, of which the amount is used.
            red = Math.min(red, amount);
        }
        if (red > amount || red > luckyMoney(user) + 0.001) {
            return Reply.fail(400, "There is not enough red packet money for this top-up");
        }
        JsonObject channel = channel(channelId);
        if (channelId != RED_PACKET_ONLY && ServerState.integer(channel, "status", 0) != 1) {
            return Reply.fail(400, "This payment method is not available");
        }

        order.appId = appId;
        order.amount = amount;
        order.redPocketAmount = red;
        order.pcTypeId = channelId;
        order.firstCharge = !hasPaid(user.mid, appId);
        price(order, game);
        order.redHeld = red;
        order.payStatus = UNPAID;
        String subject = ServerState.str(game, "name", "") + " top-up " + format(amount);

        if (channelId == 14) {
            JsonObject to = Reply.envelope(Reply.CODE_OK, "ok");
            to.addProperty("url", "service=\"mobile.securitypay.pay\"&out_trade_no=\"" + order.id
                    + "\"&subject=\"" + subject + "\"&total_fee=\"" + format(order.chargeAmount) + "\"");
            return Reply.json(to);
        }
        if (channelId == 33) {
            JsonObject to = Reply.envelope(Reply.CODE_OK, "ok");
            to.addProperty("wxNowPay", "funcode=WP001&mhtOrderNo=" + order.id + "&mhtOrderName=" + subject
                    + "&mhtOrderAmt=" + Math.round(order.chargeAmount * 100) + "&mhtCurrencyType=156");
            return Reply.json(to);
        }
        if (channelId == 40) {
            order.tradeNo = "TN" + order.id;
            return Reply.ok(new JsonPrimitive(order.tradeNo));
        }
        return payPage(order, game, channel);
    }

    /**
     * The pay web page of the other channels (43, 38, 39, 253), which the app opens in WebActivity:
     * the order, its prices and the channel. Nothing is paid here; the order stays unpaid.
     */
    private Reply payPage(Order order, JsonObject game, JsonObject channel) {
        String channelName = order.pcTypeId == RED_PACKET_ONLY ? "Red packet"
                : ServerState.str(channel, "showName", String.valueOf(order.pcTypeId));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Top-up payment</title></head><body>"
                + "<h1>" + escape(channelName) + "</h1>"
                + "<p id=\"order\">Order " + escape(order.id) + "</p>"
                + "<p>" + escape(ServerState.str(game, "name", "")) + ", top-up " + format(order.amount) + " yuan</p>"
                + "<p>Red packet " + format(order.redPocketAmount) + " yuan, to pay <b id=\"pay\">"
                + format(order.chargeAmount) + "</b> yuan</p>"
                + "<p>Not paid</p></body></html>";
        return Reply.bytes("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Sets the order's ratios and chargeAmount from the game's discount (first top-up or not). */
    private void price(Order order, JsonObject game) {
        JsonObject discount = discount(game);
        float first = discount == null ? 0 : discount.get("guildFirstRaito").getAsFloat();
        float normal = discount == null ? 0 : discount.get("guildNormalRaito").getAsFloat();
        if (first == 0 && normal == 0) {
            first = 1;
            normal = 1;
        }
        order.saleDiscount = order.firstCharge ? first : normal;
        order.payChannelRate = discount == null || !discount.has("channelRatio") ? 0
                : discount.get("channelRatio").getAsFloat();
        double ratio = Math.min(1d, (double) order.saleDiscount + order.payChannelRate);
        order.chargeAmount = Math.round((order.amount - order.redPocketAmount) * ratio * 100) / 100d;
    }

    // ---- result page ----

    Reply resultPage(String seqId) {
        Order order = order(seqId);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>Top-up result</title></head><body>");
        if (order == null || order.payStatus == 0) {
            html.append("<h1>Order not found</h1><p>").append(escape(seqId)).append("</p>");
        } else {
            JsonObject game = state.catalogue.game(order.appId);
            html.append("<h1>").append(order.payStatus == PAID ? "Paid" : "Not paid").append("</h1>")
                    .append("<p>Order ").append(escape(order.id)).append("</p>")
                    .append("<p>").append(escape(ServerState.str(game, "name", ""))).append(", top-up ")
                    .append(format(order.amount)).append(" yuan</p>")
                    .append("<p>Red packet ").append(format(order.redPocketAmount))
                    .append(" yuan, to pay ").append(format(order.chargeAmount)).append(" yuan</p>");
        }
        html.append("</body></html>");
        return Reply.bytes("text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- state ----

    /** The order with this number, or null. */
    public Order order(String id) {
        for (Order order : orders) {
            if (order.id.equals(id)) {
                return order;
            }
        }
        return null;
    }

    /** The order the pay library knows by this trade number, or null. */
    public Order orderByTradeNo(String tradeNo) {
        for (Order order : orders) {
            if (tradeNo != null && tradeNo.equals(order.tradeNo)) {
                return order;
            }
        }
        return null;
    }

    public List<Order> orders() {
        return orders;
    }

    /**
     * For tests only (payments never complete in the stand-in): the order is paid; its red packet is
     * spent from the account's luckyMoney.
     */
    public void markPaid(Order order) {
        Accounts.Account account = state.accounts.byMid(order.mid);
        if (account != null && order.redPocketAmount > 0) {
            account.data.addProperty("luckyMoney", luckyMoneyOf(account) - order.redPocketAmount);
        }
        order.redHeld = 0;
        order.payStatus = PAID;
        order.payTime = state.now();
    }

    /** The red packet money the user can still spend: the account's luckyMoney less what unpaid orders hold. */
    public double luckyMoney(Accounts.Account account) {
        double held = 0;
        for (Order order : orders) {
            if (order.mid == account.mid && order.payStatus != PAID) {
                held += order.redHeld;
            }
        }
        return luckyMoneyOf(account) - held;
    }

    private static double luckyMoneyOf(Accounts.Account account) {
        JsonElement value = account.data == null ? null : account.data.get("luckyMoney");
        return value == null || value.isJsonNull() ? 0 : value.getAsDouble();
    }

    private boolean hasPaid(long mid, long appId) {
        for (Order order : orders) {
            if (order.mid == mid && order.appId == appId && order.payStatus == PAID) {
                return true;
            }
        }
        return false;
    }

    private JsonObject channel(int typeId) {
        for (JsonElement element : channels) {
            if (ServerState.integer(element.getAsJsonObject(), "typeId", 0) == typeId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject discount(JsonObject game) {
        JsonElement discount = game == null ? null : game.get("discount");
        return discount != null && discount.isJsonObject()
                && ServerState.integer(discount.getAsJsonObject(), "status", 0) == 1 ? discount.getAsJsonObject() : null;
    }

    /** The order_id_md5 the server hands out with an order number and checks on payment. */
    private static String checkValue(Order order) {
        return Wire.md5Hex("charge-order|" + order.id + "|" + order.mid);
    }

    static String format(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double parseDouble(String text) {
        try {
            return Double.parseDouble(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
