/*
 * Reads named files packed into one raw Android resource and returns them as bitmaps, byte arrays,
 * copies on disk or unpacked zip contents. loadHeader must run first: it stores the Context and
 * resource id in static fields and parses the index into the shared entries list. The index is a
 * little-endian entry count followed by one header per file. Every lookup scans that list in
 * order, takes the first match, reopens the raw resource and skips to the entry's offset to read
 * its bytes. Lookups match either on folder and name separately or on the joined "folder/name"
 * path that getFolderFiles produces.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ResMgr {

    private static Context  context;
    /**
     * Set only by loadHeader; getBitmap, getBytes, writeToFile and unZipFiles reopen this resource
     * on every call.
     */
    private static int      resId;

    /**
     * offset counts bytes from the start of the resource, because readers skip it right after
     * opening the stream.
     */
    static class ResEntry {
        public String folder;
        public String fileName;
        public int offset;
        public int length;

        // Reads one 72-byte entry header: folder, file name, length, offset
        public void readHeader(InputStream in){

            try {
                byte buff[] = new byte[128];
                in.read(buff, 0, 32);
                // Trailing NUL padding is stripped, so a name like "lips" padded to 32 bytes
                // compares equal to the plain string "lips".
                folder = new String(buff, 0, 32, "UTF-8").replace("\0", "");
                in.read(buff, 0, 32);
                fileName = new String(buff, 0, 32, "UTF-8").replace("\0", "");
                in.read(buff, 0, 4);
                // On disk the length comes before the offset; swapping these two reads would mix
                // the values up.
                length = ResMgr.bytes2Int(buff, 0);
                in.read(buff, 0, 4);
                offset = ResMgr.bytes2Int(buff, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Kept in index order, so when two entries share a name or path the earlier one wins every
     * lookup.
     */
    private static List<ResEntry> entries = new ArrayList<ResEntry>();
    private static String TAG = "ResMgr";

    public static void loadHeader(Context ctx, int id){
        Log.d(TAG, "## loadHeader... ");
        context = ctx;
        resId = id;
        // Clearing first makes a second loadHeader replace the index instead of appending to it.
        entries.clear();
        try (InputStream in = context.getResources().openRawResource(resId)) {
            byte buff[] = new byte[12];
            in.read(buff, 0, 4);
            // The index spans 4 + 72 × numFiles bytes, for example 220 bytes for three files.
            int numFiles = bytes2Int(buff, 0);
            for(int i = 0; i < numFiles; i ++){
                ResEntry entry = new ResEntry();
                entry.readHeader(in);
                entries.add(entry);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static List<String> listFiles(String folder){
        // Returns bare file names in a new list; getListFiles adds the same names to a list the
        // caller supplies.
        List<String> list = new ArrayList<String>();
        for(int i = 0; i<entries.size(); i ++){
            ResEntry entry = entries.get(i);
            if(entry.folder.equals(folder)){
                list.add(entry.fileName);
            }
        }
        return list;
    }

    public static String getPrefixName(String file){
        String prefix = null;
        try{
            // Takes the text before the first underscore: "blush_02.png" gives "blush", a leading
            // underscore gives "", no underscore gives null, and a null file name throws, is
            // caught and also gives null.
            int pos = file.indexOf('_');
            if(pos != -1){
                prefix = file.substring(0, pos);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return prefix;
    }

    /**
     * Adds each new prefix in the folder to lstId; a file is skipped when its prefix is already in
     * the list, so lstId also works as the dedupe set.
     */
    public static void getFilePrefixes(String strPath, List<String> lstId){
        for(int i = 0; i<entries.size(); i ++){
            ResEntry entry = entries.get(i);
            if(entry.folder.equals(strPath)){
                boolean bFound = false;
                for(int j = 0; j < lstId.size(); j ++){
                    // A null prefix never equals a stored string, so a file without an underscore
                    // reaches the check below and is skipped. For files "a_1", "a_2", "b_1" the
                    // list gains "a" then "b", in first-seen order.
                    if(lstId.get(j).equals(getPrefixName(entry.fileName))){
                        bFound = true;
                        break;
                    }
                }
                if(!bFound){
                    String prefix = getPrefixName(entry.fileName);
                    if(prefix != null){
                        lstId.add(prefix);
                    }
                }
            }
        }
    }

    public static void getListFiles(String folder, List<String> lstFiles){
        for(int i = 0; i<entries.size(); i ++){
            ResEntry entry = entries.get(i);
            if(entry.folder.equals(folder)){
                // Appends without clearing, so names from earlier calls stay in lstFiles.
                lstFiles.add(entry.fileName);
            }
        }
    }

    public static int getFilesCnt(String folder){
        int cnt = 0;
        for(int i = 0; i<entries.size(); i ++){
            ResEntry entry = entries.get(i);
            if(entry.folder.equals(folder)){
                cnt ++;
            }
        }
        return cnt;
    }


    public static void getFolderFiles(String folder, List<String> list){

        for(int i = 0; i<entries.size(); i ++){
            ResEntry entry = entries.get(i);
            if(entry.folder.equals(folder)){
                // Produces the joined path form that getBitmapPath(String, int),
                // getDataPath(String), writeToFile and unZipFiles match against.
                list.add(folder + "/" + entry.fileName);
            }
        }
    }

    public static void getFolderFiles(String type, String sub, List<String> list){

        for(int i = 0; i<entries.size(); i ++){
            ResEntry entry = entries.get(i);
            if(entry.folder.equals(type)){
                // sub is matched against the start of the file name, so "eye" selects "eye_1.png"
                // but not "lip_eye.png".
                if(entry.fileName.startsWith(sub)){
                    list.add(type + "/" + entry.fileName);
                }
            }
        }
    }

    public static Bitmap getBitmapFile(String file){
        ResEntry found = null;
        for(int i = 0; i<entries.size(); i ++){
            ResEntry entry = entries.get(i);
            // Matches the name in any folder; the first entry in index order is used.
            if(entry.fileName.equals(file)){
                found = entry;
                break;
            }
        }
        if(found == null){
            return null;
        }
        return getBitmap(found.offset, found.length, null);
    }

    public static Bitmap getBitmapPath(String folder, String file){
        ResEntry found = null;
        for(int i = 0; i<entries.size(); i ++){
            ResEntry entry = entries.get(i);
            if(entry.folder.equals(folder) && entry.fileName.equals(file)){
                found = entry;
                break;
            }
        }
        if(found == null){
            return null;
        }
        return getBitmap(found.offset, found.length, null);
    }

    public static Bitmap getBitmapPath(String fullPath, int inSample){

        ResEntry found = null;
        for(int i = 0; i<entries.size(); i ++){
            ResEntry entry = entries.get(i);
            String strPath = entry.folder +"/"+ entry.fileName;
            if(fullPath.equals(strPath)){
                found = entry;
                break;
            }
        }
        if(found == null){
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 decodes at half the width and height; BitmapFactory treats values of 1 or
        // less as 1.
        options.inSampleSize = inSample;
        // Requests a mutable bitmap so callers can draw on or change the decoded image.
        options.inMutable = true;
        return getBitmap(found.offset, found.length, options);
    }
    // path: productName/named.png. Can have sub path
    public static Bitmap getBitmapPathEx(String path, int inSample){
        int pos = path.lastIndexOf('/');
        if(pos < 0){
            return null;
        }
        // first part is new path, second part is file name
        String folder = path.substring(0, pos);
        String fileName = path.substring(pos + 1);
        ResEntry found = null;
        for(int i = 0; i<entries.size(); i ++){
            ResEntry entry = entries.get(i);
            // The folder is compared by prefix, so "prod/x.png" matches entries in folder "prod"
            // as well as in "prod/sub" or "product", whichever comes first.
            if(entry.folder.startsWith(folder) && fileName.equals(entry.fileName)){
                found = entry;
                break;
            }
        }
        if(found == null){
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSample;
        options.inMutable = true;
        return getBitmap(found.offset, found.length, options);
    }

    private static Bitmap getBitmap(int offset, int length, BitmapFactory.Options options){
        Bitmap bmp = null;
        try (InputStream in = context.getResources().openRawResource(resId)) {
            // The stream is freshly opened, so skipping the stored offset positions it at the
            // entry's first byte.
            in.skip(offset);

            byte buff[] = new byte [length];
            in.read(buff, 0, length);

            if(options == null){
                bmp = BitmapFactory.decodeByteArray(buff,0, length);
            }
            else{
                bmp = BitmapFactory.decodeByteArray(buff,0, length, options);
            }

            buff = null;
            System.gc();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    public static int unZipFiles(String filePath, String dstPath){
        // Overwrites existing files and keeps the zip entry names unchanged.
        return unZipFiles(filePath, dstPath, true, false);
    }

    public static int unZipFiles(String filePath, String dstPath, boolean bOverwrite, boolean bEncodeMD5){
        Log.d(TAG, "## unZipFiles " + filePath);
        int numFiles = 0;
        try {
            ResEntry found = null;
            for(int i = 0; i<entries.size(); i ++){
                ResEntry entry = entries.get(i);
                String strPath = entry.folder +"/"+ entry.fileName;
                if(filePath.equals(strPath)){
                    found = entry;
                    break;
                }
            }
            if(found == null){
                // -1 means the path is not in the index, which keeps it distinct from a zip with
                // no entries, which returns 0.
                return -1;
            }
            // Create input stream, find correct offset
            try (InputStream in = context.getResources().openRawResource(resId)) {
                // position the stream at the start of file
                in.skip(found.offset);
                // create a buffer that we can read for each entry
                byte[] buff = new byte[1024];
                // The zip reader consumes the stream from the entry's offset and stops at the end
                // of the zip data, so found.length is not needed here.
                ZipInputStream zipStream = new ZipInputStream(in);
                ZipEntry entry;
                int totalRead = 0;
                // wait until zip entry is null
                while ( (entry = zipStream.getNextEntry()) != null) {
                    // construct a path to store the file
                    String name = entry.getName();
                    if(bEncodeMD5) {
                        // The saved name is the result of AppUtil.getMD5String on the entry name,
                        // not the name itself.
                        name = AppUtil.getMD5String(name);
                    }
                    Log.d(TAG, " Zip entry file: " + entry.getName() + ". Save name: " + name);
                    // Counted before the overwrite check, so an entry that is skipped because its
                    // file exists still counts; on an exception the count reached so far is
                    // returned.
                    numFiles ++;
                    String path =  dstPath + "/" + name;
                    File file = new File(path);
                    // if the file doesn't exist or overwriting is requested
                    if(!file.exists() || bOverwrite){
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            int size;
                            // read returns -1 at the end of the current zip entry, which ends the
                            // copy for that file.
                            while((size = zipStream.read(buff, 0, buff.length)) > -1) {
                                out.write(buff, 0, size);
                                totalRead += size;
                            }
                        }
                    }
                    zipStream.closeEntry();
                }
                // close zip stream and resource stream
                zipStream.close();
                Log.d(TAG, "## unZipFiles Done! numFiles = " + numFiles);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return numFiles;
    }


    // save data to file
    public static boolean writeToFileOne(String path, String dstFile){
        try {
            ResEntry found = null;
            for(int i = 0; i<entries.size(); i ++){
                ResEntry entry = entries.get(i);
                String strPath = entry.folder +"/"+ entry.fileName;
                if(path.equals(strPath)){
                    found = entry;
                    break;
                }
            }
            if(found == null){
                return false;
            }
            // Loads the whole entry into memory; if getBytes returns null, the write below throws,
            // the exception is caught and false is returned.
            byte[] buff = getBytes(found.offset, found.length);
            try (FileOutputStream out = new FileOutputStream(new File(dstFile))) {
                out.write(buff, 0, found.length);
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the copy fails.
        return false;
    }

    // save data to file
    public static boolean writeToFile(String path, String dstFile){
        try {
            ResEntry found = null;
            for(int i = 0; i<entries.size(); i ++){
                ResEntry entry = entries.get(i);
                String strPath = entry.folder +"/"+ entry.fileName;
                if(path.equals(strPath)){
                    found = entry;
                    break;
                }
            }
            if(found == null){
                return false;
            }
            byte[] buff = new byte[4096];
            try (FileOutputStream out = new FileOutputStream(new File(dstFile));
                 InputStream in = context.getResources().openRawResource(resId)) {
                in.skip(found.offset);
                int totalSize = 0;
                while(totalSize < found.length){
                    // Copies in chunks of at most 4096 bytes, for example a length of 10000 is
                    // read as 4096, 4096 and 1808.
                    int size = found.length - totalSize;
                    if(size > buff.length) size = buff.length;
                    int read = in.read(buff, 0, size);
                    out.write(buff, 0, read);
                    totalSize += read;
                }
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the copy fails.
        return false;
    }

    // read file data to bytes
    public static byte[] getDataPath(String folder, String file){
        ResEntry found = null;
        for(int i = 0; i<entries.size(); i ++){
            ResEntry entry = entries.get(i);
            if(entry.folder.equals(folder) && entry.fileName.equals(file)){
                found = entry;
                break;
            }
        }
        if(found == null){
            return null;
        }
        // Null when no entry has this folder and name, or when the read fails.
        return getBytes(found.offset, found.length);
    }

    // full path ex: aaa/abc/data.dat
    public static byte[] getDataPath(String strPath){

        ResEntry found = null;
        for(int i = 0; i<entries.size(); i ++){
            ResEntry entry = entries.get(i);
            String s = entry.folder +"/"+ entry.fileName;
            if(strPath.equals(s)){
                found = entry;
                break;
            }
        }
        if(found == null){
            return null;
        }
        // Matches the joined "folder/name" path; null when it is absent or the read fails.
        return getBytes(found.offset, found.length);
    }


    private static byte[] getBytes(int offset, int length){
        byte buff[] = null;
        try (InputStream in = context.getResources().openRawResource(resId)) {
            in.skip(offset);

            buff = new byte [length];
            in.read(buff, 0, length);

        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure returns null rather than a partly filled array.
            buff = null;
        }
        return buff;
    }


    // Convert bytes to int at index (little endian)
    public static int bytes2Int(byte[] bytes, int idx) {
        // Bytes are combined low byte first: 0x10, 0x27, 0x00, 0x00 gives 0x2710, which is 10000.
        // Masking with 0xFF stops a negative byte such as 0xFF from sign-extending into the higher
        // bits.
        int i = (bytes[idx++]   & 0xFF);
        i |= (bytes[idx++]  & 0xFF) << 8;
        i |= (bytes[idx++]  & 0xFF) << 16;
        i |= (bytes[idx]    & 0xFF) << 24;
        return i;
    }

}
