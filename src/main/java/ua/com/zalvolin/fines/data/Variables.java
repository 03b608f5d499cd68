/*
 * Groups a string-to-string map, an expiration period and default region as strings, and an
 * integer annual price.
 */
package ua.com.zalvolin.fines.data;

import java.util.HashMap;

public class Variables {

    public HashMap<String, String> obtained_by;
    public String fine_expiration_period;
    public int sms_subscription_annual_price;
    public String default_region;

}
