package pay.winner.cn.paylibrary.model;

/**
 * Fluent config: every setter returns this for chaining. cancelable and showTip default to true,
 * debug and async to false, and the string fields stay null until set. amount is kept as a String,
 * unparsed.
 */
public class DialogConfig {
    private boolean debug;

    private String amount;
    private String subject;
    private String body;
    private String orderId;
    private String extra;

    public boolean isCancelable() {
        return cancelable;
    }

    public DialogConfig setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * 默认true
     */
    private boolean cancelable = true;

    public DialogConfig setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isShowTip() {
        return showTip;
    }

    public DialogConfig setShowTip(boolean showTip) {
        this.showTip = showTip;
        return this;
    }

    private boolean showTip = true;

    public String getOrderId() {
        return orderId;
    }

    public DialogConfig setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public boolean isAsync() {
        return async;
    }

    public DialogConfig setAsync(boolean async) {
        this.async = async;
        return this;
    }

    private boolean async;

    public String getSubject() {
        return subject;
    }

    public DialogConfig setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getBody() {
        return body;
    }

    public DialogConfig setBody(String body) {
        this.body = body;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public DialogConfig setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public DialogConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }
}
