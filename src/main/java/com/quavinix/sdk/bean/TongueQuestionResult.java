/*
 * Read-only holder of an analysis id and the questions returned for it; the class itself has no
 * way to set either field.
 */
package com.quavinix.sdk.bean;

import java.io.Serializable;
import java.util.List;

public class TongueQuestionResult implements Serializable {
    private int analyseId;
    private List<TongueQuestion> questionList;

    public int getAnalyseId() {
        return analyseId;
    }

    public List<TongueQuestion> getQuestionList() {
        return questionList;
    }
}
