/*
 * Holds the library's own version, build, api and type strings in one process-wide instance.
 * getInstance creates an empty instance on first use, and setInstance replaces it. A PackageInfo
 * keeps the instance that was current when it was built, so a later replacement does not reach
 * existing objects.
 */
package com.sysabex.common.models;

import java.io.Serializable;

public class LibraryInfo implements Serializable {

  private static LibraryInfo mInstance = null;

  public static LibraryInfo getInstance() {
    if (mInstance == null) {
      mInstance = new LibraryInfo();
    }
    return mInstance;
  }

  public static void setInstance(LibraryInfo instance) {
    mInstance = instance;
  }

  private String _version;
  private String _build;
  private String _api;
  private String _type;

  public String getVersion() {
    return _version;
  }

  public void setVersion(String value) {
    _version = value;
  }

  public String getBuild() {
    return _build;
  }

  public void setBuild(String value) {
    _build = value;
  }

  public String getApi() {
    return _api;
  }

  public void setApi(String value) {
    _api = value;
  }

  public String getType() {
    return _type;
  }

  public void setType(String type) {
    _type = type;
  }

  private LibraryInfo() {

  }
}
