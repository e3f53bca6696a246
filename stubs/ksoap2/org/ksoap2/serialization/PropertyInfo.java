// Stand-in for ksoap2-android (org.ksoap2), which the Maven registry does not serve:
// the name, type and value of one property of a SoapObject or KvmSerializable.
package org.ksoap2.serialization;

public class PropertyInfo {

    public Object type;
    public String name;
    public Object value;

    public void setType(Object type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
