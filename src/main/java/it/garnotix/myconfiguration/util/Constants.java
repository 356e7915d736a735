/*
 * Gathers the app's shared static final values: preference keys, request codes, error and status
 * codes, key names for BLE packet fields, and URL templates for the merchant API. As compile-time
 * constants, the int values can serve as switch case labels, as ProfileActivity does with the
 * name-check codes. They are also inlined into the classes that read them. The URL templates take
 * placeholders that callers fill with String.format, positional %1$s to %3$s in OAUTH_URL and
 * plain %s elsewhere.
 */
package it.garnotix.myconfiguration.util;

/**
 * Classe per la definizione di costanti
 */
public class Constants {

    /**
     * 1048576 is 1024 × 1024 bytes, that is one MiB.
     */
    public static final long LOG_FILE_MAXIMUM_LENGTH_BYTES = 1048576;

    public static final int PICK_AUTHENTICATE_REQUEST = 1;
    public static final int BLUETOOTH_SETTINGS_REQUEST_CODE = 100;

    // valori possibili di errore per nome e cognome in {@link it.garnotix.myconfiguration.profile.ProfileActivity.UpdateProfileClickListener}
    public static final int NO_ERROR = 0;
    /**
     * Returned by ProfileActivity.notEmpty, which checks the name first: if both fields are blank,
     * or only spaces after trim, the result is ERROR_EMPTY_NAME. The three values must stay
     * distinct, because they are case labels of one switch and duplicate labels would not compile.
     */
    public static final int ERROR_EMPTY_NAME = 1;
    public static final int ERROR_EMPTY_SURNAME = 2;

    // callback OAuth
    private static final String OAUTH_CALLBACK_SCHEME = "myapp";
    private static final String OAUTH_CALLBACK_HOST = "callback";
    public static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;

    // User data
    public static final String USERNAME = "userName";
    public static final String SECRET = "secret_code";
    public static final String ACCESS_TOKEN = "access_token";
    /**
     * Keys in the SharedPreferences file named by ConstantsBLE.PREFERENCES_FILE_NAME.
     * ProfileActivity reads first name, last name and email with an empty default and writes back
     * only the two names. Renaming a key string leaves values stored under the old key unread.
     */
    public static final String USER_FIRST_NAME = "firstName";
    public static final String USER_LAST_NAME = "lastName";
    public static final String USER_EMAIL = "email";
    public static final String USER_MERCHANT_COMPANY_NAME = "merchantCompanyName";

    public static final String PHOTO = "photo";
    public static final String DEVICE_ADDRESS = "DEVICE_ADDRESS";
    // Url to login with oauth
    public static final String OAUTH_URL = "https://api.service.example/uaa/oauth/authorize?client_id=%1$s&redirect_uri=%2$s&response_type=token&scope=%3$s";
    public static final String LOGIN_URL_REDIRECT="https://api.service.example/uaa/mobilelogin";
    /**
     * Takes one %s. Templates with several %s, such as ENABLE_NFC_ON_MACHINE, are filled in
     * argument order, and String.format throws MissingFormatArgumentException when too few
     * arguments are given.
     */
    public static final String SEND_COORDINATES_URL = "https://api.service.example/merchant/v4/merchants/%s/machine/location";
    public static final String DEVICE_RESPONSES_URL = "https://api.service.example/merchant/v6/operators/deviceResponses/check";
    public static final String GET_NFC_CREDENTIALS = "https://api.service.example/merchant/v3/operators/nfc";
    public static final String ENABLE_NFC_ON_MACHINE = "https://api.service.example/merchant/v3/merchants/%s/machine/%s/nfc/%s";
    public static final String PENDING_CONFIGURATIONS_URL = "https://api.service.example/merchant/v6/operators/pendingConfigurations";
    public static final String ALREADY_CONFIGURED_URL = "https://api.service.example/merchant/v1/merchants/%s/machine/%s/located";

    // URL Master e reader secondari
    public static final String OPERATOR_INFO_URL = "https://api.service.example/merchant/v2/master/operators/operatorInfo";
    public static final String CONFIGURED_MASTER_CONFIGURATIONS_URL = "https://api.service.example/merchant/v1/master/operators/configuredMachines";
    public static final String MASTER_TIME_URL = "https://api.service.example/merchant/v1/master/operators/time";
    public static final String MASTER_DEVICE_RESPONSES_URL = "https://api.service.example/merchant/v1/master/operators/deviceResponses";
    /**
     * Where a master template has a non-master counterpart above, both take the same number of
     * placeholders. For example, both location templates take one %s, both already-configured
     * templates take two, and both NFC templates take three.
     */
    public static final String SEND_COORDINATES_MASTER_URL = "https://api.service.example/merchant/v1/master/merchants/%s/machine/location";
    public static final String PENDING_MASTER_CONFIGURATIONS_URL = "https://api.service.example/merchant/v1/master/operators/pendingConfigurations";
    public static final String ALREADY_CONFIGURED_MASTER_URL = "https://api.service.example/merchant/v1/master/merchants/%s/machine/%s/located";
    public static final String ENABLE_NFC_ON_MASTER_MACHINE = "https://api.service.example/merchant/v1/master/merchants/%s/machine/%s/nfc/%s";

    // Ricevuto come oggetto x interfaccia BLE con MDB
    public static final String CONFIG_PACKET_V1 = "hexString";
    /**
     * String keys, one per packet version plus one for the master app. The reset keys below follow
     * the same split.
     */
    public static final String CONFIG_PACKET_V2 = "hexStringV2";
    public static final String CONFIG_PACKET_V3 = "hexStringV3";
    public static final String CONFIG_PACKET_MASTER = "configPacketMaster";

    // Ricevuto come oggetto x interfaccia BLE con MDB
    public static final String RESET_PACKET_V1 = "reset_packet";
    public static final String RESET_PACKET_V2 = "reset_packetV2";
    public static final String RESET_PACKET_MASTER = "reset_master_packet";
    public static final String RESET_PACKET_V3 = "reset_packetV3";

    // Comuni tra app Master e non Master per l'interfaccia BLE con MDB
    public static final String DEVICE_RESPONSE_PACKET = "deviceResponsePacket";
    public static final String OPERATION_ID = "operationId";
    public static final String SESSION_ID = "sessionId";
    public static final String MOBILE_TIME_STAMP = "mobileTimeStamp";

    // campi letti dal Ble x v 2 packet
    public static final String CASHLESS_ADDRESS = "cashlessAddress";
    public static final String LOCATION = "location";

    // chiave dell'applicazione
    public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";

    // Costanti relative alle operazioni sulle macchine
    public static final int OPERATION_STATUS_CODE_OK = 100;
    /**
     * Status codes 100 to 105 and price-list codes 106 to 108 form one run without overlap, so a
     * single int can be matched against both groups without ambiguity.
     */
    public static final int OPERATION_STATUS_CODE_CASHLESS_ADDRESS_ERROR = 101;
    public static final int OPERATION_STATUS_CODE_PACKET_MISMATCH = 102;
    public static final int OPERATION_STATUS_CODE_FRIENDLY_NAME_ERROR = 103;
    public static final int OPERATION_STATUS_CODE_LOCATION_CODE_ERROR = 104;
    public static final int OPERATION_STATUS_CODE_MACHINE_CONFIGURATION_ERROR = 105;

    // Costanti relative ai listini prezzi delle macchine
    public static final int PRICE_LIST_STATUS_CODE_SUCCESS = 106;
    public static final int PRICE_LIST_STATUS_CODE_FAILURE = 107;
    public static final int PRICE_LIST_STATUS_CODE_MISMATCH = 108;
    public static final String CASH_LIST_P1 = "cashListP1";
    public static final String CASH_LIST_P2 = "cashListP2";
    public static final String CASHLESS1_LIST_P1 = "cashless1ListP1";
    public static final String CASHLESS1_LIST_P2 = "cashless1ListP2";
    public static final String CASHLESS2_LIST_P1 = "cashless2ListP1";
    public static final String CASHLESS2_LIST_P2 = "cashless2ListP2";
    public static final String MACHINE_CONFIGURATION_ID = "machineConfigurationId";

    // Tipo di operazioni che l'app può fare sulle micro connesse
    public static final int BLE_OPERATION_TYPE_FIRST_CONFIGURATION = 1;
    /**
     * Operation types run from 1 to 16 with no gaps or repeats.
     */
    public static final int BLE_OPERATION_TYPE_RESET = 2;
    public static final int BLE_OPERATION_TYPE_AUTHENTICATION = 3;
    public static final int BLE_OPERATION_TYPE_CONFIGURATION = 4;
    public static final int BLE_OPERATION_TYPE_CASH_LIST_1 = 5;
    public static final int BLE_OPERATION_TYPE_CASH_LIST_2 = 6;
    public static final int BLE_OPERATION_TYPE_CASHLESS1_LIST_1 = 7;
    public static final int BLE_OPERATION_TYPE_CASHLESS1_LIST_2 = 8;
    public static final int BLE_OPERATION_TYPE_CASHLESS2_LIST_1 = 9;
    public static final int BLE_OPERATION_TYPE_CASHLESS2_LIST_2 = 10;

    /**
     * Each failure code is its success counterpart plus 6: CASH_LIST_1 is 5 and
     * CASH_LIST_1_FAILURE is 11, up to CASHLESS2_LIST_2 at 10 and its failure at 16.
     */
    public static final int BLE_OPERATION_TYPE_CASH_LIST_1_FAILURE = 11;
    public static final int BLE_OPERATION_TYPE_CASH_LIST_2_FAILURE = 12;
    public static final int BLE_OPERATION_TYPE_CASHLESS1_LIST_1_FAILURE = 13;
    public static final int BLE_OPERATION_TYPE_CASHLESS1_LIST_2_FAILURE = 14;
    public static final int BLE_OPERATION_TYPE_CASHLESS2_LIST_1_FAILURE = 15;
    public static final int BLE_OPERATION_TYPE_CASHLESS2_LIST_2_FAILURE = 16;

    public static final String OPERATION_TYPE = "OPERATION_TYPE";

    // map interface fields
    public static final String ADDRESS = "address";
    /**
     * Lower-case key names for the map interface fields.
     */
    public static final String CITY = "city";

}
