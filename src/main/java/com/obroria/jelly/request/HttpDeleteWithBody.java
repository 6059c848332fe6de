/*
 * Lets DELETE carry a request body by extending Apache's entity-enclosing base and reporting
 * "DELETE" from getMethod, so RequestSender.delete can attach a JSON entity.
 */
package com.obroria.jelly.request;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
  public final static String METHOD_NAME = "DELETE";

  public HttpDeleteWithBody(String url) {
      super();
      setURI(URI.create(url));
  }

  public HttpDeleteWithBody(URI uri) {
      super();
      setURI(uri);
  }

  public HttpDeleteWithBody() { super(); }

  @Override
  public String getMethod() { return METHOD_NAME; }

}
