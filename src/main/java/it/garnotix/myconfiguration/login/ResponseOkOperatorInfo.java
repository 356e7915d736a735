/*
 * Holds a successful operator-info reply for JSON mapping: the operator details plus two strings,
 * a reset packet and a secret code. Each field has a plain getter and setter.
 */
package it.garnotix.myconfiguration.login;

/**
 * Mapping between the JSON coming from the server to a POJO
 */

public class ResponseOkOperatorInfo {

    private OperatorInfo operatorInfo;

    private String resetPacket;

    private String secretCode;

    public OperatorInfo getOperatorInfo() {
        return operatorInfo;
    }

    public void setOperatorInfo(OperatorInfo operatorInfo) {
        this.operatorInfo = operatorInfo;
    }

    public void setSecretCode(String secretCode) {
        this.secretCode = secretCode;
    }

    public void setResetPacket(String resetPacket) {
        this.resetPacket = resetPacket;
    }

    public String getResetPacket() {
        return resetPacket;
    }

    public String getSecretCode() {
        return secretCode;
    }
}
