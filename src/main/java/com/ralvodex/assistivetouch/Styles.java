package com.ralvodex.assistivetouch;

/** The custom views' attribute arrays. */
public class Styles {
    public static class Styleable {
        /** Index 0 the stroke width, 1 the colour, 2 the shadow offset. */
        public static final int[] RotateLoading = R.styleable.RotateLoading;
    }
}
