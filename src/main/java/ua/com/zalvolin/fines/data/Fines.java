/*
 * Serializable result holding a request id, an integer error code with its message, and a list of
 * Fine records.
 */
package ua.com.zalvolin.fines.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Fines implements Serializable {

    public int error;
    public String error_message;
    public String reqs_id;
    public ArrayList<Fine> fines;

}
