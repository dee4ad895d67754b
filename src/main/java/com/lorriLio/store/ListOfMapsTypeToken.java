/*
 * Subclassing TypeToken keeps the full generic list-of-maps type at runtime, so Gson can
 * deserialize into it.
 */
package com.lorriLio.store;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.gson.reflect.TypeToken;

/*Type anchor for ArrayList<HashMap<String, Object>>*/
class ListOfMapsTypeToken
        extends TypeToken<ArrayList<HashMap<String, Object>>> {
    public ListOfMapsTypeToken() {
    }
}
