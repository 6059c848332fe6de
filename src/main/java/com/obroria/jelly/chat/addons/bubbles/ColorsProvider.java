/*
 * Static registry of bubble colors, built once when the class loads. The colors array is the
 * source. The static block indexes each entry by id in colorsMap, and copies those flagged
 * availableInPager into colorsForPager in array order. The picker grid therefore lists ids 1 to
 * 15, while 0 and 100 are reachable only by id. findColorById turns a stored string id into a
 * Color, and findUserColor applies it to a user's saved bubble color.
 */
package com.obroria.jelly.chat.addons.bubbles;

import android.util.SparseArray;

import com.obroria.jelly.R;
import com.obroria.jelly.user.User;

import java.util.ArrayList;
import java.util.List;

public class ColorsProvider {

    /**
     * Kept as a string because findColorById parses its argument.
     */
    public static final String GOLD_COLOR = "100";

    public static final SparseArray<Color> colorsMap=new SparseArray<>();
    public static final Color[] colors=new Color[]{
            new Color(1, R.drawable.b1_i, R.drawable.b1_d, true, 0xFF4900, android.graphics.Color.WHITE),
            new Color(2, R.drawable.b2_i, R.drawable.b2_d, true, 0xFF6D00, android.graphics.Color.WHITE),
            new Color(3, R.drawable.b3_i, R.drawable.b3_d, true, 0xFFA800, android.graphics.Color.WHITE),
            new Color(4, R.drawable.b4_i, R.drawable.b4_d, true, 0xFFD800, android.graphics.Color.WHITE),
            new Color(5, R.drawable.b5_i, R.drawable.b5_d, true, 0xF5FF00, android.graphics.Color.WHITE),
            new Color(6, R.drawable.b6_i, R.drawable.b6_d, true, 0xFF0009, android.graphics.Color.WHITE),
            new Color(7, R.drawable.b7_i, R.drawable.b7_d, true, 0xFF0009, android.graphics.Color.BLACK),
            new Color(8, R.drawable.b8_i, R.drawable.b8_d, true, 0xFF0009, android.graphics.Color.BLACK),
            new Color(9, R.drawable.b9_i, R.drawable.b9_d, true, 0xFF0009, android.graphics.Color.BLACK),
            new Color(10, R.drawable.b10_i, R.drawable.b10_d, true, 0xFF0009, android.graphics.Color.BLACK),
            new Color(11, R.drawable.b11_i, R.drawable.b11_d, true, 0xFF0009, android.graphics.Color.WHITE),
            new Color(12, R.drawable.b12_i, R.drawable.b12_d, true, 0xFF0009, android.graphics.Color.BLACK),
            new Color(13, R.drawable.b13_i, R.drawable.b13_d, true, 0xFF0009, android.graphics.Color.WHITE),
            new Color(14, R.drawable.b14_i, R.drawable.b14_d, true, 0xFF0009, android.graphics.Color.WHITE),
            new Color(15, R.drawable.b15_i, R.drawable.b15_d, true, 0xFF0009, android.graphics.Color.WHITE),
            new Color(0, R.drawable.globo1, R.drawable.globo2, false, 0x000000, android.graphics.Color.BLACK),
            new Color(100, R.drawable.golden_bubble_right, R.drawable.golden_bubble_left, false, 0x000000, android.graphics.Color.BLACK),

    };

    public static final List<Color> colorsForPager=new ArrayList<>();


    static {
        for (Color color :colors) {
            colorsMap.put(color.id, color);
            if(color.availableInPager){
                colorsForPager.add(color);
            }
        }
    }

    public static Color findColorById(String id){
        // A failed parse leaves 0, so non-numeric input is handled the same way as "0".
        int numericID=0;
        try{
            numericID= Integer.parseInt(id);
        }catch (Exception e){
            // not a number: treated as no color
        }
        // Zero means no color: "", "abc" and "0" all return null, so the id 0 entry is never
        // returned from here.
        if(numericID == 0){
            return null;
        }
        // Scans the array in order rather than using colorsMap; an unknown number such as "42"
        // falls through to null.
        for (Color color: colors) {
            if(color.id == numericID){
                return color;
            }
        }
        return null;
    }

    public static Color findUserColor(User user) {
        // A null user yields no color instead of a lookup.
        if(user == null){
            return null;
        }
        // Uses the user's stored bubble color string, which sendProfileChanges writes as the
        // decimal id.
        return findColorById(user.getBubbleColor());
    }
}
