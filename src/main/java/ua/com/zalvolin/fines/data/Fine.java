/*
 * Serializable record of a single fine; every field, the date and sum included, is kept as a
 * string.
 */
package ua.com.zalvolin.fines.data;

import java.io.Serializable;

public class Fine implements Serializable {

    public String fine_id;
    public String date;
    public String article_id;
    public String sum;
    public String obtained_by;
    public String protocol;
    public String reqs_id;
    public String status;

}
