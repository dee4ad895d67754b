package com.lorriLio.store;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.gson.reflect.TypeToken;

/**
 * Type token for the launch config, so Gson builds ArrayList<HashMap<String, Object>> rather
 * than raw types.
 */
class ConfigListTypeToken extends TypeToken<ArrayList<HashMap<String, Object>>> {
   public ConfigListTypeToken() {
   }
}
