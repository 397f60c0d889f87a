/*
 * Holds one contact's data for ContractAdapter: an icon and seven strings, each with a plain
 * getter and setter. No setter validates or copies its value, and every field stays null until it
 * is set.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

import android.graphics.drawable.Drawable;

public class ContractItem {
    private Drawable icon;
    private String contractID;
    private String officeName;
    private String contractName;
    /**
     * ContractAdapter appends this after "tel:" to form the dial URI, and also shows it in
     * brackets on a second line under the contact name.
     */
    private String contractTel;
    private String region;
    private String contractPosition;
    private String contractDesc;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getID() {return contractID;}

    public void setID(String val) {contractID = val;}

    public String getOfficeName() { return officeName; }

    public void setOfficeName(String val) {
        officeName = val;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String val) {
        contractName = val;
    }

    public String getContractTel() {
        return contractTel;
    }

    public void setContractTel(String val) {
        contractTel = val;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String val) {
        region = val;
    }

    public String getContractPosition() {
        return contractPosition;
    }

    public void setContractPosition(String val) { contractPosition = val; }

    public String getContractDesc() {
        return contractDesc;
    }

    public void setContractDesc(String val) { contractDesc = val; }

}
