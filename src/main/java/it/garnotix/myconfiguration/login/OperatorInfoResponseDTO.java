/*
 * Carries the operator-info response. OperatorInfoTaskParameters names this class as the response
 * type, and LoginActivity.manageOperatorInfoTask copies each getter's value into shared
 * preferences after a successful call.
 */
package it.garnotix.myconfiguration.login;

@SuppressWarnings("WeakerAccess")
class OperatorInfoResponseDTO {

    private OperatorInfo operatorInfo;
    private String resetPacketV1;
    private String resetPacketV2;
    private String resetPacketV3;
    private String secretCode;
    private String resetMasterPacket;

    OperatorInfoResponseDTO() {

    }

    OperatorInfo getOperatorInfo() {
        return operatorInfo;
    }

    String getResetPacketV1() { return resetPacketV1; }

    String getResetPacketV2() { return resetPacketV2; }

    String getSecretCode() {
        return secretCode;
    }

    String getResetMasterPacket() {
        return resetMasterPacket;
    }

    public String getResetPacketV3() { return resetPacketV3; }
}
