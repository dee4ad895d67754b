package com.lorriLio.store;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fixes the generic argument to a list of string-keyed maps. ChangelogFragment passes this type's
 * getType() when parsing Changelog.json.
 */
class ChangelogTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<HashMap<String, Object>>> {}
