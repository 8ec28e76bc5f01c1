package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

/**
 * Plain holder of filter values. Strings default to "none" and ints to 0.
 */
public class FilterSettings {
    public int intField1 = 0;
    public String stringField2 = "none";
    public String stringField3 = "none";
    public int intField4 = 0;
    public String stringField5 = "none";
    public int intField6 = 0;
    public int intField7 = 0;
    public int intField8 = 0;
    public int intField9 = 0;
    public int intField10 = 0;
    public int intField11 = 0;
    public int intField12 = 0;
    public String stringField13 = "none";
    public int intField14 = 0;
    public int intField15 = 0;
    public String stringField16 = "none";
    public int intField17 = 0;
    public int intField18 = 0;
    public int intField19 = 0;
    public int intField20 = 0;
    public String stringField21 = "none";
    public int intField22 = 0;
    public int intField23 = 0;
    public String stringField24 = "none";
    public int intField25 = 0;
    public int intField26 = 0;
    public String stringField27 = "none";
    public int intField28 = 0;
    public int intField29 = 0;
    public String stringField30 = "none";
    public int intField31 = 0;
    public int intField32 = 0;
    public String stringField33 = "none";
    public int intField34 = 0;
    public int intField35 = 0;
    public String stringField36 = "none";
    public int intField37 = 0;
    public int intField38 = 0;
    public String stringField39 = "none";
    public int intField40 = 0;
    public int intField41 = 0;
    public String stringField42 = "none";
    public int intField43 = 0;
    public int intField44 = 0;
    public String stringField45 = "none";
    public int intField46 = 0;
    public int intField47 = 0;
    public String stringField48 = "none";
    public int intField49 = 0;
    public int intField50 = 0;
    public String stringField51 = "none";
    public int intField52 = 0;

    /**
     * Not every field is reset: intField14, 17, 19, 22, 25 and others keep their values. intField4
     * resets to -1, unlike its initial 0.
     */
    public void reset() {
        intField1 = 0;
        stringField2 = "none";
        stringField3 = "none";
        intField4 = -1;
        stringField5 = "none";
        intField6 = 0;
        intField7 = 0;
        intField8 = 0;
        intField9 = 0;

        stringField21 = "none";
        intField23 = 0;
        stringField24 = "none";
        intField26 = 0;
        stringField16 = "none";
        intField18 = 0;
        intField20 = 0;
        stringField33 = "none";
        intField35 = 0;

        intField10 = 0;
        intField11 = 0;
        intField12 = 0;
        stringField13 = "none";
        intField15 = 0;

        stringField51 = "none";
        stringField48 = "none";
        intField50 = 0;

        stringField36 = "none";
        intField38 = 0;
        stringField39 = "none";
        intField41 = 0;
        stringField42 = "none";
        intField44 = 0;
        stringField45 = "none";
        intField47 = 0;

    }
}
