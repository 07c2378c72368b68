/*
 * Holds the values describing a user as a plain bean, the object that AddPersonalResp,
 * AppLoginResp and UpdateTokenResp return from getData. Nearly every value is a String, including
 * numeric-looking ones such as money and the balances, so any parsing is left to callers. Most
 * fields have a getter and a setter, but applet, countryCode and openid have only getters, so
 * through this class's own methods they keep their defaults of 0 and null. No method checks, trims
 * or converts what it is given.
 */
package com.work.api.open.model;

public class User {
    /**
     * Stored exactly as passed; setToken accepts null or an empty String without complaint.
     */
    private String token;
    private String userName;
    private String number;
    private String phone;
    private String nickname;
    private String company;
    /**
     * Kept as a String whose format is never checked here.
     */
    private String validity;
    private String email;
    private String useWz;
    /**
     * wzBalance, like smsBalance, is a String and is neither parsed nor validated.
     */
    private String wzBalance;
    /**
     * Kept as a String rather than a number, so no rounding happens here; callers doing arithmetic
     * must parse it themselves.
     */
    private String money;
    private String logo;
    private String wxcode;
    private String wxhome;
    private String smsBalance;
    private String useCarHailing;
    private String useGrab;
    /**
     * moduleNew, moduleUpdate, moduleDelete, moduleOther and moduleRead are five independent
     * String values with separate setters; nothing here keeps them consistent with each other.
     */
    private String moduleNew;
    private String moduleUpdate;
    private String moduleDelete;
    private String moduleOther;
    private String moduleRead;
    /**
     * Primitive boolean, so it reads false when never set; its accessors are named getIsBullet and
     * setIsBullet.
     */
    private boolean isBullet;
    /**
     * An int rather than a boolean; it reads 0 when unset, and any other value is stored as given.
     */
    private int needChangePasswd;
    private String companyId;
    private String companyType;
    /**
     * A String, unlike the int and boolean flags above, so an unset value reads null rather than 0
     * or false.
     */
    private String needApprovedForArrange;
    private String countryCode;
    private String openid;
    /**
     * Primitive int with no setter in this class, so getApplet returns 0 unless the field is
     * assigned some other way.
     */
    private int applet;
    public String getModuleRead() {return moduleRead;}
    public void setModuleRead(String moduleRead) {this.moduleRead = moduleRead;}
    public String getModuleOther() { return moduleOther; }
    public void setModuleOther(String moduleOther) { this.moduleOther = moduleOther; }
    public String getCompanyType() { return companyType; }
    public void setCompanyType(String companyType) { this.companyType = companyType; }
    public String getModuleNew() { return moduleNew; }
    public void setModuleNew(String moduleNew) { this.moduleNew = moduleNew; }
    public String getModuleUpdate() { return moduleUpdate; }
    public void setModuleUpdate(String moduleUpdate) { this.moduleUpdate = moduleUpdate; }
    public String getSmsBalance() { return smsBalance; }
    public void setSmsBalance(String smsBalance) { this.smsBalance = smsBalance; }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public String getNumber() {
        return number;
    }
    public void setNumber(String number) {
        this.number = number;
    }
    public String getModuleDelete() {
        return moduleDelete;
    }
    public void setModuleDelete(String moduleDelete) {
        this.moduleDelete = moduleDelete;
    }
    public String getMoney() {
        return money;
    }
    public void setMoney(String money) {
        this.money = money;
    }
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getNickname() {
        return nickname;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public String getCompany() {
        return company;
    }
    public void setCompany(String company) {
        this.company = company;
    }
    public String getValidity() {
        return validity;
    }
    public void setValidity(String validity) {
        this.validity = validity;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getUseWz() { return useWz; }
    public void setUseWz(String useWz) { this.useWz = useWz; }
    public String getWzBalance() { return wzBalance; }
    public void setWzBalance(String wzBalance) { this.wzBalance = wzBalance; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getWxcode() { return wxcode; }
    public void setWxcode(String wxcode) { this.wxcode = wxcode; }
    public String getWxhome() { return wxhome; }
    public void setWxhome(String wxhome) { this.wxhome = wxhome; }
    public String getUseGrab() { return useGrab; }
    public void setUseGrab(String useGrab) { this.useGrab = useGrab; }
    public boolean getIsBullet() { return isBullet; }
    public void setIsBullet(boolean isBullet) {this.isBullet = isBullet;}
    public String getUseCarHailing() { return useCarHailing; }
    public void setUseCarHailing(String useCarHailing) {this.useCarHailing = useCarHailing;}
    public int getNeedChangePasswd() {return needChangePasswd;}
    public void setNeedChangePasswd(int needChangePasswd) {this.needChangePasswd = needChangePasswd;}
    public String getCompanyId() {return companyId;}
    public void setCompanyId(String companyId) {this.companyId = companyId;}
    public int getApplet() {return applet;}
    /**
     * countryCode and openid have getters only; a User filled in through setters alone returns
     * null for both.
     */
    public String getCountryCode() {return countryCode;}
    public String getOpenid() {return openid;}
    public String getNeedApprovedForArrange() {return needApprovedForArrange;}
    public void setNeedApprovedForArrange(String needApprovedForArrange) {this.needApprovedForArrange=needApprovedForArrange;}
}
