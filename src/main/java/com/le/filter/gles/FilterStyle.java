/*
 * Colour styles that FilterStyleNames maps to native filter names.
 */
package com.le.filter.gles;

public enum FilterStyle
{
    DEFAULT, PEACE, ROMANTIC, WARM;
}
