/*
 * Holds one site's ID, name, coordinates, address and radius as a mutable bean. The no-argument
 * constructor leaves every field null, and values go in through setters and come back out of
 * getters unchanged, with no validation or conversion.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

public class Week52_OfficeCommuteSiteItem{

    private String commuteSiteID;
    private String commuteSiteName;
    /**
     * Latitude, longitude and radius are boxed Double, so an unset value reads back as null, and
     * unboxing it into a double throws NullPointerException.
     */
    private Double commuteSiteLatitude;
    private Double commuteSiteLongitude;
    private String commuteSiteAddr;
    private Double commuteSiteRadius;

    public Week52_OfficeCommuteSiteItem(){
    }

    public String getCommuteSiteID(){
        return commuteSiteID;
    }

    public void setCommuteSiteID(String siteID){
        commuteSiteID = siteID;
    }

    public String getCommuteSiteName(){
        return commuteSiteName;
    }

    public void setCommuteSiteName(String siteName){
        commuteSiteName = siteName;
    }

    public Double getCommuteSiteLatitude(){
        return commuteSiteLatitude;
    }

    public void setCommuteSiteLatitude(Double siteLatitude){
        commuteSiteLatitude = siteLatitude;
    }

    public Double getCommuteSiteLongitude(){
        return commuteSiteLongitude;
    }

    public void setCommuteSiteLongitude(Double siteLongitude){
        commuteSiteLongitude = siteLongitude;
    }

    public String getCommuteSiteAddr(){
        return commuteSiteAddr;
    }

    public void setCommuteSiteAddr(String siteAddr){
        commuteSiteAddr = siteAddr;
    }

    public Double getCommuteSiteRadius(){
        return commuteSiteRadius;
    }

    public void setCommuteSiteRadius(Double siteRadius){
        commuteSiteRadius = siteRadius;
    }
}
