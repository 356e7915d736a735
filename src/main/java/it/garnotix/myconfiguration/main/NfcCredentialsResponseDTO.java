/*
 * Holds the NFC key and acknowledgement bytes returned by the credentials request.
 */
package it.garnotix.myconfiguration.main;

class NfcCredentialsResponseDTO
{
    private byte[] nfcKey;
    private byte[] nfcAck;

    byte[] getNfcKey()
    {
        return nfcKey;
    }

    byte[] getNfcAck()
    {
        return nfcAck;
    }
}
