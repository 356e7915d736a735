/*
 * Callbacks for NfcCredentialsTask: credentials received, an HTTP status failure or an exception.
 */
package it.garnotix.myconfiguration.main;

interface NfcCredentialsTaskListener
{
    void nfcCredentialsSuccess(NfcCredentialsResponseDTO dto);
    void nfcCredentialsFailedWithHttpStatusCode(int httpStatusCode);
    void nfcCredentialsFailedWithException(Exception e);
}
