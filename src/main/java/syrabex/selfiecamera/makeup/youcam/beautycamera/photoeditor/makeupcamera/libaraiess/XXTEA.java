package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess;

/**
 * The XXTEA decoder of the app's hidden key file. It decodes nothing: decryptString always
 * throws, so AppUtil.loadAppKeys keeps appKeys empty and getKeyValue returns null.
 */
public class XXTEA {
    /**
     * Throws for every input, including null data or key; it never returns.
     */
    public static String decryptString(String data, String key) {
        throw new UnsupportedOperationException("XXTEA decoding is not available");
    }
}
