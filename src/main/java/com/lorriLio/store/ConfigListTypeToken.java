package com.lorriLio.store;

import java.util.ArrayList;
import java.util.HashMap;

import reflect.TypeReference;

/**
 * Type token for the launch config, so JsonParser builds ArrayList<HashMap<String, Object>> rather
 * than raw types.
 */
class ConfigListTypeToken extends TypeReference<ArrayList<HashMap<String, Object>>> {
   public ConfigListTypeToken() {
   }
}
