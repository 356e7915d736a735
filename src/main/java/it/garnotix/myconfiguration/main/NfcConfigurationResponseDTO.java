/*
 * Holds the message and error strings of an NFC configuration reply, which NfcController reads.
 */
package it.garnotix.myconfiguration.main;

class NfcConfigurationResponseDTO
{
    private String message;
    private String error;

    String getMessage()
    {
        return message;
    }

    String getError()
    {
        return error;
    }
}
