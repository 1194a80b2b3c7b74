/*
 * Maps API objects to Java classes by class name. request builds the URL, adds the Bearer key when
 * one is set, sends any JSON body, and turns a status of 400 or more into an Error, or a
 * ResourceNotFoundError for 404. build then makes an instance of the named class by reflection and
 * copies the answer's values into its public fields with the same names. A subclass therefore
 * needs a public no-argument constructor and public fields named like the answer's keys.
 */
package com.norvaria;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * An object of the API, found at apiBase/{lower-case class name}s/{id}. scpCreate and scpFind
 * build the resource of the class named and fill its public fields from the answer's keys.
 */
public class Resource {
  public String id;

  public Resource(String id) {
    this.id = id;
  }

  public Resource() {
  }

  public String getId() {
    return id;
  }

  protected static Resource scpCreate(String className, JSONObject attributes) throws Error {
    return build(className, request("POST", className, null, attributes));
  }

  protected static Resource scpFind(String className, String id) throws Error {
    return build(className, request("GET", className, id, null));
  }

  private static JSONObject request(String method, String className, String id, JSONObject body)
      throws Error {
    try {
      // Example: "x.y.Order" becomes "order", so the URL is apiBase/orders or apiBase/orders/{id}.
      // A name with no dot is kept whole, because lastIndexOf gives -1.
      String name = className.substring(className.lastIndexOf('.') + 1).toLowerCase();
      String path = id == null ? "" : "/" + URLEncoder.encode(id, "UTF-8");
      HttpURLConnection connection =
          (HttpURLConnection) new URL(Norvaria.apiBase + "/" + name + "s" + path).openConnection();
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(30000);
      connection.setRequestMethod(method);
      connection.setRequestProperty("Accept", "application/json");
      if (Norvaria.apiKey != null) {
        connection.setRequestProperty("Authorization", "Bearer " + Norvaria.apiKey);
      }
      if (body != null) {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
          out.write(body.toString().getBytes("UTF-8"));
        }
      }
      int status = connection.getResponseCode();
      // For error statuses the body comes from getErrorStream, which can be null, so the read
      // below is guarded.
      InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
      ByteArrayOutputStream text = new ByteArrayOutputStream();
      if (in != null) {
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
          text.write(buffer, 0, n);
        }
        in.close();
      }
      // An empty body becomes an empty object, so the error path still falls back to the message
      // "HTTP <status>". A body that is not JSON throws, and the catch-all below wraps that.
      JSONObject answer = text.size() == 0 ? new JSONObject() : new JSONObject(text.toString("UTF-8"));
      if (status < 400) {
        return answer;
      }
      String message = answer.optString("message", "HTTP " + status);
      String code = answer.optString("code", null);
      String type = answer.optString("type", null);
      String requestId = answer.optString("request_id", null);
      if (status == 404) {
        throw new ResourceNotFoundError(message, code, type, status, requestId);
      }
      throw new Error(message, code, type, status, requestId);
    } catch (Error e) {
      throw e;
    } catch (Exception e) {
      throw new Error(e.toString(), null, null, null, null);
    }
  }

  private static Resource build(String className, JSONObject answer) throws Error {
    try {
      // newInstance needs a public no-argument constructor; if the class or the constructor is
      // missing, the failure comes back as a wrapped Error.
      Resource resource = (Resource) Class.forName(className).newInstance();
      for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
        String key = keys.next();
        Field field;
        try {
          field = resource.getClass().getField(key);
        } catch (NoSuchFieldException e) {
          // Answer keys with no public field of the same name are skipped.
          continue;
        }
        Object value = answer.get(key);
        if (value == JSONObject.NULL) {
          field.set(resource, null);
        } else if (field.getType() == String.class) {
          field.set(resource, value.toString());
        } else if (field.getType().isInstance(value)) {
          field.set(resource, value);
        }
      }
      return resource;
    } catch (Exception e) {
      throw new Error(e.toString(), null, null, null, null);
    }
  }
}
