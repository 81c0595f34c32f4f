package np.com.softwel.nwash_cs;

/**
 * Kept for MenuActivity, which creates one; requests go through OkhttpParser.
 */
public class JSONParser {
}
