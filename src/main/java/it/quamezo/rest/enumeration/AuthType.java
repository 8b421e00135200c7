/*
 * Names the authentication schemes available, including NONE for no authentication.
 */
package it.quamezo.rest.enumeration;

public enum AuthType {
    BASIC,
    API_KEY,
    OAUTH2,
    NONE
}
