/*
 * Holds a response's body text and HTTP status code, as built by the executor's calls for any
 * status, not only success.
 */
package com.pelneto.net;

public class HttpResponse {

  private String body;
  private int statusCode;

  public HttpResponse(String body, int statusCode) {
    this.body = body;
    this.statusCode = statusCode;
  }

  public String getBody() {
    try {
      return body;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }


  public int getStatusCode() {
    return statusCode;
  }
}
