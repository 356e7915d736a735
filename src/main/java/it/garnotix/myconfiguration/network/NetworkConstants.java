/*
 * Holds the service's base URL as a shared constant.
 */
package it.garnotix.myconfiguration.network;

public class NetworkConstants {

    public static final String SELFBLUE_URL = "https://vending.example";
}
