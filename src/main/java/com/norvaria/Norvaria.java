package com.norvaria;

/**
 * The SDK's settings: the API key every request carries and the base URL of the API.
 */
public class Norvaria {
  public static String apiBase = "https://api.norvaria.example/v1";
  public static String apiKey;

  public static void setApiKey(String apiKey) {
    Norvaria.apiKey = apiKey;
  }
}
