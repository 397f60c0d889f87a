/*
 * Mutable holder for one commute site's ID, name, coordinates, address, area and commute ID, all
 * strings filled by Week52_CommuteSiteAdapter.addItem; the setters store values unchecked.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

/**
 * One commute site (geofence). Latitude and longitude stay strings as received, "-" or "" when unset.
 */
public class Week52_CommuteSiteItem {
    private String commuteSiteID;
    private String commuteSiteName;
    /**
     * Nothing here checks the coordinates, so code that turns them into numbers must handle the
     * unset forms itself, since Double.parseDouble throws NumberFormatException on "-" or "".
     */
    private String commuteSiteLatitude;
    private String commuteSiteLongitude;
    private String commuteSiteAddr;
    /**
     * Area code and area name are set separately, and the adapter shows only the name.
     */
    private String commuteSiteAreaCode;
    private String commuteSiteAreaName;
    /**
     * officeCommuteID is a separate ID from commuteSiteID, set from addItem's last argument.
     */
    private String officeCommuteID;

    public String getCommuteSiteID() {
        return commuteSiteID;
    }
    public void setCommuteSiteID(String commuteSiteID) {
        this.commuteSiteID = commuteSiteID;
    }

    public String getCommuteSiteName() {
        return commuteSiteName;
    }
    public void setCommuteSiteName(String commuteSiteName) {
        this.commuteSiteName = commuteSiteName;
    }

    public String getCommuteSiteLatitude() {
        return commuteSiteLatitude;
    }
    public void setCommuteSiteLatitude(String commuteSiteLatitude) {
        this.commuteSiteLatitude = commuteSiteLatitude;
    }

    public String getCommuteSiteLongitude() {
        return commuteSiteLongitude;
    }
    public void setCommuteSiteLongitude(String commuteSiteLongitude) {
        this.commuteSiteLongitude = commuteSiteLongitude;
    }

    public String getCommuteSiteAddr() {
        return commuteSiteAddr;
    }
    public void setCommuteSiteAddr(String commuteSiteAddr) {
        this.commuteSiteAddr = commuteSiteAddr;
    }

    public String getCommuteSiteAreaCode() {
        return commuteSiteAreaCode;
    }
    public void setCommuteSiteAreaCode(String commuteSiteAreaCode) {
        this.commuteSiteAreaCode = commuteSiteAreaCode;
    }

    public String getCommuteSiteAreaName() {
        return commuteSiteAreaName;
    }
    public void setCommuteSiteAreaName(String commuteSiteAreaName) {
        this.commuteSiteAreaName = commuteSiteAreaName;
    }

    public String getOfficeCommuteID() {
        return officeCommuteID;
    }
    public void setOfficeCommuteID(String officeCommuteID) {
        this.officeCommuteID = officeCommuteID;
    }
}
