package com.lorriLio.store;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fixes the generic argument to a list of string-keyed maps. ChangelogFragment passes this type's
 * b field when parsing Changelog.json.
 */
class ChangelogTypeToken extends y2.a_2<ArrayList<HashMap<String, Object>>> {}
