package com.zalrenex.maas360.androidinternal.android.ex.chips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A recipient field that shows each complete address as a chip. The text under a chip stays the
 * address ("Name &lt;address&gt;, "), so the field's text is always the recipient list; the chip
 * is drawn over it, colored by the security state the callback reports for its address.
 */
public class RecipientEditTextView extends MultiAutoCompleteTextView {

    /** Reports whether messages to an address can be sent securely (S/MIME encrypted). */
    public interface m {
        n E(String address);
    }

    /** The security state of a recipient. */
    public enum n {
        NOT_APPLICABLE, SECURE, INSECURE
    }

    public m securityCallback;
    /** Entries picked from the suggestions, by address, so their chips keep the picked name and photo. */
    public final Map<String, RecipientEntry> pickedEntries = new HashMap<String, RecipientEntry>();
    public boolean initialized;

    public RecipientEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns the field into a chips field: a complete address becomes a chip, and an edit inside a
     * chip removes the whole recipient.
     */
    public void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        addTextChangedListener(new ChipWatcher());
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (!hasFocus) {
                    C();
                }
            }
        });
    }

    public void setSecurityCallback(m callback) {
        this.securityCallback = callback;
    }

    @Override
    public void replaceText(CharSequence text) {
        super.replaceText(text);
        C();
    }

    /**
     * Makes chips of all addresses the field holds that have none yet.
     */
    public void C() {
        Editable editable = getText();
        String text = editable.toString();
        int start = 0;
        while (start < text.length()) {
            int end = findTokenEnd(text, start);
            String token = text.substring(start, end);
            int chipStart = start;
            while (chipStart < end && text.charAt(chipStart) == ' ') {
                chipStart++;
            }
            if (!TextUtils.isEmpty(token.trim()) && chipAt(editable, chipStart) == null) {
                Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(token);
                if (tokens.length > 0 && !TextUtils.isEmpty(tokens[0].getAddress())) {
                    // the separator after the address belongs to the chip
                    int chipEnd = Math.min(end + 1, text.length());
                    RecipientEntry entry = pickedEntries.get(tokens[0].getAddress().toLowerCase());
                    if (entry == null) {
                        entry = RecipientEntry.constructFakeEntry(tokens[0].getName(), tokens[0].getAddress());
                    }
                    editable.setSpan(new Chip(entry, securityOf(entry), chipEnd - chipStart), chipStart, chipEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            start = end + 1;
        }
    }

    /**
     * Asks the callback again for the security state of every chip, as after a change of the
     * S/MIME settings.
     */
    public void q0() {
        Editable editable = getText();
        for (Chip chip : editable.getSpans(0, editable.length(), Chip.class)) {
            int start = editable.getSpanStart(chip);
            int end = editable.getSpanEnd(chip);
            editable.removeSpan(chip);
            editable.setSpan(new Chip(chip.entry, securityOf(chip.entry), end - start), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        invalidate();
    }

    public final n securityOf(RecipientEntry entry) {
        return securityCallback != null ? securityCallback.E(entry.getDestination()) : n.NOT_APPLICABLE;
    }

    /**
     * Remembers a picked suggestion, so that its chip shows the entry's name and photo.
     */
    public void addPickedEntry(RecipientEntry entry) {
        pickedEntries.put(entry.getDestination().toLowerCase(), entry);
    }

    /**
     * @return the recipients of the field in the order they stand in, chips and typed addresses
     */
    public RecipientEntry[] getAllSortedRecipientEntries() {
        final Editable editable = getText();
        Chip[] chips = editable.getSpans(0, editable.length(), Chip.class);
        Arrays.sort(chips, new Comparator<Chip>() {
            @Override
            public int compare(Chip a, Chip b) {
                return editable.getSpanStart(a) - editable.getSpanStart(b);
            }
        });
        List<RecipientEntry> entries = new ArrayList<RecipientEntry>();
        int position = 0;
        for (Chip chip : chips) {
            addTyped(entries, editable.subSequence(position, editable.getSpanStart(chip)));
            entries.add(chip.entry);
            position = editable.getSpanEnd(chip);
        }
        addTyped(entries, editable.subSequence(position, editable.length()));
        return entries.toArray(new RecipientEntry[entries.size()]);
    }

    public static void addTyped(List<RecipientEntry> entries, CharSequence text) {
        for (Rfc822Token token : Rfc822Tokenizer.tokenize(text)) {
            if (!TextUtils.isEmpty(token.getAddress())) {
                entries.add(RecipientEntry.constructFakeEntry(token.getName(), token.getAddress()));
            }
        }
    }

    public static int findTokenEnd(String text, int start) {
        // commas inside quotes or angle brackets belong to the address
        boolean quoted = false;
        int angle = 0;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && c == '<') {
                angle++;
            } else if (!quoted && c == '>' && angle > 0) {
                angle--;
            } else if (!quoted && angle == 0 && (c == ',' || c == ';')) {
                return i;
            }
        }
        return text.length();
    }

    public static Chip chipAt(Spannable text, int start) {
        Chip[] chips = text.getSpans(start, start + 1, Chip.class);
        for (Chip chip : chips) {
            if (text.getSpanEnd(chip) > start) {
                return chip;
            }
        }
        return null;
    }

    /**
     * Removes the rest of a recipient whose chip text was edited, as the chip stands for the
     * recipient as a whole.
     */
    public final class ChipWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            for (Chip chip : s.getSpans(0, s.length(), Chip.class)) {
                int start = s.getSpanStart(chip);
                int end = s.getSpanEnd(chip);
                if (end - start != chip.length) {
                    s.removeSpan(chip);
                    s.delete(start, end);
                    return;
                }
            }
        }
    }

    /**
     * The chip drawn over a recipient's text: its name on a rounded box, green for a secure and
     * red for an insecure recipient.
     */
    public final class Chip extends ReplacementSpan {
        public final RecipientEntry entry;
        public final n security;
        /** The length of the text the chip covers. */
        public final int length;

        public Chip(RecipientEntry entry, n security, int length) {
            this.entry = entry;
            this.security = security;
            this.length = length;
        }

        public final String label() {
            return entry.getDisplayName();
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return Math.round(paint.measureText(label()) + paint.getTextSize());
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                int bottom, Paint paint) {
            int color = paint.getColor();
            float padding = paint.getTextSize() / 2;
            switch (security) {
                case SECURE:
                    paint.setColor(0xFFC8E6C9);
                    break;
                case INSECURE:
                    paint.setColor(0xFFFFCDD2);
                    break;
                default:
                    paint.setColor(0xFFE0E0E0);
                    break;
            }
            RectF box = new RectF(x, top, x + paint.measureText(label()) + 2 * padding, bottom);
            canvas.drawRoundRect(box, padding, padding, paint);
            paint.setColor(color);
            canvas.drawText(label(), x + padding, y, paint);
        }
    }
}
