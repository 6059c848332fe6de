/*
 * Base for list rows: each gives its layout resource id and binds a view.
 */
package com.obroria.hurly.core.post.comment;

import android.view.View;

public abstract class CommentActivityItem {

    public abstract int layoutId();

    public abstract void adaptView(final View view);
}
