/*
 * Shows system messages as rows with a title, HTML content with clickable links, a publish time
 * and read-state colors. Messages live in this adapter's own list, filled by addMessages and
 * emptied by clearItems, rather than in the base class. Each link span in the content is replaced
 * by a CustomURLSpan routed to linkListener. linkListener opens web links in the app's web screen
 * and hands other schemes to the system.
 */
package com.evledex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.data.api.to.PullItemTO;
import com.evledex.data.api.to.PullSystemMessageTO;
import com.evledex.ui.widget.CustomURLSpan;
import com.evledex.ui.widget.TextViewFixTouchConsume;
import com.evledex.util.DateUtils;
import com.evledex.util.Navigator;
import com.evledex.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public final class SystemMessageAdapter extends PagedListAdapter<PullSystemMessageTO,
        PullItemTO> {
    private List<PullItemTO> messages = new ArrayList<>();
    private Context context;
    /**
     * One listener is shared by every row. Web URLs open through Navigator.openWeb with an empty
     * second argument. Other URIs start an ACTION_VIEW activity only when one resolves, adding
     * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, as Android requires for a
     * non-Activity context. Any exception while parsing or starting is printed and the tap is
     * dropped.
     */
    private CustomURLSpan.OnUrlClickListener linkListener = new CustomURLSpan.OnUrlClickListener() {

        @Override
        public void onUrlClick(String url) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    Uri uri = Uri.parse(url);
                    if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                        Navigator.openWeb(context, "", url);
                    } else {
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            if (!(context instanceof Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public SystemMessageAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Appends to the existing messages, so successive pages accumulate.
     */
    public final void addMessages(List<PullItemTO> list) {
        messages.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live message list, so changes made through it appear on the next refresh.
     */
    public final List<PullItemTO> isResourceType() {
        return messages;
    }

    /**
     * Empties the list without notifying; the next notifyDataSetChanged, such as the one in
     * addMessages, redraws the rows.
     */
    @Override
    public final void clearItems() {
        messages.clear();
    }

    @Override
    public final int getCount() {
        return messages.size();
    }

    @Override
    public final Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        PullItemTO message = messages.get(position);
        View convertView = view;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_system_message, null);
        }
        TextView titleTV = (TextView) ViewUtils.findView(convertView, R.id.system_message_title);
        TextViewFixTouchConsume contentTV = (TextViewFixTouchConsume) ViewUtils.findView(
                convertView, R.id.system_message_content);
        TextView timeTV = (TextView) ViewUtils.findView(convertView,
                R.id.system_message_publish_time);
        titleTV.setText(message.getSystemMessage().getTitle());
        String content = message.getSystemMessage().getContentHTML();
        CustomURLSpan.OnUrlClickListener urlClickListener = linkListener;
        // The cast expects Html.fromHtml to return a SpannableStringBuilder so that spans can be
        // removed and added in place.
        SpannableStringBuilder spanned = (SpannableStringBuilder) Html.fromHtml(content);
        int end = spanned.length();
        // end first bounds the search over the whole text and is then reused for each span's own
        // end. Each URLSpan is swapped for a CustomURLSpan over the same range and URL, so link
        // taps reach linkListener instead of the default handling.
        URLSpan[] urlSpans = spanned.getSpans(0, end, URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            int start = spanned.getSpanStart(urlSpan);
            end = spanned.getSpanEnd(urlSpan);
            spanned.removeSpan(urlSpan);
            spanned.setSpan(new CustomURLSpan(urlSpan.getURL(), urlClickListener), start, end, 33);
        }
        contentTV.setText(spanned);
        contentTV.setMovementMethod(TextViewFixTouchConsume.TouchConsumeMovement.getInstance());
        timeTV.setText(DateUtils.formatDate(message.getSystemMessage().getStartTime(), "yyyy-MM-dd HH:mm"));
        // An isRead of 1 greys the title and content, and any other value uses the darker unread
        // colors. Both branches set colors because rows are recycled.
        if (message.getIsRead() == 1) {
            int color = Color.parseColor("#999999");
            titleTV.setTextColor(color);
            contentTV.setTextColor(color);
        } else {
            titleTV.setTextColor(Color.parseColor("#333333"));
            contentTV.setTextColor(Color.parseColor("#666666"));
        }
        return convertView;
    }
}
