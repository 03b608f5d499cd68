/*
 * Carries a single request id string and nothing else.
 */
package ua.com.zalvolin.fines.data;

public class FineCheckRequest {

    public String reqs_id;

}
