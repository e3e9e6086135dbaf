package com.evledex.d.model;

/**
 * Result of the real-name identity screen, sent back to the login screen that opened it.
 */
public class IdentityResultEvent {
    /**
     * Activity.RESULT_OK (-1) when the login is to be retried with the identity below.
     */
    public int resultCode;
    /**
     * The ID card number; idNumber and idCardNumber hold the same value.
     */
    public String idNumber;
    public String idCardNumber;
    public String realName;
    /**
     * 1 when the identity step was skipped, 0 when an identity was entered; idType and skipFlag
     * hold the same value.
     */
    public int idType;
    public int skipFlag;
    /**
     * Which login asked for the identity: 0 credentials, 1 phone code, 2 registration.
     */
    public int loginType;

    public IdentityResultEvent(int resultCode, String idNumber, String realName, int idType,
                              int loginType) {
        this.resultCode = resultCode;
        this.idNumber = idNumber;
        this.idCardNumber = idNumber;
        this.realName = realName;
        this.idType = idType;
        this.skipFlag = idType;
        this.loginType = loginType;
    }
}
