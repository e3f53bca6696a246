// Stand-in for ksoap2-android (org.ksoap2), which the Maven registry does not serve:
// a leaf element of a response; toString gives its text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
