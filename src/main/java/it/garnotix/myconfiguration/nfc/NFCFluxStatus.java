/*
 * Lists the outcomes of the tag-writing flow; TAG_PROTECTED is an intermediate result meaning a
 * plain write was refused, after which the authenticated path is tried.
 */
package it.garnotix.myconfiguration.nfc;

enum NFCFluxStatus {
    TAG_PROTECTED,
    TAG_POSSIBLY_COMPROMISED,
    TAG_BELONGS_TO_OTHER_MERCHANT,
    SUCCESS
}
