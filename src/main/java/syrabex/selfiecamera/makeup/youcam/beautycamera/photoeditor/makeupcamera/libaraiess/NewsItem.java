package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One news, feed, popup or more-apps entry from the server (see LibNet). iconUrl holds the local
 * icon file once it is downloaded. write and read keep the same field order for NewsMgr's cache.
 */
public class NewsItem {
    public String name;
    public String type;
    public String desc;
    public String version;
    public String pkg;
    public String iconUrl;
    public String appUrl;
    public String showType;
    public int showRate;

    public void write(DataOutputStream out) throws IOException {
        // writeUTF throws on a null string and on more than 65535 encoded bytes, so every field
        // must be set and short enough before write.
        out.writeUTF(name);
        out.writeUTF(type);
        out.writeUTF(desc);
        out.writeUTF(version);
        out.writeUTF(pkg);
        out.writeUTF(iconUrl);
        out.writeUTF(appUrl);
        out.writeUTF(showType);
        out.writeInt(showRate);
    }

    /**
     * Reads in the order write writes. Changing one without the other misreads every field after
     * the change.
     */
    public void read(DataInputStream in) throws IOException {
        name = in.readUTF();
        type = in.readUTF();
        desc = in.readUTF();
        version = in.readUTF();
        pkg = in.readUTF();
        iconUrl = in.readUTF();
        appUrl = in.readUTF();
        showType = in.readUTF();
        showRate = in.readInt();
    }
}
