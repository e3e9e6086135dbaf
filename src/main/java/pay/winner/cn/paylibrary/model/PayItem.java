/*
 * Carries the display data of one list row as plain fields, with no checks or copies. Each setter
 * stores its argument as given and returns this, so a row can be built in one chained expression.
 * Getters hand back the stored values unchanged, and getName is a second accessor for the title
 * field. Fields never set keep Java's defaults: null for the strings, 0 for textSize, type and
 * amount, and false for selected and showRedDot.
 */
package pay.winner.cn.paylibrary.model;

/**
 * One row of the pay lists: a gift, a message, a coupon, a card or an order detail line. Setters
 * return this for chaining.
 */
public class PayItem {

    private String title;
    private String content;
    private String time;
    private String gameId;
    private String money;
    private String subheading;
    private String value;
    private String textColor;
    private int textSize;
    private int type;
    private double amount;
    private boolean selected;
    private boolean showRedDot;

    public String getTitle() {
        return title;
    }

    public PayItem setTitle(String title) {
        // The same field backs getName, so this call changes both getTitle and getName.
        this.title = title;
        return this;
    }

    /**
     * The name lists show for a gift, card or coupon row is its title.
     */
    public String getName() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public PayItem setContent(String content) {
        this.content = content;
        return this;
    }

    public String getTime() {
        return time;
    }

    public PayItem setTime(String time) {
        this.time = time;
        return this;
    }

    public String getGameId() {
        return gameId;
    }

    public PayItem setGameId(String gameId) {
        this.gameId = gameId;
        return this;
    }

    public String getMoney() {
        return money;
    }

    public String getSubheading() {
        return subheading;
    }

    public String getValue() {
        return value;
    }

    public PayItem setValue(String value) {
        this.value = value;
        return this;
    }

    /**
     * Text colour as "#rrggbb".
     */
    public String getTextColor() {
        return textColor;
    }

    public PayItem setTextColor(String textColor) {
        this.textColor = textColor;
        return this;
    }

    /**
     * Text size in sp.
     */
    public int getTextSize() {
        return textSize;
    }

    public PayItem setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public int getType() {
        return type;
    }

    public double getAmount() {
        return amount;
    }

    public boolean isSelected() {
        return selected;
    }

    public PayItem setSelected(boolean selected) {
        // Only this item's flag changes, so clearing the other rows of a single-choice list is up
        // to the caller.
        this.selected = selected;
        return this;
    }

    public boolean isShowRedDot() {
        return showRedDot;
    }

    public PayItem setShowRedDot(boolean showRedDot) {
        // Like every setter here, this returns the same instance, so the calls can be chained on
        // one new PayItem.
        this.showRedDot = showRedDot;
        return this;
    }
}
