// Stand-in for ksoap2-android (org.ksoap2), which the Maven registry does not serve:
// one HTTP header, sent with a request or read from a response.
package org.ksoap2;

public class HeaderProperty {

    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
