/*
 * Serializable question made of an id, its text and a list of answer options, where each option is
 * an answer text with a score.
 */
package com.quavinix.sdk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TongueQuestion implements Serializable {
    private List<tongueAnswerInfo> answerList;
    private int id;
    private String question;

    public List<tongueAnswerInfo> getAnswerList() {
        return answerList;
    }

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    /**
     * Accepts only an ArrayList, while the getter returns the wider List type.
     */
    public void setAnswerList(ArrayList<tongueAnswerInfo> answerList) {
        this.answerList = answerList;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
