package com.evledex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in server area "welfare" (API_BASE): gifts and their codes, custom gifts, the wallet
 * (account balance, red packets, game balances, coupons), the daily sign-in, the welfare area's
 * red-packet activities with their missions, and the vouchers given away there. Everything is
 * kept per account (Wallet) and computed from it and the data-file section "welfare":
 * <pre>
 * "gifts": [{"id", "appId" (a game the catalogue lacks gives no channelTO), "itemName", "description",
 *            "accountUsage", "startDate", "endDate",
 *            "codes": [...],        // the stock: each code is handed out once, in this order
 *            "needed": ["CHECK_PHONE", "CHECK_ROLE"], "captcha": true}],
 * "customGifts": [{"id", "appId", "giftName", "giftContent", "startDate", "endDate"}],
 * "vouchers": [{"id", "name", "type" (1 off, 2 cash, 3 wallet), "amount", "limitAmount",
 *               "ruleContent", "validDays", "appIds": [...], "forbidden": [...]}],
 * "sign": {"rule", "basicsRewardType", "basicsRedMoney", "basicsVoucher", "seventhRewardType",
 *          "seventhRedMoney", "seventhVoucher", "needPhone", "captcha"},
 * "activities": [{"id", "appId", "title", "imgUrl", "guild", "hidden", "registerStartTime",
 *                 "registerEndTime", "endDate", "openServerTime", "needPhone", "captcha",
 *                 "missions": [{"id", "name", "description", "rewardProp", "startDate",
 *                               "endDate", "steps": ["..."]}]}],
 * "voucherRewards": [{"qkId", "appId", "voucher", "content", "receiveType", "needPhone",
 *                     "captcha"}],
 * "guildBalanceDiscount": 1,
 * "wallets": [{"mid", "balance", "games": [{"appId", "amount", "limited",
 *              "limitedStart", "limitedEnd"}], "balanceRecords": [{"title", "amount", "time",
 *              "payType"}], "redPacketRecords": [{"title", "money", "time", "type"}],
 *              "coupons": [{"id", "voucher", "start", "end", "used"}], "gifts": {"giftId": "code"},
 *              "roles": [appId, ...], "sign": {"days", "daysAgo"}, "missionSteps": {"id": n}}]
 * </pre>
 * The red-packet money is the account's "luckyMoney" (see ChargeArea, which holds it for unpaid
 * orders). Sign-in days are calendar days in GMT+8 on the server clock. Where the app handles code
 * 4000002 (gift grab, sign-in, activity registration, voucher claim) an item marked "captcha"
 * demands a solved captcha (AccountArea's Captcha); a wrong answer gets 4000003.
 */
public final class WelfareArea implements Area {

    static final int CAPTCHA_FAILED = 4000003;
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+08:00");

    /** One account's welfare state. */
    public static final class Wallet {
        public BigDecimal balance = BigDecimal.ZERO;
        /** appId -> {"amount", "limited", "limitedStart", "limitedEnd"} */
        final Map<Long, JsonObject> games = new LinkedHashMap<>();
        final List<JsonObject> balanceRecords = new ArrayList<>();
        final List<JsonObject> redPacketRecords = new ArrayList<>();
        public final List<Coupon> coupons = new ArrayList<>();
        /** gift id -> the code handed to this account */
        public final Map<Integer, String> giftCodes = new LinkedHashMap<>();
        final Map<Integer, Long> giftTimes = new HashMap<>();
        public final Set<Integer> appliedCustomGifts = new HashSet<>();
        public final Set<Long> activities = new HashSet<>();
        public final Set<Integer> claimedRewards = new HashSet<>();
        final Set<Long> roles = new HashSet<>();
        final Map<Integer, Integer> missionSteps = new HashMap<>();
        public int signDays;
        long lastSignDay = Long.MIN_VALUE;
    }

    /** A voucher an account holds. */
    public static final class Coupon {
        public long id;
        public JsonObject voucher;
        long start;
        long end;
        public boolean used;
    }

    private static final class Gift {
        JsonObject def;
        final List<String> codes = new ArrayList<>();
        int given;
    }

    private ServerState state;
    private JsonObject config;
    private final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> customGifts = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> vouchers = new HashMap<>();
    private final Map<Long, JsonObject> activities = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> rewards = new LinkedHashMap<>();
    private final Map<Long, Wallet> wallets = new HashMap<>();
    private long nextId = 90001;

    @Override
    public void install(ServerState state, Routes routes) {
        this.state = state;
        config = state.section("welfare");
        load();
        routes.api("gift/getSaleSettingList", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return giftList(call);
            }
        });
        routes.api("gift/getSaleSettingDetail", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                Gift gift = gifts.get(call.intParam("id", -1));
                return gift == null ? Reply.fail(404, "This gift does not exist")
                        : Reply.ok(giftTO(gift, walletOf(call.user())));
            }
        });
        routes.api("gift/grab", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(grab(call));
            }
        });
        routes.api("gift/guildGiftList", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return customGiftList(call);
            }
        });
        routes.api("gift/applyGuildGift", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return applyCustomGift(call);
            }
        });
        routes.api("gift/getMyItems", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return myGifts(call);
            }
        });
        routes.api("user/balanceRecord", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(page(call, wallet(call.requireUser()).balanceRecords));
            }
        });
        routes.api("user/balanceOrder", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(page(call, wallet(call.requireUser()).redPacketRecords));
            }
        });
        routes.api("user/luckyMoneyBalance", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                Accounts.Account user = call.requireUser();
                return Reply.ok(balances(user, wallet(user)));
            }
        });
        routes.api("user/withdrawals", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return withdraw(call);
            }
        });
        routes.api("user/voucherList", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return couponList(call);
            }
        });
        routes.api("user/voucherDetail", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return couponDetail(call);
            }
        });
        routes.api("user/gameMoneyList", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return gameBalances(call);
            }
        });
        routes.api("user/signInfo", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return signInfo(call);
            }
        });
        routes.api("user/signIn", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return signIn(call);
            }
        });
        routes.api("res/welfareAreaList", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return welfareList(call);
            }
        });
        routes.api("redEnvelope/assignActivity", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return register(call, true);
            }
        });
        routes.api("redEnvelope/activityRegister", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return register(call, false);
            }
        });
        routes.api("res/receiveVoucher", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return receiveVoucher(call);
            }
        });
        Endpoint mission = new Endpoint() {
            @Override
            public Reply handle(Call call) {
                JsonObject mission = mission(call.intParam("missionId", -1));
                if (mission == null) {
                    return Reply.fail(404, "This task does not exist");
                }
                return Reply.ok(missionTO(mission, wallet(call.requireUser())));
            }
        };
        routes.api("redEnvelope/missionDetail", mission);
        routes.api("redEnvelope/missionProgressInfo", mission);
    }

    private void load() {
        for (JsonElement element : array(config, "gifts")) {
            Gift gift = new Gift();
            gift.def = element.getAsJsonObject();
            for (JsonElement code : array(gift.def, "codes")) {
                gift.codes.add(code.getAsString());
            }
            gifts.put(ServerState.integer(gift.def, "id", 0), gift);
        }
        for (JsonElement element : array(config, "customGifts")) {
            customGifts.put(ServerState.integer(element.getAsJsonObject(), "id", 0), element.getAsJsonObject());
        }
        for (JsonElement element : array(config, "vouchers")) {
            vouchers.put(ServerState.integer(element.getAsJsonObject(), "id", 0), element.getAsJsonObject());
        }
        for (JsonElement element : array(config, "activities")) {
            activities.put(ServerState.number(element.getAsJsonObject(), "id", 0), element.getAsJsonObject());
        }
        for (JsonElement element : array(config, "voucherRewards")) {
            rewards.put(ServerState.integer(element.getAsJsonObject(), "qkId", 0), element.getAsJsonObject());
        }
        long today = day(state.now());
        for (JsonElement element : array(config, "wallets")) {
            JsonObject entry = element.getAsJsonObject();
            Wallet wallet = new Wallet();
            wallet.balance = money(entry, "balance");
            for (JsonElement game : array(entry, "games")) {
                wallet.games.put(ServerState.number(game.getAsJsonObject(), "appId", 0), game.getAsJsonObject());
            }
            for (JsonElement record : array(entry, "balanceRecords")) {
                JsonObject to = new JsonObject();
                to.addProperty("title", ServerState.str(record.getAsJsonObject(), "title", ""));
                to.addProperty("amount", money(record.getAsJsonObject(), "amount"));
                to.addProperty("createTime", ServerState.number(record.getAsJsonObject(), "time", 0));
                to.addProperty("payType", ServerState.integer(record.getAsJsonObject(), "payType", 0));
                wallet.balanceRecords.add(0, to);
            }
            for (JsonElement record : array(entry, "redPacketRecords")) {
                JsonObject to = new JsonObject();
                to.addProperty("title", ServerState.str(record.getAsJsonObject(), "title", ""));
                to.addProperty("money", money(record.getAsJsonObject(), "money"));
                to.addProperty("createdTime", ServerState.number(record.getAsJsonObject(), "time", 0));
                to.addProperty("type", ServerState.integer(record.getAsJsonObject(), "type", 0));
                wallet.redPacketRecords.add(0, to);
            }
            for (JsonElement element2 : array(entry, "coupons")) {
                JsonObject seed = element2.getAsJsonObject();
                Coupon coupon = new Coupon();
                coupon.id = ServerState.number(seed, "id", nextId++);
                coupon.voucher = vouchers.get(ServerState.integer(seed, "voucher", 0));
                coupon.start = ServerState.number(seed, "start", 0);
                coupon.end = ServerState.number(seed, "end", 0);
                coupon.used = seed.has("used") && seed.get("used").getAsBoolean();
                if (coupon.voucher != null) {
                    wallet.coupons.add(coupon);
                }
            }
            JsonObject held = entry.has("gifts") ? entry.getAsJsonObject("gifts") : new JsonObject();
            for (Map.Entry<String, JsonElement> code : held.entrySet()) {
                Gift gift = gifts.get(Integer.parseInt(code.getKey()));
                if (gift != null && gift.codes.indexOf(code.getValue().getAsString()) >= gift.given) {
                    // A held code leaves the stock: it moves to the handed-out part of the list.
                    gift.codes.remove(code.getValue().getAsString());
                    gift.codes.add(gift.given++, code.getValue().getAsString());
                    wallet.giftCodes.put(gift.def.get("id").getAsInt(), code.getValue().getAsString());
                    wallet.giftTimes.put(gift.def.get("id").getAsInt(), state.now());
                }
            }
            for (JsonElement appId : array(entry, "roles")) {
                wallet.roles.add(appId.getAsLong());
            }
            JsonObject sign = entry.has("sign") ? entry.getAsJsonObject("sign") : new JsonObject();
            wallet.signDays = ServerState.integer(sign, "days", 0);
            if (wallet.signDays > 0) {
                wallet.lastSignDay = today - ServerState.integer(sign, "daysAgo", 0);
            }
            JsonObject steps = entry.has("missionSteps") ? entry.getAsJsonObject("missionSteps") : new JsonObject();
            for (Map.Entry<String, JsonElement> step : steps.entrySet()) {
                wallet.missionSteps.put(Integer.parseInt(step.getKey()), step.getValue().getAsInt());
            }
            wallets.put(ServerState.number(entry, "mid", 0), wallet);
        }
    }

    /** The welfare state of an account (a new, empty one for an account the data file does not list). */
    public Wallet wallet(long mid) {
        Wallet wallet = wallets.get(mid);
        if (wallet == null) {
            wallet = new Wallet();
            wallets.put(mid, wallet);
        }
        return wallet;
    }

    /** Codes of the gift still in stock. */
    public int stockLeft(int giftId) {
        Gift gift = gifts.get(giftId);
        return gift == null ? 0 : gift.codes.size() - gift.given;
    }

    private Wallet wallet(Accounts.Account user) {
        return wallet(user.mid);
    }

    private Wallet walletOf(Accounts.Account user) {
        return user == null ? null : wallet(user.mid);
    }

    // ---- gifts ----

    Reply giftList(Call call) {
        long appId = longParam(call, "appId", 0);
        Wallet wallet = walletOf(call.user());
        List<JsonObject> list = new ArrayList<>();
        for (Gift gift : gifts.values()) {
            if (appId == 0 || ServerState.number(gift.def, "appId", 0) == appId) {
                list.add(giftTO(gift, wallet));
            }
        }
        return Reply.ok(page(call, list));
    }

    /** GiftTO; status OBTAIN (can be grabbed), ALREADY_OBTAIN, NOT_START, EXPIRED or NO_STOCK. */
    JsonObject giftTO(Gift gift, Wallet wallet) {
        int id = ServerState.integer(gift.def, "id", 0);
        long appId = ServerState.number(gift.def, "appId", 0);
        JsonObject game = state.catalogue.resource(appId);
        JsonObject channel = new JsonObject();
        channel.addProperty("appId", appId);
        channel.addProperty("hdIcon", ServerState.str(game, "iconUrl", ""));
        JsonArray packages = game == null ? new JsonArray() : game.getAsJsonArray("packageTOs");
        channel.addProperty("pkgName", packages.size() == 0 ? ""
                : ServerState.str(packages.get(0).getAsJsonObject(), "packageName", ""));
        JsonObject to = new JsonObject();
        if (game != null) {
            to.add("channelTO", channel);
        }
        to.addProperty("id", id);
        to.addProperty("itemName", ServerState.str(gift.def, "itemName", ""));
        to.addProperty("saleSettingStartDate", dateTime(ServerState.number(gift.def, "startDate", 0)));
        to.addProperty("saleSettingEndDate", dateTime(ServerState.number(gift.def, "endDate", 0)));
        to.addProperty("stocks", gift.codes.size());
        to.addProperty("saleCnt", gift.given);
        to.addProperty("description", ServerState.str(gift.def, "description", ""));
        to.addProperty("accountUsage", ServerState.str(gift.def, "accountUsage", ""));
        to.add("needed", array(gift.def, "needed").deepCopy());
        String code = wallet == null ? null : wallet.giftCodes.get(id);
        String status;
        if (code != null) {
            status = "ALREADY_OBTAIN";
        } else if (ServerState.number(gift.def, "startDate", 0) > state.now()) {
            status = "NOT_START";
        } else if (!state.active(gift.def)) {
            status = "EXPIRED";
        } else if (gift.given >= gift.codes.size()) {
            status = "NO_STOCK";
        } else {
            status = "OBTAIN";
        }
        to.addProperty("status", status);
        to.addProperty("accountName", code);
        return to;
    }

    /** DataTO&lt;GiftAccountSingleTO&gt;'s data: the inner result of a grab, with its own code. */
    JsonObject grab(Call call) {
        Accounts.Account user = call.requireUser();
        Wallet wallet = wallet(user);
        Gift gift = gifts.get(call.intParam("id", -1));
        if (gift == null) {
            return Reply.envelope(404, "This gift does not exist");
        }
        int id = ServerState.integer(gift.def, "id", 0);
        if (wallet.giftCodes.containsKey(id)) {
            return Reply.envelope(4000005, "You have already grabbed this gift");
        }
        if (!state.active(gift.def)) {
            return Reply.envelope(4000007, "This gift cannot be grabbed at this time");
        }
        if (gift.given >= gift.codes.size()) {
            return Reply.envelope(500, "This gift is out of stock");
        }
        List<JsonElement> needed = list(array(gift.def, "needed"));
        if (needed.contains(new JsonPrimitive("CHECK_PHONE")) && !hasPhone(user)) {
            return Reply.envelope(4000004, "Bind a phone number to grab this gift");
        }
        if (needed.contains(new JsonPrimitive("CHECK_ROLE"))
                && !wallet.roles.contains(ServerState.number(gift.def, "appId", 0))) {
            return Reply.envelope(4000006, "You have no role in this game yet");
        }
        if (flag(gift.def, "captcha")) {
            Reply check = captcha(call);
            if (check != null) {
                // Here the captcha demand (or failure) is the inner result.
                return check.json;
            }
        }
        String code = gift.codes.get(gift.given++);
        wallet.giftCodes.put(id, code);
        wallet.giftTimes.put(id, state.now());
        JsonObject account = new JsonObject();
        account.addProperty("account", code);
        account.addProperty("saleSettingId", id);
        JsonObject result = Reply.envelope(Reply.CODE_OK, "ok");
        result.add("data", account);
        return result;
    }

    Reply customGiftList(Call call) {
        long appId = longParam(call, "appId", 0);
        Wallet wallet = walletOf(call.user());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject gift : customGifts.values()) {
            long giftApp = ServerState.number(gift, "appId", 0);
            if (appId != 0 && giftApp != appId || !state.active(gift)) {
                continue;
            }
            JsonObject game = state.catalogue.game(giftApp);
            JsonObject to = new JsonObject();
            int id = ServerState.integer(gift, "id", 0);
            to.addProperty("id", id);
            to.addProperty("giftName", ServerState.str(gift, "giftName", ""));
            to.addProperty("giftContent", ServerState.str(gift, "giftContent", ""));
            to.addProperty("gameName", ServerState.str(game, "name", ""));
            to.addProperty("gameIcon", ServerState.str(game, "iconUrl", ""));
            to.addProperty("gameCateName", ServerState.str(game, "categoryName", ""));
            to.addProperty("startDate", ServerState.number(gift, "startDate", 0));
            to.addProperty("endDate", ServerState.number(gift, "endDate", 0));
            to.addProperty("applyStatus", wallet != null && wallet.appliedCustomGifts.contains(id) ? 1 : 0);
            list.add(to);
        }
        return Reply.ok(page(call, list));
    }

    Reply applyCustomGift(Call call) {
        Wallet wallet = wallet(call.requireUser());
        int id = call.intParam("giftId", -1);
        JsonObject gift = customGifts.get(id);
        if (gift == null || !state.active(gift)) {
            return Reply.fail(404, "This gift does not exist");
        }
        if (!wallet.appliedCustomGifts.add(id)) {
            return Reply.fail(4000010, "You have already applied for this gift");
        }
        return Reply.ok();
    }

    Reply myGifts(Call call) {
        Wallet wallet = wallet(call.requireUser());
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Integer, String> held : wallet.giftCodes.entrySet()) {
            Gift gift = gifts.get(held.getKey());
            long appId = ServerState.number(gift.def, "appId", 0);
            JsonObject game = state.catalogue.game(appId);
            JsonObject to = new JsonObject();
            to.addProperty("id", held.getKey());
            to.addProperty("itemId", held.getKey());
            to.addProperty("saleSettingId", held.getKey());
            to.addProperty("itemName", ServerState.str(gift.def, "itemName", ""));
            to.addProperty("itemDescription", ServerState.str(gift.def, "description", ""));
            to.addProperty("accountUsage", ServerState.str(gift.def, "accountUsage", ""));
            to.addProperty("account", held.getValue());
            to.addProperty("channelId", appId);
            to.addProperty("icon", ServerState.str(game, "iconUrl", ""));
            to.addProperty("hdIcon", ServerState.str(game, "iconUrl", ""));
            to.addProperty("exchangeDate", wallet.giftTimes.get(held.getKey()));
            long end = ServerState.number(gift.def, "endDate", 0);
            to.addProperty("expireDate", end == 0 ? "-" : date(end));
            to.addProperty("status", "ALREADY_OBTAIN");
            list.add(0, to);
        }
        return Reply.ok(page(call, list));
    }

    // ---- wallet ----

    /** LuckMoneyBalanceTO, which ChargeDetailActivity also reads as LuckyMoneyTO. */
    JsonObject balances(Accounts.Account user, Wallet wallet) {
        BigDecimal gameMoney = BigDecimal.ZERO;
        for (JsonObject game : wallet.games.values()) {
            gameMoney = gameMoney.add(money(game, "amount"));
        }
        int valid = 0;
        for (Coupon coupon : wallet.coupons) {
            if (usable(coupon)) {
                valid++;
            }
        }
        JsonObject to = new JsonObject();
        to.addProperty("mid", user.mid);
        to.addProperty("luckyMoney", text(luckyMoney(user)));
        to.addProperty("balanceMoney", text(wallet.balance));
        to.addProperty("gameMoney", text(gameMoney));
        to.addProperty("totalVoucher", wallet.coupons.size());
        to.addProperty("validVoucher", valid);
        to.addProperty("guildBalanceDiscount", config.has("guildBalanceDiscount")
                ? config.get("guildBalanceDiscount").getAsDouble() : 1);
        return to;
    }

    /** Moves red-packet money into the account balance; more than the red packets hold is refused. */
    Reply withdraw(Call call) {
        Accounts.Account user = call.requireUser();
        Wallet wallet = wallet(user);
        BigDecimal amount;
        try {
            amount = new BigDecimal(call.param("amount", "").trim()).setScale(2, RoundingMode.DOWN);
        } catch (NumberFormatException | ArithmeticException e) {
            return Reply.fail(400, "The amount is not a number");
        }
        if (amount.signum() <= 0) {
            return Reply.fail(4000011, "There are no red packets to move");
        }
        if (amount.compareTo(luckyMoney(user)) > 0) {
            return Reply.fail(4000011, "The amount is more than your red packets hold");
        }
        addLuckyMoney(user, amount.negate());
        wallet.balance = wallet.balance.add(amount);
        JsonObject out = new JsonObject();
        out.addProperty("title", "Moved to the account balance");
        out.addProperty("money", amount);
        out.addProperty("createdTime", state.now());
        out.addProperty("type", 1);
        wallet.redPacketRecords.add(0, out);
        JsonObject in = new JsonObject();
        in.addProperty("title", "Red packets moved in");
        in.addProperty("amount", amount);
        in.addProperty("createTime", state.now());
        in.addProperty("payType", 0);
        wallet.balanceRecords.add(0, in);
        return Reply.ok(balances(user, wallet));
    }

    Reply gameBalances(Call call) {
        Wallet wallet = wallet(call.requireUser());
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Long, JsonObject> entry : wallet.games.entrySet()) {
            JsonObject game = state.catalogue.resource(entry.getKey());
            JsonObject to = new JsonObject();
            to.addProperty("appId", entry.getKey());
            to.addProperty("gameName", ServerState.str(game, "name", ""));
            to.addProperty("iconUrl", ServerState.str(game, "iconUrl", ""));
            if (game != null && game.has("discountInfo")) {
                to.add("discountInfo", game.get("discountInfo"));
            }
            to.addProperty("surplusAmount", money(entry.getValue(), "amount"));
            long limitedEnd = ServerState.number(entry.getValue(), "limitedEnd", 0);
            boolean limited = limitedEnd == 0 || limitedEnd >= state.now();
            to.addProperty("quicklyExpiredAmount", limited ? money(entry.getValue(), "limited") : BigDecimal.ZERO);
            to.addProperty("quicklyExpiredStartDate", ServerState.number(entry.getValue(), "limitedStart", 0));
            to.addProperty("quicklyExpiredEndDate", limitedEnd);
            list.add(to);
        }
        JsonObject paged = page(call, list);
        return Reply.ok(paged.get("list"));
    }

    // ---- coupons ----

    private boolean usable(Coupon coupon) {
        return !coupon.used && (coupon.end == 0 || state.now() <= coupon.end);
    }

    Reply couponList(Call call) {
        Wallet wallet = wallet(call.requireUser());
        boolean usable = call.intParam("type", 1) != 2;
        List<JsonObject> list = new ArrayList<>();
        for (Coupon coupon : wallet.coupons) {
            if (usable(coupon) != usable) {
                continue;
            }
            JsonObject to = new JsonObject();
            to.addProperty("id", coupon.id);
            to.addProperty("title", ServerState.str(coupon.voucher, "name", ""));
            to.addProperty("type", ServerState.integer(coupon.voucher, "type", 1));
            to.addProperty("amount", money(coupon.voucher, "amount"));
            to.addProperty("ruleContent", ServerState.str(coupon.voucher, "ruleContent", ""));
            to.addProperty("timeRuleContent", coupon.end == 0 ? "No time limit" : "Valid until " + date(coupon.end));
            to.addProperty("stateShow", coupon.used ? 3 : usable(coupon) ? 1 : 2);
            list.add(to);
        }
        return Reply.ok(page(call, list));
    }

    Reply couponDetail(Call call) {
        Wallet wallet = wallet(call.requireUser());
        long id = longParam(call, "voucherId", -1);
        for (Coupon coupon : wallet.coupons) {
            if (coupon.id != id) {
                continue;
            }
            JsonObject to = new JsonObject();
            to.addProperty("id", coupon.id);
            to.addProperty("baseId", ServerState.str(coupon.voucher, "id", ""));
            to.addProperty("title", ServerState.str(coupon.voucher, "name", ""));
            to.addProperty("type", ServerState.integer(coupon.voucher, "type", 1));
            to.addProperty("amount", money(coupon.voucher, "amount"));
            to.addProperty("limitAmount", money(coupon.voucher, "limitAmount"));
            to.addProperty("ruleContent", ServerState.str(coupon.voucher, "ruleContent", ""));
            to.addProperty("timeRuleContent", coupon.end == 0 ? "No time limit" : "Valid until " + date(coupon.end));
            to.addProperty("validityStartTime", coupon.start);
            to.addProperty("validityEndTime", coupon.end);
            StringBuilder appIds = new StringBuilder();
            JsonArray games = new JsonArray();
            for (JsonElement appId : array(coupon.voucher, "appIds")) {
                appIds.append(appIds.length() == 0 ? "" : ",").append(appId.getAsLong());
                JsonObject game = state.catalogue.resource(appId.getAsLong());
                if (game != null) {
                    games.add(game);
                }
            }
            to.addProperty("appIds", appIds.toString());
            to.add("validResList", games);
            JsonArray forbidden = new JsonArray();
            for (JsonElement appId : array(coupon.voucher, "forbidden")) {
                JsonObject game = new JsonObject();
                game.addProperty("appId", appId.getAsLong());
                game.addProperty("appName", ServerState.str(state.catalogue.game(appId.getAsLong()), "name", ""));
                forbidden.add(game);
            }
            to.add("forbinGameInfo", forbidden);
            return Reply.ok(to);
        }
        return Reply.fail(404, "This coupon does not exist");
    }

    private Coupon grant(Wallet wallet, JsonObject voucher) {
        Coupon coupon = new Coupon();
        coupon.id = nextId++;
        coupon.voucher = voucher;
        coupon.start = state.now();
        int days = ServerState.integer(voucher, "validDays", 0);
        coupon.end = days == 0 ? 0 : coupon.start + days * DAY;
        wallet.coupons.add(coupon);
        return coupon;
    }

    /** VoucherTO / SignSeventhVoucherTO. */
    private static JsonObject voucherTO(JsonObject voucher) {
        JsonObject to = new JsonObject();
        to.addProperty("name", ServerState.str(voucher, "name", ""));
        to.addProperty("amount", money(voucher, "amount"));
        to.addProperty("limitAmount", money(voucher, "limitAmount"));
        to.addProperty("voucherType", ServerState.integer(voucher, "type", 1));
        to.addProperty("ruleContent", ServerState.str(voucher, "ruleContent", ""));
        int days = ServerState.integer(voucher, "validDays", 0);
        to.addProperty("ruleTimeContent", days == 0 ? "No time limit" : "Valid for " + days + " days after claiming");
        return to;
    }

    // ---- sign-in ----

    private static long day(long time) {
        return Math.floorDiv(time + ZONE.getOffset(time), DAY);
    }

    /** The run of days signed in this week: it goes on from yesterday or today, and starts again after day 7. */
    private int currentDays(Wallet wallet, long today) {
        if (wallet.lastSignDay == today || wallet.lastSignDay == today - 1 && wallet.signDays < 7) {
            return wallet.signDays;
        }
        return 0;
    }

    private JsonObject signConfig() {
        return config.has("sign") ? config.getAsJsonObject("sign") : new JsonObject();
    }

    Reply signInfo(Call call) {
        Wallet wallet = wallet(call.requireUser());
        JsonObject sign = signConfig();
        long today = day(state.now());
        JsonObject to = new JsonObject();
        to.addProperty("days", currentDays(wallet, today));
        to.addProperty("status", wallet.lastSignDay == today ? 1 : 0);
        to.addProperty("ruleContent", ServerState.str(sign, "rule", ""));
        to.addProperty("basicsRewardType", ServerState.integer(sign, "basicsRewardType", 1));
        to.addProperty("basicsRedMoney", ServerState.integer(sign, "basicsRedMoney", 0));
        to.addProperty("seventhRewardType", ServerState.integer(sign, "seventhRewardType", 1));
        to.addProperty("seventhRedMoney", ServerState.integer(sign, "seventhRedMoney", 0));
        return Reply.ok(to);
    }

    Reply signIn(Call call) {
        Accounts.Account user = call.requireUser();
        Wallet wallet = wallet(user);
        JsonObject sign = signConfig();
        long today = day(state.now());
        if (wallet.lastSignDay == today) {
            JsonObject days = new JsonObject();
            days.addProperty("days", wallet.signDays);
            return Reply.fail(2001, "You have already signed in today", days);
        }
        if (flag(sign, "needPhone") && !hasPhone(user)) {
            return Reply.fail(4000008, "Bind a phone number to sign in");
        }
        if (flag(sign, "captcha")) {
            Reply check = captcha(call);
            if (check != null) {
                return check;
            }
        }
        wallet.signDays = currentDays(wallet, today) + 1;
        wallet.lastSignDay = today;
        int basicsType = ServerState.integer(sign, "basicsRewardType", 1);
        int basicsMoney = ServerState.integer(sign, "basicsRedMoney", 0);
        reward(user, wallet, basicsType, basicsMoney, vouchers.get(ServerState.integer(sign, "basicsVoucher", 0)),
                "Daily sign-in reward");
        int seventhType = ServerState.integer(sign, "seventhRewardType", 1);
        int seventhMoney = ServerState.integer(sign, "seventhRedMoney", 0);
        JsonObject seventhVoucher = vouchers.get(ServerState.integer(sign, "seventhVoucher", 0));
        JsonObject to = new JsonObject();
        if (wallet.signDays == 7) {
            reward(user, wallet, seventhType, seventhMoney, seventhVoucher, "Seventh-day sign-in reward");
            if (seventhType != 1 && seventhVoucher != null) {
                to.add("seventhVoucher", voucherTO(seventhVoucher));
            }
        }
        to.addProperty("days", wallet.signDays);
        to.addProperty("basicsRewardType", basicsType);
        to.addProperty("basicsRedMoney", basicsMoney);
        to.addProperty("seventhRewardType", seventhType);
        to.addProperty("seventhRedMoney", seventhMoney);
        return Reply.ok(to);
    }

    /** Reward type 1 is red-packet money, 2 and 3 a voucher. */
    private void reward(Accounts.Account user, Wallet wallet, int type, int money, JsonObject voucher,
                        String title) {
        if (type == 1 && money > 0) {
            BigDecimal amount = BigDecimal.valueOf(money).setScale(2);
            addLuckyMoney(user, amount);
            JsonObject record = new JsonObject();
            record.addProperty("title", title);
            record.addProperty("money", amount);
            record.addProperty("createdTime", state.now());
            record.addProperty("type", 0);
            wallet.redPacketRecords.add(0, record);
        } else if (type != 1 && voucher != null) {
            grant(wallet, voucher);
        }
    }

    // ---- welfare area: red-packet activities, missions, vouchers ----

    Reply welfareList(Call call) {
        Wallet wallet = walletOf(call.user());
        JsonArray list = new JsonArray();
        for (Long appId : state.catalogue.games().keySet()) {
            JsonArray regular = new JsonArray();
            JsonArray guild = new JsonArray();
            for (JsonObject activity : activities.values()) {
                if (ServerState.number(activity, "appId", 0) == appId) {
                    (flag(activity, "guild") ? guild : regular).add(activityTO(activity, wallet));
                }
            }
            JsonArray vouchersTo = new JsonArray();
            for (JsonObject reward : rewards.values()) {
                if (ServerState.number(reward, "appId", 0) == appId) {
                    vouchersTo.add(rewardTO(reward, wallet));
                }
            }
            if (regular.size() == 0 && guild.size() == 0 && vouchersTo.size() == 0) {
                continue;
            }
            JsonObject profit = new JsonObject();
            profit.add("resourceTO", state.catalogue.resource(appId));
            profit.add("redBagActivityTO", regular);
            profit.add("guildRedBagActivityTOs", guild);
            profit.add("guildGameVoucherRewards", vouchersTo);
            list.add(profit);
        }
        return Reply.ok(list);
    }

    private String activityStatus(JsonObject activity, Wallet wallet) {
        long now = state.now();
        long end = ServerState.number(activity, "endDate", 0);
        long registerStart = ServerState.number(activity, "registerStartTime", 0);
        long registerEnd = ServerState.number(activity, "registerEndTime", 0);
        if (flag(activity, "hidden")) {
            return "ACTIVITY_HIDDEN";
        }
        if (wallet != null && wallet.activities.contains(ServerState.number(activity, "id", 0))) {
            return "ALREADY_REGISTERED";
        }
        if (end != 0 && now > end) {
            return "ACTIVITY_COMPLETED";
        }
        if (registerEnd != 0 && now > registerEnd || registerStart > now) {
            return "ACTIVITY_EXPIRED";
        }
        return "ACTIVITY_NOT_REGISTERED";
    }

    JsonObject activityTO(JsonObject activity, Wallet wallet) {
        JsonObject to = new JsonObject();
        to.addProperty("activityId", ServerState.number(activity, "id", 0));
        to.addProperty("activityTitle", ServerState.str(activity, "title", ""));
        to.addProperty("activityStatusType", activityStatus(activity, wallet));
        to.addProperty("registerStartTime", ServerState.number(activity, "registerStartTime", 0));
        to.addProperty("registerEndTime", ServerState.number(activity, "registerEndTime", 0));
        to.addProperty("openServerTime", ServerState.number(activity, "openServerTime", 0));
        to.addProperty("nowTime", state.now());
        to.addProperty("imgUrl", ServerState.str(activity, "imgUrl", ""));
        JsonArray missions = new JsonArray();
        for (JsonElement mission : array(activity, "missions")) {
            missions.add(missionTO(mission.getAsJsonObject(), wallet));
        }
        to.add("mission", missions);
        return to;
    }

    private JsonObject mission(int id) {
        for (JsonObject activity : activities.values()) {
            for (JsonElement mission : array(activity, "missions")) {
                if (ServerState.integer(mission.getAsJsonObject(), "id", 0) == id) {
                    return mission.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject activityOf(JsonObject mission) {
        for (JsonObject activity : activities.values()) {
            if (list(array(activity, "missions")).contains(mission)) {
                return activity;
            }
        }
        return null;
    }

    /** MissionInfoTO for the account: its status and one progress entry per step. */
    JsonObject missionTO(JsonObject mission, Wallet wallet) {
        int id = ServerState.integer(mission, "id", 0);
        JsonObject activity = activityOf(mission);
        boolean registered = wallet != null && activity != null
                && wallet.activities.contains(ServerState.number(activity, "id", 0));
        List<JsonElement> steps = list(array(mission, "steps"));
        Integer done = wallet == null ? null : wallet.missionSteps.get(id);
        int stepsDone = registered && done != null ? Math.min(done, steps.size()) : 0;
        long now = state.now();
        String status;
        if (ServerState.number(mission, "startDate", 0) > now) {
            status = "NOT_BEGIN";
        } else if (ServerState.number(mission, "endDate", 0) != 0 && now > ServerState.number(mission, "endDate", 0)) {
            status = "OVER";
        } else if (!registered) {
            status = "NOT_ASSIGNED";
        } else if (stepsDone == steps.size()) {
            status = "DONE";
        } else {
            status = "RUNNING";
        }
        JsonObject to = new JsonObject();
        to.addProperty("id", id);
        to.addProperty("name", ServerState.str(mission, "name", ""));
        to.addProperty("description", ServerState.str(mission, "description", ""));
        to.addProperty("rewardProp", mission.has("rewardProp") ? mission.get("rewardProp").getAsDouble() : 0);
        to.addProperty("startDate", ServerState.number(mission, "startDate", 0));
        to.addProperty("endDate", ServerState.number(mission, "endDate", 0));
        to.addProperty("guildMissionStatus", status);
        JsonArray progresses = new JsonArray();
        for (int i = 0; i < steps.size(); i++) {
            JsonObject progress = new JsonObject();
            progress.addProperty("missionProgressDesc", steps.get(i).getAsString());
            progress.addProperty("missionProgressStatus", i < stepsDone ? "DONE" : "RUNNING");
            progresses.add(progress);
        }
        to.add("guildMissionProgresses", progresses);
        return to;
    }

    /** Registration: guild activities through assignActivity, the others through activityRegister. */
    Reply register(Call call, boolean guild) {
        Accounts.Account user = call.requireUser();
        Wallet wallet = wallet(user);
        long id = longParam(call, "activityId", -1);
        JsonObject activity = activities.get(id);
        if (activity == null || flag(activity, "guild") != guild) {
            return Reply.ok(registerTO(404, "This activity does not exist"));
        }
        String status = activityStatus(activity, wallet);
        if ("ALREADY_REGISTERED".equals(status)) {
            return Reply.ok(registerTO(2002, "You have already joined this activity"));
        }
        if (!"ACTIVITY_NOT_REGISTERED".equals(status)) {
            return Reply.ok(registerTO(2003, "Registration for this activity is closed"));
        }
        if (flag(activity, "needPhone") && !hasPhone(user)) {
            return Reply.ok(registerTO(2001, "Bind a phone number to join this activity"));
        }
        if (flag(activity, "captcha")) {
            Reply check = captcha(call);
            if (check != null) {
                // RegisterTO carries the challenge next to its own code and text.
                JsonObject to = check.json.has("data") ? check.json.getAsJsonObject("data") : new JsonObject();
                to.addProperty("code", check.code());
                to.addProperty("desc", check.json.get("msg").getAsString());
                check.json.add("data", to);
                return check;
            }
        }
        wallet.activities.add(id);
        return Reply.ok(registerTO(2000, "You have joined the activity"));
    }

    private static JsonObject registerTO(int code, String desc) {
        JsonObject to = new JsonObject();
        to.addProperty("code", code);
        to.addProperty("desc", desc);
        return to;
    }

    JsonObject rewardTO(JsonObject reward, Wallet wallet) {
        int qkId = ServerState.integer(reward, "qkId", 0);
        JsonObject to = new JsonObject();
        to.addProperty("qkId", qkId);
        to.addProperty("content", ServerState.str(reward, "content", ""));
        to.addProperty("receiveType", ServerState.integer(reward, "receiveType", 2));
        to.addProperty("status", wallet != null && wallet.claimedRewards.contains(qkId) ? 1 : 0);
        JsonObject voucher = vouchers.get(ServerState.integer(reward, "voucher", 0));
        if (voucher != null) {
            to.add("voucherTO", voucherTO(voucher));
        }
        return to;
    }

    Reply receiveVoucher(Call call) {
        Accounts.Account user = call.requireUser();
        Wallet wallet = wallet(user);
        int qkId = call.intParam("qkId", -1);
        JsonObject reward = rewards.get(qkId);
        JsonObject voucher = reward == null ? null : vouchers.get(ServerState.integer(reward, "voucher", 0));
        if (voucher == null || ServerState.number(reward, "appId", 0) != longParam(call, "appId", -1)) {
            return Reply.fail(404, "This voucher does not exist");
        }
        if (ServerState.integer(reward, "receiveType", 2) != call.intParam("receiveType", 0)) {
            return Reply.fail(400, "This voucher cannot be claimed here");
        }
        if (wallet.claimedRewards.contains(qkId)) {
            return Reply.fail(4000012, "You have already claimed this voucher");
        }
        if (flag(reward, "needPhone") && !hasPhone(user)) {
            return Reply.fail(4000013, "Bind a phone number to claim this voucher");
        }
        if (flag(reward, "captcha")) {
            Reply check = captcha(call);
            if (check != null) {
                return check;
            }
        }
        wallet.claimedRewards.add(qkId);
        grant(wallet, voucher);
        return Reply.ok();
    }

    // ---- captcha and red-packet money, kept by other areas ----

    /**
     * Null when the request carries a passing captcha result; else the reply that demands one (code
     * 4000002 with a new challenge), or code 4000003 when the result sent does not pass.
     */
    private Reply captcha(Call call) {
        Captcha captcha = state.area(AccountArea.class).captcha();
        if (call.param("geetest_challenge", "").isEmpty()) {
            return captcha.demand();
        }
        return captcha.passed(call) ? null : Reply.fail(CAPTCHA_FAILED, "The verification failed, please try again");
    }

    /** The red-packet money the account can spend. */
    private BigDecimal luckyMoney(Accounts.Account user) {
        return BigDecimal.valueOf(state.area(ChargeArea.class).luckyMoney(user)).setScale(2, RoundingMode.HALF_UP);
    }

    private static void addLuckyMoney(Accounts.Account user, BigDecimal amount) {
        BigDecimal money = money(user.data, "luckyMoney").add(amount);
        user.data.addProperty("luckyMoney", money);
    }

    // ---- helpers ----

    private static boolean hasPhone(Accounts.Account user) {
        return user.phone != null && !user.phone.isEmpty();
    }

    /** A page of the list as the app's DGPagerTO subclasses read it, from the pn/ps parameters. */
    private static JsonObject page(Call call, List<JsonObject> all) {
        int pageSize = Math.max(1, call.intParam("ps", 10));
        int pageNo = Math.max(1, call.intParam("pn", 1));
        int totalPage = (all.size() + pageSize - 1) / pageSize;
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) {
            list.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("pageNo", pageNo);
        page.addProperty("pageSize", pageSize);
        page.addProperty("totalCount", all.size());
        page.addProperty("totalPage", totalPage);
        page.add("list", list);
        return page;
    }

    private static long longParam(Call call, String name, long defaultValue) {
        try {
            return Long.parseLong(call.param(name, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static JsonArray array(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    private static List<JsonElement> list(JsonArray array) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element);
        }
        return Collections.unmodifiableList(list);
    }

    private static boolean flag(JsonObject object, String name) {
        return object != null && object.has(name) && object.get(name).getAsBoolean();
    }

    private static BigDecimal money(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element == null || element.isJsonNull() ? BigDecimal.ZERO.setScale(2)
                : element.getAsBigDecimal().setScale(2, RoundingMode.HALF_UP);
    }

    private static String text(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String date(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(ZONE);
        return format.format(new Date(time));
    }

    private static String dateTime(long time) {
        if (time == 0) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(ZONE);
        return format.format(new Date(time));
    }
}
