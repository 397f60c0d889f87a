/*
 * Mutable record of one site and day held as eight strings, filled field by field by
 * SiteNoticeAdapter.addItem; no setter validates or converts its input.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

/**
 * One daily site record: electric power, discharge water, flow rate and a memo for one site and day.
 */
public class SiteNoticeItem {
    private String noticeID;
    /**
     * The record date is kept as given; nothing here parses it.
     */
    private String noticeDT;
    private String siteID;
    private String siteName;
    /**
     * The readings stay strings, so the row formats them as given and any arithmetic needs parsing
     * first.
     */
    private String power;
    private String over;
    private String flow;
    private String desc;

    /**
     * getID and setID read and write the noticeID field.
     */
    public String getID() {
        return noticeID;
    }
    public void setID(String noticeID) {
        this.noticeID = noticeID;
    }

    public String getNoticeDT() {
        return noticeDT;
    }
    public void setNoticeDT(String noticeDT) {
        this.noticeDT = noticeDT;
    }

    public String getSiteID() {
        return siteID;
    }
    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    public String getSiteName() {
        return siteName;
    }
    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getPower() {
        return power;
    }
    public void setPower(String power) {
        this.power = power;
    }

    public String getOver() {
        return over;
    }
    public void setOver(String over) {
        this.over = over;
    }

    public String getFlow() {
        return flow;
    }
    public void setFlow(String flow) {
        this.flow = flow;
    }

    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
}
