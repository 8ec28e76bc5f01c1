// Stand-in for the native face and image engine (libYouFace): photo slots and a fixed face template, no image processing.
package com.yubitu.android.YouFace;

public class NativeFunc {
    // slots: 0 original, 1 editor start, 2 working result, 3 base of the sub-step
    private static int[][] slots = new int[4][0];
    private static int width, height;

    // 68-point face template (jaw, brows, nose, eyes, mouth) as x,y pairs on a 0..100 grid
    private static final int[] FACE = {
        8,34, 8,46, 10,58, 12,69, 17,80, 24,90, 33,98, 42,104, 53,106, 64,104, 74,97, 82,89, 89,79, 94,68, 96,56, 97,44, 97,32,
        16,25, 22,20, 29,19, 37,20, 44,23, 59,23, 66,20, 74,18, 81,19, 87,24,
        52,32, 52,40, 52,47, 52,55, 43,60, 48,62, 52,63, 57,62, 61,60,
        25,33, 30,30, 36,30, 40,34, 35,35, 30,35, 63,33, 68,30, 74,29, 78,32, 74,34, 68,34,
        35,75, 41,72, 48,71, 52,72, 57,71, 64,72, 70,74, 64,81, 58,84, 53,84, 48,84, 41,81,
        38,75, 48,75, 52,75, 57,74, 67,74, 57,78, 52,78, 48,78 };

    public static void init(int w, int h) {
        width = w;
        height = h;
        for (int i = 0; i < slots.length; i++) slots[i] = new int[w * h];
    }

    public static void setRowPixels(int slot, int row, int[] argb) {
        System.arraycopy(argb, 0, slots[slot], row * width, width);
    }

    public static void getRowPixels(int slot, int row, int[] argb) {
        System.arraycopy(slots[slot], row * width, argb, 0, width);
    }

    private static void copy(int from, int to) {
        System.arraycopy(slots[from], 0, slots[to], 0, slots[from].length);
    }

    /** Returns 0 when slot 0 is one flat colour; otherwise writes the template, centred and scaled to the photo, and its rect l,t,r,b at 136..139. */
    public static int facialDetect(float[] points, int len) {
        int[] p = slots[0];
        boolean flat = true;
        for (int i = 1; i < p.length && flat; i++) flat = p[i] == p[0];
        if (flat) return 0;
        float s = Math.min(width, height) / 160f;
        float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
        for (int i = 0; i < FACE.length && i < len; i += 2) {
            float x = width / 2f + (FACE[i] - 52) * s, y = height / 2f + (FACE[i + 1] - 62) * s;
            points[i] = x;
            points[i + 1] = y;
            l = Math.min(l, x); t = Math.min(t, y); r = Math.max(r, x); b = Math.max(b, y);
        }
        float[] rect = {l, t, r, b};
        for (int i = 0; i < 4 && 136 + i < len; i++) points[136 + i] = rect[i];
        return 1;
    }

    public static void onStartEditor(int mode) {
        copy(1, 2);
        copy(1, 3);
    }

    public static void onEndEditor(int save) {
        copy(save != 0 ? 2 : 1, save != 0 ? 1 : 2);
        copy(1, 3);
    }

    public static void onEndSubMode(int commit) {
        copy(commit != 0 ? 2 : 3, commit != 0 ? 3 : 2);
    }

    // The processing calls below change no pixels: each result slot gets a copy of its input.
    /** Retouches the sub-step base in slot 3 into slot 2. */
    public static void procSkinRetouch(int opt, int val) {
        copy(3, 2);
    }

    /** Warps slot 2 in place. */
    public static void procImageSlim(int x1, int y1, int x2, int y2, int type) {
    }

    /** Heals slot 2 in place. */
    public static void procImageHeal(int x1, int y1, int x2, int y2, int size, int flag, byte[] mask) {
    }

    /** Whitens the sub-step base in slot 3 into slot 2. */
    public static void procTeethWhiten(int[] ltrb, byte[] alphaMask, int intensity) {
        copy(3, 2);
    }

    /** Blends (type 1) or filters (type 5) the sub-step base in slot 3 into slot 2. */
    public static void procImageFilter(int type, int index, int strength) {
        copy(3, 2);
    }

    /** Tone curves on the editor-start photo (slot 1); result in slot 3. */
    public static void procCurveFilter(float[] xy, int ncurves, int floatsPerCurve, int opacity) {
        copy(1, 3);
    }

    public static void procHealColor(int[] argb, int w, int h, int left, int top, int rw, int rh) {
    }

    public static void imageSlimFilter(int[] argb, int w, int h, int[] rect) {
    }

    public static void setCacheFolder(String path) {
    }

    public static void exit() {
    }
}
