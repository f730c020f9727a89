/*
 * Keeps a fixed table of emoticon texts and drawables. It turns plain text into a Spannable in
 * which each occurrence of a text is covered by an ImageSpan of its picture.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.util.Arrays;
import java.util.List;

/** The emoticons the pad offers, and their pictures put in place of their texts. */
public final class EmoticonList {

    public static final List<Emoticon> emoticons = Arrays.asList(
            new Emoticon(":)", R.drawable.emo_smile),
            new Emoticon(":(", R.drawable.emo_sad),
            new Emoticon(":D", R.drawable.emo_laugh),
            new Emoticon(";)", R.drawable.emo_wink),
            new Emoticon(":P", R.drawable.emo_tongue),
            new Emoticon("<3", R.drawable.emo_heart));

    private EmoticonList() {
    }

    /** The text with each emoticon's picture over its characters; null gives an empty text. */
    public static Spannable parse(Context context, String text) {
        Spannable spannable = new SpannableString(text == null ? "" : text);
        for (Emoticon emoticon : emoticons) {
            // Each search starts after the previous match, so for "hi :) :)" spans go on 3..5 and
            // 6..8, and matches of one emoticon never overlap.
            for (int at = spannable.toString().indexOf(emoticon.text); at >= 0;
                    at = spannable.toString().indexOf(emoticon.text, at + emoticon.text.length())) {
                // A new Drawable is made for each match, with bounds set to its own size, because
                // ImageSpan draws within the drawable's bounds.
                Drawable picture = context.getResources().getDrawable(emoticon.drawable);
                picture.setBounds(0, 0, picture.getIntrinsicWidth(), picture.getIntrinsicHeight());
                spannable.setSpan(new ImageSpan(picture), at, at + emoticon.text.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
