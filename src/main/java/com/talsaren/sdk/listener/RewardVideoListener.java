/*
 * Reward video ad callbacks. Every method has an empty default, so implementers override only the
 * events they care about.
 */
package com.talsaren.sdk.listener;

import com.talsaren.sdk.entity.RewardVideoOrder;

public interface RewardVideoListener {

    default void onAdReward(RewardVideoOrder order) {
    }

    default void onAdPresent(RewardVideoOrder order) {
    }

    default void onAdDismissed(RewardVideoOrder order) {
    }

    default void onAdFailed(int errorCode, String errorMsg, RewardVideoOrder order) {
    }

    default void onVideoComplete(RewardVideoOrder order) {
    }

    /**
     * Result names mapped to integer codes: SUCCESS is 0, FAILED is -1 and Cancel is -3.
     */
    enum RewardVideoCode {
        SUCCESS(0),
        FAILED(-1),
        Cancel(-3);
        private final int code;

        RewardVideoCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
