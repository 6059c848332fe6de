/*
 * Marks an activity that can host the offerwall opened by the helper.
 */
package com.obroria.jelly.supersonic;

public interface SupersonicActivity {
    void getSSAPub();
}
