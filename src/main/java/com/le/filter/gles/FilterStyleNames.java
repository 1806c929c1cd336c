/*
 * Maps each FilterStyle to the native filter name that pipelines accept as a pass or blend key.
 */
package com.le.filter.gles;

public final class FilterStyleNames {
    public static final String getFilterName(FilterStyle style)
    {
        String filterName = null;
        // All four constants have a case; a null style throws NullPointerException at this switch.
        switch (style) {
                case DEFAULT:
                    filterName = "DefaultFilter";
                    break;
                case ROMANTIC:
                    filterName = "RomanticFilter";
                    break;
                case PEACE:
                    filterName = "PeaceFilter";
                    break;
                case WARM:
                    filterName = "WarmFilter";
                    break;
           }
       
       return filterName;
    }
}
