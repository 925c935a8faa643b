package games.my.mrgs;

import java.util.ArrayList;

/**
 * The service's list: JSON arrays read from the server become MRGSList.
 */
public class MRGSList extends ArrayList<Object> {
}
