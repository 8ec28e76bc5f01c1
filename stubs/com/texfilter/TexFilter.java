// Stand-in for the GL texture renderer's filter base class (com.texfilter): draws the texture unchanged.
package com.texfilter;

public class TexFilter {
}
