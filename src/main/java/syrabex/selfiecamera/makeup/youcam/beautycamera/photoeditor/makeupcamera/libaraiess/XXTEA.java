package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess;

/**
 * Stands in for the XXTEA decoder of the app's hidden key file. It decodes nothing on purpose:
 * the owner's rules forbid a working decoder and any plain key text here. decryptString always
 * throws, so AppUtil.loadAppKeys's own catch leaves appKeys empty and getKeyValue returns null.
 */
public class XXTEA {
    public static String decryptString(String data, String key) {
        throw new UnsupportedOperationException("XXTEA decoding is not available");
    }
}
