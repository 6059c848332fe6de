/*
 * Integer codes for chat item kinds: SYSTEM is -1, and the rest run from 0 to 8 with no gaps.
 */
package com.obroria.wiire.core.chatitem;

public class ChatItemType {
    public static final int SYSTEM = -1;
    public static final int TEXT = 0;
    public static final int AUDIO = 1;
    public static final int IMAGE = 2;
    public static final int VIDEO = 3;
    public static final int LOCATION = 4;
    public static final int MEME = 5;
    public static final int YOUTUBE = 6;
    public static final int VIDEOCHAT = 7;
    public static final int TYPING = 8;
}
