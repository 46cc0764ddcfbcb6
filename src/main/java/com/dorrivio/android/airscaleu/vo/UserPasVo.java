package com.dorrivio.android.airscaleu.vo;

/**
 * A saved account password, kept as JSON by DataPreference.
 */
public class UserPasVo {
    public String email;
    public String pas;

    public UserPasVo(String email, String pas) {
        this.email = email;
        this.pas = pas;
    }
}
