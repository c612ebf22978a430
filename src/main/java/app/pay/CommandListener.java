/*
 * Callback contract whose three methods each receive a map of string keys and string values from
 * the web page.
 */
package app.pay;

import java.util.HashMap;

public interface CommandListener {
    void onStatusRequest(HashMap<String, String> webData);
    void onNoop(HashMap<String, String> webData);
    void onValveRequest(HashMap<String, String> webData);
}
