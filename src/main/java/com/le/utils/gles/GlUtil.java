package com.le.utils.gles;

/** GlUtils under the name the encoder calls it by. */
public class GlUtil extends GlUtils {
}
