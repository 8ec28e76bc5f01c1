/*
 * Plain mutable holder for one set of filter, beauty and makeup choices, kept in public fields
 * that default to 0 or the text "none". Fields come in groups of a texture name (Tex), an id (Tid)
 * and a strength (Val) per makeup part. reset restores part of these defaults in place so the same
 * object can be reused.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

public class FilterSettings {
    public int id = 0;
    public String name = "none";
    public String type = "none";
    public int beautyLevel = 0;
    public String filterName = "none";
    public int filterVal = 0;
    public int lipColorId = 0;
    public int lipColorVal = 0;
    public int teethWhiten = 0;
    public int intField10 = 0;
    public int intField11 = 0;
    public int intField12 = 0;
    public String blusherTex = "none";
    public int blusherTid = 0;
    public int blusherVal = 0;
    public String eyebrowTex = "none";
    public int eyebrowTid = 0;
    public int eyebrowVal = 0;
    public int eyebrowCid = 0;
    public int eyebrowClean = 0;
    public String eyelineTex = "none";
    public int eyelineTid = 0;
    public int eyelineVal = 0;
    public String eyelidTex = "none";
    public int eyelidTid = 0;
    public int eyelidVal = 0;
    /**
     * The eyelash and eyeshadow fields are not touched by reset at all, so their texture names and
     * strengths carry over as well as their ids.
     */
    public String eyelashTex = "none";
    public int eyelashTid = 0;
    public int eyelashVal = 0;
    public String eyeshadowTex = "none";
    public int eyeshadowTid = 0;
    public int eyeshadowVal = 0;
    public String eyeballTex = "none";
    public int eyeballTid = 0;
    public int eyeballVal = 0;
    public String cosEyesTex = "none";
    public int cosEyesTid = 0;
    public int cosEyesVal = 0;
    public String cosLipsTex = "none";
    public int cosLipsTid = 0;
    public int cosLipsVal = 0;
    public String cosDrawTex = "none";
    public int cosDrawTid = 0;
    public int cosDrawVal = 0;
    public String cosHalloTex = "none";
    public int cosHalloTid = 0;
    public int cosHalloVal = 0;
    /**
     * hairTid is left as is by reset, while hairTex and hairColor are cleared.
     */
    public String hairTex = "none";
    public int hairTid = 0;
    public int hairColor = 0;
    public String stringField51 = "none";
    public int intField52 = 0;

    /**
     * Not every field is reset: blusherTid, eyebrowTid, eyebrowCid, eyelineTid, eyelidTid and
     * others keep their values. beautyLevel resets to -1, unlike its initial 0.
     */
    public void reset() {
        id = 0;
        name = "none";
        type = "none";
        beautyLevel = -1;
        filterName = "none";
        filterVal = 0;
        lipColorId = 0;
        lipColorVal = 0;
        teethWhiten = 0;

        eyelineTex = "none";
        eyelineVal = 0;
        eyelidTex = "none";
        eyelidVal = 0;
        eyebrowTex = "none";
        eyebrowVal = 0;
        eyebrowClean = 0;
        eyeballTex = "none";
        eyeballVal = 0;

        intField10 = 0;
        intField11 = 0;
        intField12 = 0;
        blusherTex = "none";
        blusherVal = 0;

        // stringField51 is cleared here but intField52 keeps its value.
        stringField51 = "none";
        hairTex = "none";
        hairColor = 0;

        cosEyesTex = "none";
        cosEyesVal = 0;
        cosLipsTex = "none";
        cosLipsVal = 0;
        cosDrawTex = "none";
        cosDrawVal = 0;
        cosHalloTex = "none";
        cosHalloVal = 0;

    }
}
