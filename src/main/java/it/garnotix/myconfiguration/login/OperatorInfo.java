package it.garnotix.myconfiguration.login;

/**
 * The operator part of the operator info response; filled by the JSON parsing only.
 */
class OperatorInfo {
    private String email;
    private String userName;
    private String firstName;
    private String lastName;
    private String merchantCompanyName;
    private int merchantId;

    String getEmail() {
        return email;
    }

    String getUserName() {
        return userName;
    }

    String getFirstName() {
        return firstName;
    }

    String getLastName() {
        return lastName;
    }

    String getMerchantCompanyName() {
        return merchantCompanyName;
    }

    int getMerchantId() {
        return merchantId;
    }
}
