/*
 * Answer option pairing an answer text with its score, both set by the constructor and then only
 * readable.
 */
package com.quavinix.sdk.bean;

import java.io.Serializable;

public class tongueAnswerInfo implements Serializable {
    private String answer;
    private int score;

    public tongueAnswerInfo(int score, String answer) {
        this.score = score;
        this.answer = answer;
    }

    public String getAnswer() {
        return answer;
    }

    public int getScore() {
        return score;
    }
}
