/*
 * Reads an XML property list into nested Java collections held in root. A dict becomes a HashMap
 * keyed by the key text, an array becomes an ArrayList, and integer, real and string become
 * Integer, Double and String. Parsing happens once, in the constructor; the typed getters then
 * look values up by plain or dotted keys, with the dots walking nested dicts. I/O and XML errors
 * are printed and leave whatever was built so far in root. Tags outside the supported set, such as
 * true, false, date or data, are ignored.
 */
package com.garrotor.droid.foxwogx.v2.wdt.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parse an XML property list (.plist dictionary) file.
 * We only support a subset of the plist specification.
 */
public class PlistParser {
    private static final String TAG = "PListParser";
    private static final String PLIST_TAG = "plist";
    private static final String DICT_TAG = "dict";
    private static final String ARRAY_TAG = "array";
    private static final String KEY_TAG = "key";
    private static final String INTEGER_TAG = "integer";
    private static final String REAL_TAG = "real";
    private static final String STRING_TAG = "string";
    /**
     * The top-level dict; protected, so subclasses read it directly. Empty when the stream held no
     * dict.
     */
    protected HashMap<String, Object> root = new HashMap<>();

    public PlistParser(InputStream inStream) {
        parse(inStream);
    }

    /**
     * Casts without checking, so a number stored under the key throws ClassCastException.
     */
    public String getString(String key) {
        return (String) getObject(key);
    }

    /**
     * Only a null result is replaced; an empty string is returned as is.
     */
    public String getStringOrDefault(String key, String defaultValue) {
        String value = getString(key);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * The cast throws ClassCastException if the stored value is not an Integer, for example a real
     * stored under that key.
     */
    public Integer getInteger(String key) {
        Object object = getObject(key);
        return object == null ? null : (Integer) object;
    }

    public Integer getIntegerOrDefault(String key, Integer defaultValue) {
        Integer value = getInteger(key);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    public Double getDouble(String key) {
        Object object = getObject(key);
        return object == null ? null : (Double) object;
    }

    public Double getDoubleOrDefault(String key, Double defaultValue) {
        Double value = getDouble(key);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Example: for location.city the loop reads root[location], finds a HashMap and descends, then
     * reads city there and returns it because it is not a map. A dotted key that ends on a dict,
     * and any plain key, fall through to root.get(key) with the full key text.
     */
    public Object getObject(String key) {
        String[] keyArray = key.split("\\.");
        // handle keys with dots
        if (keyArray.length > 1) {
            // Traverse the plist to the bottom layer
            HashMap<String, Object> childHash = root;
            Object object = null;
            for (String keyItem : keyArray) {
                object = childHash.get(keyItem);
                // Returns at the first segment whose value is not a map, including null when a
                // segment is missing; later segments are not checked, so a.b.c returns the value
                // of a.b when that is a string.
                if (!(object instanceof HashMap<?, ?>)) {
                    return object;
                }

                //noinspection unchecked
                childHash = (HashMap<String, Object>) object;
            }
        }
        // cannot find in the keyArray, hence, start a normal search.
        return root.get(key);
    }

    /**
     * Returns entryKey from the dict at position index of the array under key. Returns null when
     * key is not an array or that element is not a dict; an index outside the array throws
     * IndexOutOfBoundsException.
     */
    public Object getObjectInArray(String key, int index, String entryKey) {
        String[] keyArray = key.split("\\.");
        Object object = null;
        if (keyArray.length > 1) {
            // Look through the plist hierarchy
            HashMap<String, Object> childHash = root;
            // Unlike getObject, this walk does not stop at a non-map value: object ends as the
            // value of the last segment that was not a map, which is null when that segment is
            // absent.
            for (String keyItem : keyArray) {
                Object child = childHash.get(keyItem);

                // Have we found the child?  If not, keep parsing
                if (child instanceof HashMap<?, ?>) {
                    //noinspection unchecked
                    childHash = (HashMap<String, Object>) child;
                } else {
                    object = child;
                }
            }
        }
        // Plain keys such as hourly, and dotted keys that resolved to nothing, are looked up
        // directly in root.
        if (object == null) {
            object = root.get(key);
        }
        if (object instanceof ArrayList<?>) {
            ArrayList<?> arrayList = (ArrayList<?>) object;
            // The index is not range checked here; callers keep it within 0 and getArraySize.
            object = arrayList.get(index);
            if (object instanceof HashMap<?, ?>) {
                // A missing entryKey yields null, which the OrDefault callers turn into their
                // default.
                return ((HashMap<?, ?>) object).get(entryKey);
            }
        }
        return null;
    }

    /**
     * Casts to String, so a numeric entry under entryKey throws ClassCastException.
     */
    public String getStringInArray(String key, int index, String entryKey) {
        return (String) getObjectInArray(key, index, entryKey);
    }

    public Integer getIntegerInArray(String key, int index, String entryKey) {
        return (Integer) getObjectInArray(key, index, entryKey);
    }

    public Integer getIntegerInArrayOrDefault(String key, int index, String entryKey, Integer defaultValue) {
        Integer value = getIntegerInArray(key, index, entryKey);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Builds root with a stack of enclosing maps: each nested dict pushes its parent, and each
     * closing dict pops it back. Only one array is tracked at a time, through objectArray and
     * arrayOwner. Values go into that array while arrayFlag is set and currentObj is still the map
     * that opened it.
     */
    public void parse(InputStream inStream) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            // A null encoding lets the pull parser detect the encoding itself.
            parser.setInput(inStream, null);
            int eventType = parser.getEventType();
            boolean done = false;
            boolean arrayFlag = false;
            Stack<HashMap<String, Object>> mapStack = new Stack<>();
            ArrayList<Object> objectArray = null;
            HashMap<String, Object> arrayOwner = null;

            HashMap<String, Object> currentObj = null;
            String currentKey = null;
            String name;
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase(DICT_TAG)) {
                            HashMap<String, Object> newMap;
                            // A dict seen while no key has been read yet becomes root, which is
                            // cleared and then filled in place.
                            if (currentKey == null) {
                                // Root object
                                root.clear();
                                newMap = root;
                            } else {
                                // Child object
                                if (arrayFlag && currentObj == arrayOwner) {
                                    newMap = new HashMap<>();
                                    objectArray.add(newMap);
                                    mapStack.push(currentObj);
                                } else {
                                    newMap = new HashMap<>();
                                    // When a key appeared before any dict, currentObj is still
                                    // null, and the new map is left unattached.
                                    if (currentObj != null) {
                                        currentObj.put(currentKey, newMap);
                                    }
                                    mapStack.push(currentObj);

                                }
                            }
                            currentObj = newMap;
                        } else if (name.equalsIgnoreCase(KEY_TAG)) {
                            // nextText reads the key text and leaves the parser on the closing key
                            // tag, so the loop's next() moves past it.
                            currentKey = parser.nextText();
                        } else if (name.equalsIgnoreCase(INTEGER_TAG) && currentObj != null) {
                            if (arrayFlag && currentObj == arrayOwner) {
                                // Integer.valueOf throws NumberFormatException for non-numeric
                                // text; the catch below does not cover it, so it propagates out of
                                // parse and the constructor.
                                objectArray.add(Integer.valueOf(parser.nextText()));
                            } else {
                                currentObj.put(currentKey, Integer.valueOf(parser.nextText()));
                            }
                        } else if (name.equalsIgnoreCase(REAL_TAG) && currentObj != null) {
                            if (arrayFlag && currentObj == arrayOwner) {
                                // Example: a real element holding 29.92 under sfc_pres_in is
                                // stored as Double 29.92.
                                objectArray.add(Double.valueOf(parser.nextText()));
                            } else {
                                currentObj.put(currentKey, Double.valueOf(parser.nextText()));
                            }
                        } else if (name.equalsIgnoreCase(STRING_TAG) && currentObj != null) {
                            if (arrayFlag && currentObj == arrayOwner) {
                                objectArray.add(parser.nextText());
                            } else {
                                currentObj.put(currentKey, parser.nextText());
                            }
                        } else if (name.equalsIgnoreCase(ARRAY_TAG) && currentObj != null) {
                            // Starting an array replaces any previously tracked one. Example: key
                            // hourly followed by an array holding two dicts yields root[hourly] as
                            // a list of two maps.
                            objectArray = new ArrayList<>();
                            arrayFlag = true;
                            currentObj.put(currentKey, objectArray);
                            // Later tags compare currentObj against this owner to decide whether a
                            // value belongs in the array.
                            arrayOwner = currentObj;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase(ARRAY_TAG)) {
                            // Only the flag is cleared; objectArray and arrayOwner stay set until
                            // the next array starts.
                            arrayFlag = false;
                        } else if (name.equalsIgnoreCase(DICT_TAG)) {
                            // The root dict pushed nothing, so its end tag finds the stack empty,
                            // and currentObj stays on root.
                            if (!mapStack.empty() && currentObj != null) {
                                currentObj = mapStack.pop();
                            }
                        } else if (name.equalsIgnoreCase(PLIST_TAG)) {
                            // Stops at the closing plist tag even if the stream has more content.
                            done = true;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (IOException | XmlPullParserException e) {
            // These errors are only printed; root keeps what was parsed before the failure, and no
            // exception reaches the caller.
            e.printStackTrace();
        }
    }

    /**
     * Resolves the key the same way as getObjectInArray and returns the element count; an empty
     * array gives 0, and an absent key or a non-array value gives -1.
     */
    public int getArraySize(String key) {
        String[] keyArray = key.split("\\.");
        Object object = null;
        if (keyArray.length > 1) {
            // Look through the plist hierarchy
            HashMap<String, Object> childHash = root;
            for (String keyItem : keyArray) {
                Object child = childHash.get(keyItem);

                // Have we found the child?  If not, keep parsing
                if (child instanceof HashMap<?, ?>) {
                    //noinspection unchecked
                    childHash = (HashMap<String, Object>) child;
                } else {
                    object = child;
                }
            }
        }
        if (object == null) {
            object = root.get(key);
        }
        if (object instanceof ArrayList<?>) {
            return ((ArrayList<?>) object).size();
        }
        return -1;
    }
}
