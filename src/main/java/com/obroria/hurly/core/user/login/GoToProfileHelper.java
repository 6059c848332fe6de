/*
 * Callback contract for opening the profile of the user with the given id.
 */
package com.obroria.hurly.core.user.login;

import android.content.Context;

public interface GoToProfileHelper {
    void goToProfile(Context context, long userId);
}
