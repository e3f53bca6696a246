// Stand-in for ksoap2-android (org.ksoap2), which the Maven registry does not serve:
// a SOAP 1.1 envelope that writes its outgoing body and reads the incoming one.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;

    protected SoapEnvelope(int version) {
        this.version = version;
    }

    /** The whole request document, after the given XML declaration or tag. */
    public abstract String write(String xmlVersionTag);

    /** Reads a response document; a SOAP Fault is kept and thrown by getResponse. */
    public abstract void parse(InputStream in) throws IOException, XmlPullParserException;
}
