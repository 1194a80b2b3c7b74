/*
 * A not-found error type that passes all five values unchanged to Error.
 */
package com.norvaria;

class ResourceNotFoundError extends Error {
  ResourceNotFoundError(String message, String code, String type, Integer statusCode, String requestId) {
    super(message, code, type, statusCode, requestId);
  }
}
