/*
 * Holds one message's strings. Setting the confirm flag also fixes a display label, so the label
 * always matches the last flag set.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

public class MyMessageItem {
    private String msgID;
    private String msgTitle;
    private String msgContents;
    private String msgConfirm;
    private String msgConfirmName;
    private String msgDT;

    public String getID() {
        return msgID;
    }

    public void setID(String val) {
        msgID = val;
    }

    public String getMsgDT() {
        return msgDT;
    }

    public void setMsgDT(String val) {
        msgDT = val;
    }

    public String getMsgContents() {
        return msgContents;
    }

    public void setMsgContents(String val) {
        msgContents = val;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String val) {
        msgTitle = val;
    }

    public String getMsgConfirm() {
        return msgConfirm;
    }

    public void setMsgConfirm(String val) {
        // Only the exact, case-sensitive value "Y" gives "확인". Any other value, including "y" or
        // an empty string, gives "안읽음".
        if(val.equals("Y")) {
            msgConfirmName = "확인";
        } else {
            msgConfirmName = "안읽음";
        }
        msgConfirm = val;
    }

    /**
     * Returns null until setMsgConfirm has been called, because no other code sets msgConfirmName.
     */
    public String getConfirmName() {
        return msgConfirmName;
    }

}
