/*
 * Serializable pair of a question id and the score of the answer chosen for it, readable and
 * writable through plain getters and setters.
 */
package com.quavinix.sdk.bean;

import java.io.Serializable;

public class TongueAnswer implements Serializable {

    private int questionId;
    private int answerScore;

    /**
     * Both values are stored as given, with no range check on the score.
     */
    public TongueAnswer(int questionId, int answerScore) {
        this.questionId = questionId;
        this.answerScore = answerScore;
    }

    public int getAnswerScore() {
        return answerScore;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setAnswerScore(int answerScore) {
        this.answerScore = answerScore;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }
}
