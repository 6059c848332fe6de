/*
 * Base for list rows that each name their own layout resource.
 */
package com.obroria.hurly.core.history;

public abstract class BaseNotificationItem {

    public abstract int layoutId();

}
