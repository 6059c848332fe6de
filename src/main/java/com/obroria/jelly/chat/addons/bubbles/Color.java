/*
 * Plain value holder for one bubble color: its numeric id, two drawable resources, whether the
 * picker grid lists it, and its bubble and text color values.
 */
package com.obroria.jelly.chat.addons.bubbles;

public class Color {

    public int id;
    public int iconLeftID;
    public int iconRightID;
    public boolean availableInPager;
    public int colorHex;
    public int textHex;

    public Color(int id, int iconLeftID, int iconRightID, boolean availableInPager, int colorHex, int textHex) {
        this.id = id;
        this.iconLeftID = iconLeftID;
        this.iconRightID = iconRightID;
        this.availableInPager = availableInPager;
        this.colorHex = colorHex;
        this.textHex = textHex;
    }

}
