// Stand-in for ksoap2-android (org.ksoap2), which the Maven registry does not serve:
// writes the outgoing SoapObject as a SOAP 1.1 request and reads the response body into
// SoapObject / SoapPrimitive trees.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /**
     * dotNet is never read in this stub; in ksoap2 it changes how the request body is written for
     * .NET services.
     */
    public boolean dotNet;

    private SoapObject bodyOut;
    private SoapObject bodyIn;
    private String fault;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The operation's result element: the only child of the response element, or null when it
     * has none. A SOAP Fault is thrown here.
     */
    public Object getResponse() throws IOException {
        // A fault is thrown here as a plain IOException with the fault string in its message,
        // unlike ksoap2, which throws a SoapFault (an IOException subclass) that carries the
        // fault's parts.
        if (fault != null)
            throw new IOException("SOAP fault: " + fault);
        if (bodyIn == null || bodyIn.getPropertyCount() == 0)
            return null;
        return bodyIn.getProperty(0);
    }

    @Override
    public String write(String xmlVersionTag) {
        StringBuilder sb = new StringBuilder(xmlVersionTag == null ? "" : xmlVersionTag);
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
        // Properties are written with no xsi:type attributes, unlike ksoap2, which types each one
        // unless implicitTypes is set.
        sb.append('<').append(bodyOut.getName()).append(" xmlns=\"").append(bodyOut.getNamespace()).append("\">");
        writeProperties(sb, bodyOut);
        sb.append("</").append(bodyOut.getName()).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    private void writeProperties(StringBuilder sb, SoapObject soapObject) {
        for (int i = 0; i < soapObject.getPropertyCount(); i++) {
            PropertyInfo info = soapObject.getPropertyInfo(i);
            writeElement(sb, info.name, info.value);
        }
    }

    private void writeElement(StringBuilder sb, String name, Object value) {
        sb.append('<').append(name).append('>');
        if (value instanceof KvmSerializable) {
            KvmSerializable kvm = (KvmSerializable) value;
            for (int i = 0; i < kvm.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                kvm.getPropertyInfo(i, null, info);
                writeElement(sb, info.name, kvm.getProperty(i));
            }
        } else if (value instanceof SoapObject) {
            writeProperties(sb, (SoapObject) value);
        } else {
            sb.append(escape(String.valueOf(value)));
        }
        sb.append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        bodyIn = null;
        fault = null;
        // down to Envelope/Body, then its first element
        int depth = 0;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            depth++;
            if (depth == 3) {
                if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
                    SoapObject faultObject = (SoapObject) readElement(parser);
                    fault = faultObject.hasProperty("faultstring")
                            ? String.valueOf(faultObject.getProperty("faultstring")) : faultObject.toString();
                } else {
                    Object body = readElement(parser);
                    bodyIn = body instanceof SoapObject ? (SoapObject) body : new SoapObject(parser.getNamespace(), "anyType");
                }
                return;
            }
        }
        throw new IOException("no SOAP body in the response");
    }

    /**
     * The element at the parser: null when xsi:nil, a SoapObject when it has child elements or
     * nothing at all, else a SoapPrimitive of its text.
     */
    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        String namespace = parser.getNamespace();
        SoapObject complex = null;
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (complex == null)
                    complex = new SoapObject(namespace, "anyType");
                String name = parser.getName();
                complex.addProperty(name, readElement(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new IOException("unexpected end of the response");
            }
        }
        if (nil)
            return null;
        if (complex != null)
            return complex;
        if (text.toString().trim().isEmpty())
            return new SoapObject(namespace, "anyType");
        return new SoapPrimitive(text.toString());
    }
}
