// Stand-in for the LikeButton library's (com.like) OnLikeListener, written from the app's callers.
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
