/*
 * Callback asking the host to start a comment on a parent comment.
 */
package com.obroria.jelly.forum;

public interface NewCommentRequestListener
{
	public void newCommentRequested (ForumComment parentComment, int replyingToIndex);
}
