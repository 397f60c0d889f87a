/*
 * Holds one site photo record as strings. Only getRegDT transforms its value on the way out.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

public class OfficePhotoItem {
    private String siteID;
    private String siteName;
    private String siteMethod;
    private String siteTone;
    private String regDT;

    public String getID() {
        return siteID;
    }

    public void setID(String val) {
        siteID = val;
    }

    public String getSiteMethod() {
        return siteMethod;
    }

    public void setSiteMethod(String val) { siteMethod = val; }

    public String getSiteTone() {
        return siteTone;
    }

    public void setSiteTone(String val) {
        siteTone = val;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String val) {
        siteName = val;
    }

    public String getRegDT() {
        // Splits the first eight characters into a 4-2-2 pattern joined by hyphens: "12345678"
        // becomes "1234-56-78". Characters after the eighth are dropped. A shorter value throws
        // StringIndexOutOfBoundsException, and a null value throws NullPointerException.
        return regDT.substring(0, 4) + "-" + regDT.substring(4, 6) + "-" + regDT.substring(6, 8);
    }

    public void setRegDT(String val) {
        regDT = val;
    }
}
