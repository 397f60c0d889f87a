/*
 * Holds one question-and-answer entry as strings with plain getters and setters. The exception is
 * setAnswerGubun, which stores a label derived from its argument instead of the argument itself.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

public class MyQAItem {
    private String qaID;
    private String qaType;
    private String qaTypeName;
    private String qaTitle;
    private String qaQuestion;
    private String qaAnswer;
    private String qaDT;
    private String qaAnswerDT;
    private String answerGubun;

    public String getID() {
        return qaID;
    }

    public void setID(String val) {qaID = val;}

    public String getQAType() {
        return qaType;
    }

    public void setQAType(String val) {
        qaType = val;
    }

    public String getQATypeName() {
        return qaTypeName;
    }

    public void setQATypeName(String val) { qaTypeName = val;}

    public String getQATitle() {
        return qaTitle;
    }

    public void setQATitle(String val) {
        qaTitle = val;
    }

    public String getAnswer() {
        return qaAnswer;
    }

    public void setAnswer(String val) {
        qaAnswer = val;
    }

    public String getQuestion() {
        return qaQuestion;
    }

    public void setQuestion(String val) {
        qaQuestion = val;
    }

    public String getQADT() {
        return qaDT;
    }

    public void setQADT(String val) { qaDT = val;}

    public String getAnswerDT() {
        return qaAnswerDT;
    }

    public void setAnswerDT(String val) { qaAnswerDT = val; }

    /**
     * Null until setAnswerGubun has been called.
     */
    public String getAnswerGubun() {
        return answerGubun;
    }

    /**
     * The input is not kept. For "-" or a value ObjectUtils.isEmpty accepts, the label is "미답변".
     * Any other value, such as "x", gives "답변완료". equals runs first, so a null argument throws
     * NullPointerException before isEmpty is reached.
     */
    public void setAnswerGubun(String val) {
        if(val.equals("-") || ObjectUtils.isEmpty(val)) {
            answerGubun = "미답변";
        } else {
            answerGubun = "답변완료";
        }
    }
}
