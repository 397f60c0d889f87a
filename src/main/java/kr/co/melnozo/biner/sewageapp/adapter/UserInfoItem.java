/*
 * Mutable holder for the signed-in user's account, company, office, codes, device details and push
 * settings; each field has one getter and one setter that store values as given with no checks.
 * Nothing here loads or saves the values, so whoever fills it decides what each field holds; the
 * string fields stay null and the two booleans false until set.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

/**
 * The logged-in user and device, as kept in the "UserInfoItemPref" preferences.
 */
public class UserInfoItem {
    private String userID;
    private String userPasswd;
    private String userName;
    private String userHP;
    private String companyName;
    private String companyID;
    private String officeName;
    private String officeCode;
    /**
     * authGu and scheduleGu are codes kept as plain strings; this class does not interpret them.
     */
    private String authGu;
    private String scheduleGu;
    private String deviceType;
    /**
     * The flag and the token are set separately, so isPushToken can be true while pushToken is
     * still null, or the reverse; nothing here keeps them in step.
     */
    private boolean isPushToken;
    private String pushToken;
    private String deviceAuthToken;
    private boolean isNoticeInvoke;
    private String uuid;
    /**
     * App and Android versions are held as strings, so comparing them needs parsing rather than
     * string order: as strings "10" sorts before "9".
     */
    private String appVersion;
    private String androidVersion;
    /**
     * privateGubun is kept as a plain string and not interpreted here.
     */
    private String privateGubun;

    public String getUserID() {
        return userID;
    }
    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserPasswd() {
        return userPasswd;
    }
    public void setUserPasswd(String userPasswd) {
        this.userPasswd = userPasswd;
    }

    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserHP() {
        return userHP;
    }
    public void setUserHP(String userHP) {
        this.userHP = userHP;
    }

    public String getCompanyName() {
        return companyName;
    }
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyID() {
        return companyID;
    }
    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getOfficeName() {
        return officeName;
    }
    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getOfficeCode() {
        return officeCode;
    }
    public void setOfficeCode(String officeCode) {
        this.officeCode = officeCode;
    }

    public String getAuthGu() {
        return authGu;
    }
    public void setAuthGu(String authGu) {
        this.authGu = authGu;
    }

    public String getScheduleGu() {
        return scheduleGu;
    }
    public void setScheduleGu(String scheduleGu) {
        this.scheduleGu = scheduleGu;
    }

    public String getDeviceType() {
        return deviceType;
    }
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public boolean getIsPushToken() {
        return isPushToken;
    }
    public void setIsPushToken(boolean isPushToken) {
        this.isPushToken = isPushToken;
    }

    public String getPushToken() {
        return pushToken;
    }
    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getDeviceAuthToken() {
        return deviceAuthToken;
    }
    public void setDeviceAuthToken(String deviceAuthToken) {
        this.deviceAuthToken = deviceAuthToken;
    }

    public boolean getIsNoticeInvoke() {
        return isNoticeInvoke;
    }
    public void setIsNoticeInvoke(boolean isNoticeInvoke) {
        this.isNoticeInvoke = isNoticeInvoke;
    }

    /**
     * getUUID and setUUID read and write the uuid field.
     */
    public String getUUID() {
        return uuid;
    }
    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public String getAppVersion() {
        return appVersion;
    }
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }
    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getPrivateGubun() {
        return privateGubun;
    }
    public void setPrivateGubun(String privateGubun) {
        this.privateGubun = privateGubun;
    }
}
