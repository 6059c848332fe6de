/*
 * Holds a shared integer constant that identifies the gift chat item type.
 */
package com.obroria.jelly.chat;

public class ChatItemType {

    public static final int GIFT = 101;
}
