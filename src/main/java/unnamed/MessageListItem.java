package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.zalrenex.maas360.email.activity.EmailActivity;
import com.zalrenex.maas360.email.activity.ThreePaneLayout;

/**
 * One row of the message list. The row is drawn directly on the canvas at the positions that
 * ConversationItemMeasurer takes from the list item layouts; the adapter fills the fields on bind.
 * While sender images are shown, a row whose sender photo is not cached yet waits for it as one of
 * the activity's pending listeners and is invalidated when the photo arrives.
 */
public class MessageListItem extends View {

    public MessageListAdapter adapter;
    public boolean searchResult;
    public boolean showSenderImage;
    /** A scheduled action (a swipe waiting to run) holds this row. */
    public boolean checked;
    public boolean swipeDeleted;

    public long messageId;
    public long mailboxId;
    public long accountId;
    public int folderType;
    public String serverId;
    public boolean read;
    public boolean flagged;
    public int statusFlag;
    public boolean hasExtraData;
    public boolean hasFlag24;
    public boolean hasFlag18;
    public boolean hasFlag19;
    public boolean hasAttachments;
    public boolean hasLinkedItem;
    public int importance;
    public String classification;
    public long timestamp;
    public String senderAddress;
    public String senderName;
    public String recipients;
    public String subject;
    public CharSequence snippet;
    public Paint accountColorPaint;
    public int threadCount;

    public String formattedDate;
    public StaticLayout subjectLayout;
    public boolean photoRequested;

    // Text sizes and colors follow the font scale; clearCache drops them with the measurements.
    public static boolean initialized;
    public static TextPaint textPaint;
    public static int textColor;
    public static int snippetColor;
    public static int readColor;

    public MessageListItem(Context context) {
        super(context);
        init(context);
    }

    public static synchronized void init(Context context) {
        if (!initialized) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textColor = context.getResources().getColor(android.R.color.black);
            snippetColor = context.getResources().getColor(android.R.color.darker_gray);
            readColor = context.getResources().getColor(android.R.color.secondary_text_light);
            initialized = true;
        }
    }

    /**
     * Drops the cached row measurements and paints, so the next rows are measured again (after a
     * change of the font scale).
     */
    public static synchronized void clearCache() {
        ConversationItemMeasurer.clearCache();
        initialized = false;
    }

    public void bind(MessageListAdapter adapter, ThreePaneLayout layout, boolean searchResult) {
        this.adapter = adapter;
        this.searchResult = searchResult;
        // A row whose swipe action waits to run is faded until the action runs or is undone
        setAlpha(checked ? 0.5f : 1f);
        // A row reused for another message waits for that sender's photo
        photoRequested = false;
        swipeDeleted = false;
    }

    public void setShouldShowSenderImage(boolean showSenderImage) {
        this.showSenderImage = showSenderImage;
    }

    public void setTimestamp(long timestamp) {
        if (this.timestamp != timestamp || formattedDate == null) {
            formattedDate = DateUtils.getRelativeTimeSpanString(getContext(), timestamp).toString();
        }
        this.timestamp = timestamp;
    }

    /**
     * The subject line is rebuilt when the subject or snippet changes, or when the read state
     * flipped (an unread subject is drawn bold).
     */
    public void setSubjectAndSnippet(String subject, String snippet, boolean readChanged) {
        if (readChanged || !TextUtils.equals(this.subject, subject) || !TextUtils.equals(this.snippet, snippet)) {
            subjectLayout = null;
        }
        this.subject = subject;
        this.snippet = snippet;
        invalidate();
    }

    public void onSelectionToggled() {
        invalidate();
    }

    /** Flag and move go to the server copy, so a row without one can't be swiped for them. */
    public boolean isSwipeable() {
        return !TextUtils.isEmpty(serverId);
    }

    /** A row goes on delete like on selection: with a server copy, or as a local draft. */
    public boolean isDeletable() {
        return !TextUtils.isEmpty(serverId) || folderType == 3;
    }

    public ConversationItemMeasurer getCoordinates() {
        return ConversationItemMeasurer.obtain(getContext(), getWidth(), searchResult);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int mode = ConversationItemMeasurer.getHeaderMode(getContext(), width, searchResult);
        setMeasuredDimension(width, ConversationItemMeasurer.getItemHeight(getContext(), mode));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        subjectLayout = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() <= 0) {
            return;
        }
        ConversationItemMeasurer c = getCoordinates();

        if (accountColorPaint != null) {
            canvas.drawRect(c.colorChipX, c.colorChipY, c.colorChipX + c.colorChipWidth,
                    c.colorChipY + c.colorChipHeight, accountColorPaint);
        }

        if (adapter != null && adapter.isSelectedItem(this)) {
            drawIcon(canvas, android.R.drawable.checkbox_on_background, c.checkmarkX, c.checkmarkY,
                    c.checkmarkWidth);
        } else if (showSenderImage) {
            drawSenderImage(canvas, c);
        }

        if (importance == 2) {
            drawIcon(canvas, R.drawable.ic_badge_message_compose_marked_important, c.importantX, c.importantY, 0);
        }
        if (hasFlag18) {
            drawIcon(canvas, R.drawable.ic_menu_reply_holo_dark, c.replyStateX, c.replyStateY, 0);
        }
        if (flagged) {
            drawIcon(canvas, android.R.drawable.btn_star_big_on, c.starX, c.starY, 0);
        }
        if (hasExtraData) {
            drawIcon(canvas, R.drawable.message_lock, c.conversationStarX, c.conversationStarY, 0);
        } else if (hasLinkedItem) {
            drawIcon(canvas, R.drawable.invite_calendar, c.conversationStarX, c.conversationStarY, 0);
        }

        // Senders, bold while unread
        TextPaint paint = textPaint;
        paint.setTextSize(c.sendersTextSize);
        paint.setTypeface(read ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
        paint.setColor(read ? readColor : textColor);
        String senders = senderName == null ? "" : senderName;
        CharSequence shownSenders = TextUtils.ellipsize(senders, paint, c.sendersWidth, TextUtils.TruncateAt.END);
        canvas.drawText(shownSenders, 0, shownSenders.length(), c.sendersX, c.sendersY - c.sendersAscent, paint);

        // Date, right aligned; the message count and the paperclip stand left of it
        paint.setTextSize(c.dateTextSize);
        paint.setTypeface(Typeface.DEFAULT);
        String date = formattedDate == null ? "" : formattedDate;
        float dateWidth = paint.measureText(date);
        canvas.drawText(date, c.dateX - dateWidth, c.dateY - c.dateAscent, paint);
        float left = c.dateX - dateWidth;
        if (threadCount > 1) {
            paint.setTextSize(c.numMessagesTextSize);
            String count = Integer.toString(threadCount);
            left -= paint.measureText(count) + c.numMessagesTextSize / 2;
            canvas.drawText(count, left, c.numMessagesY - c.numMessagesAscent, paint);
        }
        if (hasAttachments) {
            Drawable clip = getResources().getDrawable(R.drawable.attachment_file);
            int size = c.dateTextSize;
            drawDrawable(canvas, clip, (int) left - size - size / 2, c.paperclipY, size);
        }

        if (subjectLayout == null) {
            subjectLayout = buildSubjectLayout(c);
        }
        canvas.save();
        canvas.translate(c.subjectX, c.subjectY);
        subjectLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * The subject (bold while unread) followed by the snippet in a lighter color, with the
     * snippet's own spans (search highlights) kept.
     */
    public StaticLayout buildSubjectLayout(ConversationItemMeasurer c) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(subject)) {
            text.append(subject);
            if (!read) {
                text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (!TextUtils.isEmpty(snippet)) {
            if (text.length() > 0) {
                text.append("  ");
            }
            int start = text.length();
            text.append(snippet);
            text.setSpan(new ForegroundColorSpan(snippetColor), start, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextPaint paint = new TextPaint(textPaint);
        paint.setTextSize(c.subjectTextSize);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(read ? readColor : textColor);
        int width = Math.max(c.subjectWidth, 1);
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setMaxLines(Math.max(c.subjectLines, 1))
                .build();
    }

    /**
     * The sender's contact photo, cut to a circle. Until the activity has it cached, the row waits
     * for it and shows the sender's initial.
     */
    public void drawSenderImage(Canvas canvas, ConversationItemMeasurer c) {
        int size = Math.min(c.checkmarkWidth, c.checkmarkHeight);
        float radius = size / 2f;
        Bitmap photo = null;
        if (getContext() instanceof EmailActivity && !TextUtils.isEmpty(senderAddress)) {
            final EmailActivity activity = (EmailActivity) getContext();
            photo = activity.getCachedBitmap(senderAddress);
            if (photo == null && !photoRequested) {
                photoRequested = true;
                activity.addPendingListener(senderAddress, this);
                final float iconSize = size;
                post(new Runnable() {
                    @Override
                    public void run() {
                        activity.refreshPendingListeners(iconSize);
                    }
                });
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (photo != null) {
            paint.setShader(new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.save();
            canvas.translate(c.checkmarkX, c.checkmarkY);
            canvas.drawCircle(radius, radius, radius, paint);
            canvas.restore();
            return;
        }
        paint.setColor(accountColorPaint != null ? accountColorPaint.getColor() : snippetColor);
        canvas.drawCircle(c.checkmarkX + radius, c.checkmarkY + radius, radius, paint);
        String name = !TextUtils.isEmpty(senderName) ? senderName : senderAddress;
        if (!TextUtils.isEmpty(name)) {
            String initial = name.substring(0, 1).toUpperCase();
            TextPaint letter = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            letter.setColor(0xFFFFFFFF);
            letter.setTextSize(radius);
            letter.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(initial, c.checkmarkX + radius, c.checkmarkY + radius - (letter.ascent() + letter.descent()) / 2,
                    letter);
        }
    }

    public void drawIcon(Canvas canvas, int resId, int x, int y, int size) {
        drawDrawable(canvas, getResources().getDrawable(resId), x, y, size);
    }

    public static void drawDrawable(Canvas canvas, Drawable drawable, int x, int y, int size) {
        if (drawable == null) {
            return;
        }
        int width = size > 0 ? size : drawable.getIntrinsicWidth();
        int height = size > 0 ? size : drawable.getIntrinsicHeight();
        drawable.setBounds(x, y, x + Math.max(width, 0), y + Math.max(height, 0));
        drawable.draw(canvas);
    }
}
