package com.dorrivio.android.airscaleu.vo;

/**
 * A dealer activation: code and the brand details shown once it is activated (kept as JSON).
 */
public class ActivateCodeVo {
    public String code;
    public String name;
    public String logo;
    public String address;
    public String telephone;
    public String version;
}
