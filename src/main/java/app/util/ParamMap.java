/*
 * Serializable wrapper around one public string-to-string map.
 */
package app.util;

import java.io.Serializable;
import java.util.Map;

public class ParamMap implements Serializable {
    public Map<String,String> map;
}
