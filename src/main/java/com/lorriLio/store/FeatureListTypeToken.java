package com.lorriLio.store;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.gson.reflect.TypeToken;

/**
 * Keeps the full generic type ArrayList<HashMap<String, Object>> for Gson, since a class
 * literal would drop the type arguments.
 */
class FeatureListTypeToken extends TypeToken<ArrayList<HashMap<String, Object>>> {
   public FeatureListTypeToken() {
   }
}
