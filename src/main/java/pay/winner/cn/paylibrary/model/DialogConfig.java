package pay.winner.cn.paylibrary.model;

/**
 * Fluent config: every setter returns this for chaining. cancelable and showTip default to true,
 * debug and async to false, and the string fields stay null until set. amount is kept as a String,
 * unparsed. It also configures the input box dialog: the phone field is editable, the code field and
 * the close button are shown, and the secondary (cancel) button is hidden unless set otherwise.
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

    private String title;
    private String confirmText;
    private String cancelText;
    private String content;
    private String phoneHint;
    private boolean showCancel;
    private boolean showConfirm = true;
    private boolean showCode = true;
    private boolean showInput = true;
    private boolean closeVisible = true;

    public String getTitle() {
        return title;
    }

    public DialogConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public DialogConfig setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public DialogConfig setShowConfirm(boolean showConfirm) {
        this.showConfirm = showConfirm;
        return this;
    }

    /**
     * Text of the secondary button.
     */
    public String getSecondaryText() {
        return cancelText;
    }

    public DialogConfig setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public boolean hasSecondary() {
        return showCancel;
    }

    public DialogConfig setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
        return this;
    }

    /**
     * The phone number the input box starts with.
     */
    public String getPhoneValue() {
        return content;
    }

    public DialogConfig setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Hint of the phone field; null shows the default hint.
     */
    public String getPhoneHint() {
        return phoneHint;
    }

    public boolean isCodeVisible() {
        return showCode;
    }

    public DialogConfig setShowCode(boolean showCode) {
        this.showCode = showCode;
        return this;
    }

    /**
     * Whether the phone field can be edited.
     */
    public boolean isInputEnabled() {
        return showInput;
    }

    public DialogConfig setShowInput(boolean showInput) {
        this.showInput = showInput;
        return this;
    }

    public boolean isCloseVisible() {
        return closeVisible;
    }
}
