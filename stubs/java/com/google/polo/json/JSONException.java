// Stand-in for the polo JSON library (not served by any registry here): its checked exception for bad input.
package com.google.polo.json;

/**
 * Thrown when XML.toJSONObject cannot read its input.
 */
public class JSONException extends Exception {

    public JSONException(Throwable cause) {
        super(cause);
    }
}
