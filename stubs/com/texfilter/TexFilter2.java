// Stand-in for the GL renderer's skin-smoothing filter (com.texfilter): no smoothing.
package com.texfilter;

public class TexFilter2 extends TexFilter {
    public TexFilter2(int level) {
    }
}
