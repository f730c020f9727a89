/*
 * Callback that receives the index of the emoticon picked on the pad.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Told by the emoticon pad which of EmoticonList.emoticons was picked.
 */
public interface OnEmoticonListener {
    void insertEmoticon(int index);
}
