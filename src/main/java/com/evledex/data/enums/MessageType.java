package com.evledex.data.enums;

public enum MessageType {

    REPLY(100), //评论
    FANS(101), //粉丝
    SUPPORT(102), //赞
    ATME(103), //@我的
    GIFTBOOK(104), //新礼包
    APPMSG(105), //APP更新
    ALL(0), //游戏全部消息

    BBS_COMMENT(106), //帖子回复
    BBS_REPORT(107), //违规通知
    BBS_REPLY(108), //回帖通知
    BBS_ATME(109), //帖子@我的
    BBS_ALL(1), //论坛全部消息

    PRAISE_REPLY(119), //回复
    PRAISE_SUPPORT(120), //赞
    SUPPORT_ALL(2), //赞美相关全部消息

    PRAISE_VERIFY(121), //通过
    PRAISE_DENY(123), //拒绝
    PRAISE_ALL(3), //申请相关全部消息

    SYSTEM_ANNOUNCE(113),//系统公告
    GIFT_MESSAGE(110),//礼包活动通知
    WALLET_MESSAGE(111),//渠道账户通知
    ACTIVITY_NEW_YEAR(112),//活动
    SYSTEM_MESSAGE(114),//系统消息

    ACTIVITY_MESSAGE(115),//活动消息
    SHELVES(116),//下架
    VIP_MESSAGE(117),//特权通知
    OPEN_TEST(118),//开服测试活动
    DIGUA_UPDATE(124),//客户端更新消息

    ;
    private int code;

    MessageType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
