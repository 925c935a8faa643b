package games.my.mrgs;

import java.util.HashMap;

/**
 * The service's dictionary: JSON objects read from the server become MRGSMap, arrays MRGSList.
 */
public class MRGSMap extends HashMap<Object, Object> {
}
