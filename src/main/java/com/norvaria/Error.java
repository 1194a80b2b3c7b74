package com.norvaria;

/**
 * An API call that failed: the answer's message, code and type, its HTTP status and request id.
 */
public class Error extends Exception {
  public final String code;
  public final String type;
  public final Integer statusCode;
  public final String requestId;

  public Error(String message, String code, String type, Integer statusCode, String requestId) {
    super(message);
    this.code = code;
    this.type = type;
    this.statusCode = statusCode;
    this.requestId = requestId;
  }
}
