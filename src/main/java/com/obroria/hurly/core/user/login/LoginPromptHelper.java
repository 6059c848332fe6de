/*
 * Callback contract for asking the user to log in from the given context.
 */
package com.obroria.hurly.core.user.login;

import android.content.Context;

public interface LoginPromptHelper {
    void promptLogin(Context context);
}
