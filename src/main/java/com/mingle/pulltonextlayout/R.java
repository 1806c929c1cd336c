package com.mingle.pulltonextlayout;

public final class R {
    public static final class attr {
        /** <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
<p>Must be a color value, in the form of "<code>#<i>argb</i></code>",
<p>Must be a color value, in the form of "<code>#<i>rrggbb</i></code>",
<p>Must be a color value, in the form of "<code>#<i>aarrggbb</i></code>".
         */
        public static final int underLayoutColor=0x7f0100e3;
    }
    public static final class color {
        public static final int bg=0x7f0c000d;
        public static final int gray=0x7f0c0046;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090010;
        public static final int activity_vertical_margin=0x7f09004f;
    }
    public static final class id {
        public static final int contentFL1=0x7f0d0004;
        public static final int contentFL2=0x7f0d0005;
        public static final int contentFL3=0x7f0d0006;
        public static final int promptTV=0x7f0d0455;
    }
    public static final class layout {
        public static final int pull_to_next_prompt_view=0x7f040147;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class string {
        public static final int ptn_no_more_data=0x7f0801f2;
        public static final int ptn_pull_down_to_previous=0x7f0801f3;
        public static final int ptn_pull_up_to_next=0x7f0801f4;
        public static final int ptn_refresh_new_data=0x7f0801f5;
        public static final int ptn_release_to_next=0x7f0801f6;
        public static final int ptn_release_to_previous=0x7f0801f7;
        public static final int ptn_the_first=0x7f0801f8;
    }
    public static final class style {
        public static final int CommonTextAppearance_Small_Gray=0x7f0a00dc;
    }
    public static final class styleable {
        /** Attributes that can be used with a PullToNextLayout.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #PullToNextLayout_underLayoutColor com.ydh6.sports:underLayoutColor}</code></td><td></td></tr>
           </table>
           @see #PullToNextLayout_underLayoutColor
         */
        public static final int[] PullToNextLayout={
            0x7f0100e3
        };
        /**
          <p>This symbol is the offset where the {@link com.ydh6.sports.R.attr#underLayoutColor}
          attribute's value can be found in the {@link #PullToNextLayout} array.


          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
<p>Must be a color value, in the form of "<code>#<i>argb</i></code>",
<p>Must be a color value, in the form of "<code>#<i>rrggbb</i></code>",
<p>Must be a color value, in the form of "<code>#<i>aarrggbb</i></code>".
          @see #PullToNextLayout
        */
        public static final int PullToNextLayout_underLayoutColor = 0;
    };
}
