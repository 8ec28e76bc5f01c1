/*
 * Decides whether the makeup, cosplay and effect features are locked until the user shares them,
 * using counters and timestamps kept through PrefSave plus tuning values from a seven-part
 * dash-separated config. init restores the config or a default one, and records the install and
 * reset times on first run. isFeaLock combines a feature's share count, its lock flag and the days
 * since install; isFeaLockRate adds a random roll on top. setShareConfig also clears all share
 * counts and restarts the reset clock once the configured number of days has passed.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess;

import java.util.Random;

public class AppShare {
    public static String TAG = "AppShare";
    public static AppShare instance = null;
    private static String configKey = "AppShare_Config";
    private static String installTimeKey = "AppShare_InstallTime";
    private static String resetTimeKey = "AppShare_ResetTime";

    /**
     * These type values index sharedKeys and sharedCounts, so the three arrays must stay in the
     * same order.
     */
    public static int TYPE_MAKEUP = 0;
    public static int TYPE_COSPLAY = 1;
    public static int TYPE_EFFECT = 2;

    public static String[] sharedKeys = {"Shared_Makeup", "Shared_Cosplay", "Shared_Effect"};
    /**
     * Per-feature lock flags from the config, not share counts; 0 means that feature is never
     * locked, and the array length bounds every type check.
     */
    public static int[] sharedCounts = {0, 0, 0};

    /**
     * Days after install before a lockable feature becomes locked.
     */
    public static int lockDays = 10;
    public static boolean show5Star = true;
    /**
     * Percent used by isFeaLockRate, compared against a roll from 0 to 99.
     */
    public static int rateChance = 50;

    public static AppShare getInstance() {
        if (instance == null) {
            instance = new AppShare();
        }
        return instance;
    }

    public static void init() {
        Log.d(TAG, "# AppShare::init ...");
        try {
            String config = PrefSave.getStr(configKey);
            if(config == null)
                config = "0-60-1-100-1-1-1";

            Log.d(TAG, "# Load last app share config: " + config);

            setShareConfig(config);

            // Zero means first run; the install time is written once and never changed afterwards.
            long curTime = PrefSave.getLong(installTimeKey, 0);
            if (curTime == 0) {
                curTime = System.currentTimeMillis();
                PrefSave.setLong(installTimeKey, curTime);
            }

            // The reset time starts at the install time.
            if (PrefSave.getLong(resetTimeKey, 0) == 0) {
                // curTime always holds the stored or just-written install time here, so the first
                // reset time equals the install time.
                long resetTime = curTime;
                if(resetTime <= 0){
                    resetTime = System.currentTimeMillis();
                }
                PrefSave.setLong(resetTimeKey, resetTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getInstallDays() {
        int days = 0;
        try {
            long curTime = PrefSave.getLong(installTimeKey, 0);
            if (curTime > 0) {
                long newTime = System.currentTimeMillis();
                // Integer division truncates to whole days, so 36 hours after install gives 1.
                days = (int) ((newTime - curTime) / (1000 * 3600 * 24));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return days;
    }

    public static int getResetDays() {
        int days = 0;
        try {
            long curTime = PrefSave.getLong(resetTimeKey, 0);
            if (curTime > 0) {
                long newTime = System.currentTimeMillis();
                days = (int) ((newTime - curTime) / (1000 * 3600 * 24));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * Clears the stored share counts for all three keys, so every feature can lock again.
     */
    public static void resetShared() {
        for (int i = 0; i < sharedCounts.length; i++) {
            PrefSave.setInt(sharedKeys[i], 0);
        }
    }

    public static boolean isShow5Star() {
        return show5Star;
    }

    public static boolean isFeaLockRate(int index) {
        boolean locked = false;

        // The roll gives 0 to 99, and the bound is inclusive, so rateChance 50 passes for 51 of
        // the 100 values and any rateChance of 99 or more always passes.
        int rd = new Random().nextInt(100);
        locked = rd <= rateChance && isFeaLock(index);

        return locked;
    }

    public static boolean isFeaLock(int type) {
        boolean locked = false;
        try {
            if (type >= 0 && type < sharedCounts.length) {
                // A feature the user has shared at least once is always unlocked, whatever the
                // config says.
                if (getShared(type) > 0)
                    return false;

                if(sharedCounts[type] == 0){
                    return locked;
                }

                long curTime = PrefSave.getLong(installTimeKey, 0);
                long newTime = System.currentTimeMillis();
                // Days since install by the same truncation as getInstallDays; with lockDays 0 a
                // lockable, unshared feature is locked at once.
                long days = (newTime - curTime) / (1000 * 3600 * 24);
                if(days >= lockDays)
                    locked = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The feature stays locked when its state can't be read.
            locked = true;
        }
        return locked;
    }

    public static void setShared(int type) {
        if (type >= 0 && type < sharedCounts.length) {
            // Records one share for this type; out-of-range types are ignored.
            PrefSave.getUpdateInt(sharedKeys[type]);
        }
    }

    public static int getShared(int type) {
        if (type >= 0 && type < sharedCounts.length) {
            return PrefSave.getInt(sharedKeys[type], 0);
        }
        return 0;
    }

    // lockDays-resetDays-show5Star-rateChance-makeupLock-cosplayLock-effectLock
    public static void setShareConfig(String config) {
        Log.d(TAG, "# setShareConfig cfg = " + config);
        try {
            String[] cfgs = config.split("-");
            // Configs with fewer than seven parts change nothing and are not saved.
            if (cfgs != null && cfgs.length >= 7) {
                String strShow = "Share cfg: ";
                for (int i = 0; i < cfgs.length; i++) {
                    strShow += String.format("m%d = %s, ", i, cfgs[i]);
                }
                Log.d(TAG, strShow);

                lockDays = AppUtil.parseInt(cfgs[0]);
                int days = AppUtil.parseInt(cfgs[1]);
                int tempDays = getResetDays();
                // With a reset period of 60, getResetDays returning 61 clears all shares and
                // restarts the count from now; on first run the reset time is not yet stored, so
                // this gives 0 and nothing resets.
                if (tempDays > days) {
                    resetShared();

                    long newTime = System.currentTimeMillis();
                    PrefSave.setLong(resetTimeKey, newTime);
                }
                int show = AppUtil.parseInt(cfgs[2]);
                // Any value but 1 turns the rating prompt off.
                show5Star = show == 1;
                rateChance = AppUtil.parseInt(cfgs[3]);

                sharedCounts[0] = AppUtil.parseInt(cfgs[4]);
                sharedCounts[1] = AppUtil.parseInt(cfgs[5]);
                sharedCounts[2] = AppUtil.parseInt(cfgs[6]);

                // Saved only after every part parsed, so init restores the last fully applied
                // config.
                PrefSave.setStr(configKey, config);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
