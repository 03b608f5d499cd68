/*
 * Holds a user id, an access token and an expiry, all as public strings.
 */
package ua.com.zalvolin.fines.data;

public class Auth {

    public String uid;
    public String access_token;
    public String expires;

}
