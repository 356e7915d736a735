/*
 * Optional hooks on the activity that NfcController calls after the user confirms the matching
 * dialog.
 */
package it.garnotix.myconfiguration.main;

interface NfcControllerListener
{
    void accessTokenExpired();
    void tagBelongsToOtherMerchant();
    void tagPossiblyCompromised();
}
