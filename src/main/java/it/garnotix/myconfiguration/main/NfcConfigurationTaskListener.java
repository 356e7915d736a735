/*
 * Callbacks for the three outcomes of NfcConfigurationTask: a parsed reply, an HTTP status failure
 * or an exception.
 */
package it.garnotix.myconfiguration.main;

interface NfcConfigurationTaskListener
{
    void nfcConfigurationExecuted(NfcConfigurationResponseDTO dto);
    void nfcConfigurationFailedWithHttpStatusCode(int httpStatusCode);
    void nfcConfigurationFailedWithException(Exception e);
}
