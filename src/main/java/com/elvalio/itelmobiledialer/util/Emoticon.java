/*
 * An immutable pair of emoticon text and drawable resource id, read by EmoticonList.
 */
package com.elvalio.itelmobiledialer.util;

/** One emoticon: the text typed for it and the picture shown in its place. */
public final class Emoticon {

    public final String text;
    public final int drawable;

    public Emoticon(String text, int drawable) {
        this.text = text;
        this.drawable = drawable;
    }
}
