/*
 * Immutable carrier for a like or unlike between two users, naming who sends it, who receives it,
 * and which state is wanted.
 */
package com.app.cingle.domain.interactor.dtos;

import com.app.cingle.domain.interactor.UseCaseData;

public class LikeStateQueryData implements UseCaseData {

    private final String senderId;
    private final String receiverId;
    /**
     * EventRepository takes no flag, only separate registerLike and unRegisterLike calls with
     * sender before receiver.
     */
    private final boolean likeStatus;

    public LikeStateQueryData(String senderId, String receiverId, boolean likeStatus) {
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.likeStatus = likeStatus;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getSenderId() {
        return senderId;
    }

    public boolean isLikeStatus() {
        return likeStatus;
    }
}
