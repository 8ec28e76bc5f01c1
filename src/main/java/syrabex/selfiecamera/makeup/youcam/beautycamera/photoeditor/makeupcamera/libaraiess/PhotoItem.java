package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess;

/**
 * One photo: a gallery file (path and last-modified time; sorts newest first) or a Facebook
 * friend, album or album photo (the public fields).
 */
public class PhotoItem implements Comparable<PhotoItem> {
    public String id;
    public String name;
    public String thumbUrl;
    public String url;
    public int width;
    public int height;
    public int count;

    private String filePath;
    private long modified;

    public PhotoItem() {
    }

    public PhotoItem(String filePath, long modified) {
        this.filePath = filePath;
        this.modified = modified;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Newest first; photos with the same time are ordered by path.
     */
    @Override
    public int compareTo(PhotoItem other) {
        if (modified != other.modified) {
            // Comparing instead of subtracting avoids overflow when a long difference is cast to
            // int.
            return modified > other.modified ? -1 : 1;
        }
        // String.valueOf turns a null path, as on Facebook items, into "null", so it does not
        // throw.
        return String.valueOf(filePath).compareTo(String.valueOf(other.filePath));
    }
}
