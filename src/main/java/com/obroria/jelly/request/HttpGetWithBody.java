/*
 * Lets GET carry a request body by extending the entity-enclosing base and reporting "GET", so
 * RequestSender.getWithBody can attach a JSON entity.
 */
package com.obroria.jelly.request;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

class HttpGetWithBody extends HttpEntityEnclosingRequestBase {
  public final static String METHOD_NAME = "GET";

  public HttpGetWithBody(String url) {
      super();
      setURI(URI.create(url));
  }

  public HttpGetWithBody(URI uri) {
      super();
      setURI(uri);
  }

  public HttpGetWithBody() { super(); }

  @Override
  public String getMethod() { return METHOD_NAME; }

}
