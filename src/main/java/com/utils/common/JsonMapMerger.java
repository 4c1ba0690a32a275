package com.utils.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapMerger {
  /** 
   * Converts a JSONObject whose values are arrays of strings to a 
   * Map with String keys and List<String> values so they can be manipulated 
   * @param jsonMap The JSONObject to convert
   */
  private Map toListMap(JSONObject jsonMap) {
    Map map = new HashMap();

    Iterator iter = jsonMap.keys();

    // Process key/value pairs
    for ( ; iter.hasNext(); ) {
      String k = (String)iter.next();
      try {
        // A key whose value isn't an array is skipped with a printed trace. A non-string element
        // throws ClassCastException, which this catch does not handle.
        JSONArray a = jsonMap.getJSONArray(k);
        // Convert the JSONArray to an ArrayList<String>
        List values = new ArrayList();
        for ( int i = 0; i < a.length(); i++ ) {
          values.add( (String)a.get(i) );
        }
        map.put(k, values);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return map;
  }

  /** 
   * Merge two Maps with String keys and List<String> values, dropping duplicate values. 
   * @param baseMap The base Map<String, List<String>>.
   * @param additionalMap The Map<String, List<String>> to merge in.
   */

  public Map merge(Map baseMap, Map additionalMap) {
    // Copy the baseMap so we don't overwrite the original
    Map mergedMap = new HashMap(baseMap);

    // Neither input map is modified. Keys found only in baseMap still share their original list
    // objects and keep any duplicates.
    Iterator mapIter = additionalMap.entrySet().iterator();

    // Process key/value pairs in additionalMap
    for ( ; mapIter.hasNext(); ) {
      Map.Entry pairs = (Map.Entry)mapIter.next();
      String currentKey = (String)pairs.getKey();
      // Determine whether to add the value or merge with an existing one
      if ( mergedMap.containsKey(currentKey) ) {
        // Create a new ArrayList for the values of the current key
        ArrayList inputValueList = new ArrayList( (Collection)pairs.getValue() );

        // Grab the list that is already in the output for this key
        List currentValue = new ArrayList( (Collection)mergedMap.get(currentKey) );

        // Append the values for this key
        currentValue.addAll( inputValueList );
        
        // Remove duplicate values from mergedMap
        HashSet hs = new HashSet(currentValue);
        // The HashSet drops duplicates and also order; e.g. [a, b] merged with [b, c] gives a, b,
        // c in no fixed order.
        mergedMap.put( currentKey, new ArrayList(hs) );
      } else {
        // Set ArrayList for the values of the current key
        mergedMap.put( currentKey, new ArrayList( (Collection)pairs.getValue() ) );
      }
    }

    return mergedMap;
  }

  public Map mergeJson(JSONObject baseMap, JSONObject additionalMap) {
    return merge( toListMap(baseMap), toListMap(additionalMap) );
  }
}
