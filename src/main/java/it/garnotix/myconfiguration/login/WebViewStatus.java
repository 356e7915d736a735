package it.garnotix.myconfiguration.login;

/**
 * Enumeration which represents the internal status of the WebView.
 *
 */
public enum WebViewStatus {

    /**
     * The redirect url was not loaded in the WebView and can be canceled.
     */
    CANCELABLE,

    /**
     * The redirect url was loaded in the WebView and cannot be canceled.
     */
    NOT_CANCELABLE,

    /**
     * The WebView is hidden.
     */
    INVISIBLE,

    /**
     * The WebView is opening. The user cannot see it.
     */
    OPENING,

    /**
     * The WebView is hiding after use and is freeing its resources.
     */
    CLOSING

}
