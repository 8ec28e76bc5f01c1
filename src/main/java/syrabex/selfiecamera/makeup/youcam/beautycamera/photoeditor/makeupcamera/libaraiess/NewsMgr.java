/*
 * Caches promo items from LibNet.doGetNewsPromo and hands them out in rotation. init sets the
 * folder, creates the three lists and loads the last saved reply from the newspromo file.
 * doGetNewsConfig refreshes on a background thread at most once per refreshHours, then saves and
 * re-sorts the items by the prefix of their type. The getNext methods step through each list
 * round-robin and drop items at random by showRate. All state is static, and the lists exist only
 * after init, so init must run before any other call.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NewsMgr {
    public static String tag = "NewsMgr";
    public static NewsMgr instance = null;
    /**
     * Written as the first int of every saved file, ahead of the item count.
     */
    private static int FILE_VERSION = 102;

    /**
     * Each index starts at -1 after a load, so the first getNext call on a list returns element 0.
     */
    private static int newsIndex;
    private static int feedIndex;
    private static int popupIndex;

    private static List<NewsItem> newsList;
    private static List<NewsItem> feedList;
    private static List<NewsItem> popupList;

    private static String RELOAD_TIME_KEY = "Promo_ReloadTime";
    private static String saveFolder = "";

    /**
     * Lazily creates a shared instance. It carries no state, because every field here is static.
     */
    public static NewsMgr getInstance() {
        if (instance == null) {
            instance = new NewsMgr();
        }

        return instance;
    }

    public synchronized static void init(String folder) {
        Log.d(tag, "# NewsMgr::init ..." + folder);

        try {
            saveFolder = folder;

            newsList = new ArrayList<>();
            feedList = new ArrayList<>();
            popupList = new ArrayList<>();

            loadNewsConfig(null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null argument reloads the saved file; a list argument uses those items directly. Items are
     * placed by type prefix, so for example NEWS_A goes to the news list. A type matching none of
     * the three prefixes is dropped. All rotation indexes reset.
     */
    public synchronized static void loadNewsConfig(List<NewsItem> items) {
        Log.d(tag, "## loadNewsConfig... " + saveFolder);

        try {
            newsList.clear();
            feedList.clear();
            popupList.clear();

            popupIndex = -1;
            feedIndex = -1;
            newsIndex = -1;

            if (items == null) {
                items = new ArrayList<>();
                loadFromFile("newspromo", items);
            }

            for (int i = 0; i < items.size(); i++) {
                NewsItem item = items.get(i);

                if (item.type.startsWith("NEWS")) {
                    newsList.add(item);
                }
                else if (item.type.startsWith("FEED")) {
                    feedList.add(item);
                }
                else if (item.type.startsWith("POPUP")) {
                    popupList.add(item);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns right after starting the thread. The hour difference is truncated: a reload 90
     * minutes ago gives 1, so with refreshHours 2 nothing is fetched. A stored time of 0 on first
     * run always fetches. The time is stored only when the fetch succeeds, so failures retry on
     * the next call.
     */
    public synchronized static void doGetNewsConfig(final int refreshHours) {
        Log.d(tag, "## doGetNewsConfig... refreshHours = " + refreshHours);

        if (SysHelper.hasInternet()) {

            Thread thread = new Thread() {
                @Override
                public void run() {

                    long diff;
                    long lastTime =  PrefSave.getLong(RELOAD_TIME_KEY, 0L);
                    long currentTime = System.currentTimeMillis();

                    diff = (currentTime - lastTime) / (60 * 60 * 1000);

                    if (diff >= refreshHours) {

                        List<NewsItem> items = new ArrayList<>();

                        int count = LibNet.doGetNewsPromo(saveFolder, items);

                        if (count >= 0) {
                            PrefSave.setLong(RELOAD_TIME_KEY, currentTime);

                            NewsMgr.saveToFile(items, "newspromo");

                            loadNewsConfig(items);
                        }
                    }
                }
            };

            thread.start();

        }
    }

    /**
     * With three items successive calls visit 0, 1, 2, 0 and so on. With one item the first call
     * returns it, but later calls wrap back to the same index and return null. nextInt(100) gives
     * 0 to 99, so an item passes when the draw is at most showRate: showRate 30 passes 31 times in
     * 100, and 99 or more always passes. The index advances even when the item is dropped.
     */
    public synchronized static NewsItem getNextNews() {
        NewsItem news = null;

        if (newsList.size() <= 0) {
            // do nothing
        }
        else {
            int curr = newsIndex;

            newsIndex++;
            if (newsIndex >= newsList.size())
                newsIndex = 0;

            if (newsIndex == curr)
                news = null;
            else {
                news = newsList.get(newsIndex);

                Random random = new Random();
                if (random.nextInt(100) > news.showRate) {
                    news = null;
                }
            }
        }

        return news;
    }

    /**
     * Same rotation and showRate draw as getNextNews, applied to the feed list.
     */
    public synchronized static NewsItem getNextFeeds() {
        NewsItem news = null;

        if (feedList.size() <= 0) {
            // do nothing
        }
        else {
            int curr = feedIndex;

            feedIndex++;
            if (feedIndex >= feedList.size())
                feedIndex = 0;

            if (feedIndex == curr)
                news = null;
            else {
                news = feedList.get(feedIndex);

                Random random = new Random();
                if (random.nextInt(100) > news.showRate) {
                    news = null;
                }
            }
        }

        return news;
    }

    /**
     * Same rotation as getNextNews; alwaysShow skips the showRate draw, so any item reached by the
     * rotation is returned.
     */
    public synchronized static NewsItem getNextPopups(boolean alwaysShow) {
        NewsItem news = null;

        if (popupList.size() <= 0) {
            // do nothing
        }
        else {
            int curr = popupIndex;

            popupIndex++;
            if (popupIndex >= popupList.size())
                popupIndex = 0;

            if (popupIndex == curr)
                news = null;
            else {
                news = popupList.get(popupIndex);

                if (!alwaysShow) {
                    Random random = new Random();
                    if (random.nextInt(100) > news.showRate) {
                        news = null;
                    }
                }
            }
        }

        return news;
    }

    /**
     * Layout is an int version, an int count, then each item's own write. NewsItem.read must
     * consume exactly what write produces, or loadFromFile misreads the items that follow. The
     * file is overwritten each time.
     */
    public static boolean saveToFile(List<NewsItem> list, String fileName) {
        Log.d(tag, "## saveToFile...");

        boolean success = true;

        try (FileOutputStream fileOutputStream = new FileOutputStream(saveFolder + "/" + fileName)) {

            DataOutputStream writer = new DataOutputStream(fileOutputStream);

            writer.writeInt(FILE_VERSION);
            writer.writeInt(list.size());

            for (int i = 0; i < list.size(); i++) {
                list.get(i).write(writer);
            }

            writer.flush();
            writer.close();
        }
        catch (Exception e) {
            e.printStackTrace();

            success = false;
        }

        return success;
    }

    /**
     * Appends to the given list. Returns false when the file is absent or any read fails; a
     * truncated file keeps the items read before the failure. The count is trusted as written.
     */
    public static boolean loadFromFile(String fileName, List<NewsItem> list) {
        Log.d(tag, "## loadFromFile...");

        boolean success = false;

        try {
            String fileLocation = saveFolder + "/" + fileName;

            File fObj = new File(fileLocation);

            if (fObj.exists()) {
                try (FileInputStream fileInputStream = new FileInputStream(fileLocation)) {

                    DataInputStream reader = new DataInputStream(fileInputStream);

                    // file version, not checked
                    reader.readInt();

                    int itemCount = reader.readInt();

                    for (int i = 0; i < itemCount; i++) {
                        NewsItem item = new NewsItem();
                        item.read(reader);

                        list.add(item);
                    }

                    reader.close();

                    success = true;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }


}
