package com.bridara.graphlibrary.graphlib;

public final class R {
    public static final class attr {
        /**  the title or X-axis label, usually indicating the units displayed on the graph. 
         */
        public static final int graphTitle = 0x7f010003;
        /**  Desired color for the label text. 
         */
        public static final int labelColor = 0x7f010019;
        /**  Show labels on pie chart values. 
         */
        public static final int showLabels = 0x7f010018;
        /**  Should title be shown when drawing the chart. 
         */
        public static final int showTitle = 0x7f01001a;
        /**  Title of the chart, appears at top center. 
         */
        public static final int title = 0x7f01001c;
        /**  Color for the title text to be displayed. 
         */
        public static final int titleColor = 0x7f01001b;
    }
    public static final class color {
        public static final int blue = 0x7f080004;
        public static final int caldroid_black = 0x7f080006;
        public static final int caldroid_darker_gray = 0x7f080007;
        public static final int caldroid_gray = 0x7f080008;
        public static final int caldroid_holo_blue_dark = 0x7f080009;
        public static final int caldroid_holo_blue_light = 0x7f08000a;
        public static final int caldroid_lighter_gray = 0x7f08000b;
        public static final int caldroid_sky_blue = 0x7f08000c;
        public static final int caldroid_transparent = 0x7f08000d;
        public static final int caldroid_white = 0x7f08000e;
        public static final int green = 0x7f08001d;
        public static final int white = 0x7f080033;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f02007b;
    }
    public static final class layout {
        public static final int text = 0x7f03002e;
    }
    public static final class string {
        public static final int app_name = 0x7f0c0007;
    }
    public static final class styleable {
        public static final int[] BarGraph = { 0x7f010003 };
        public static final int BarGraph_graphTitle = 0;
        /**  Attributes that can be used with a PieChart. 
         */
        public static final int[] PieChart = { 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c };
        /**  Color for label text.
         */
        public static final int PieChart_labelColor = 1;
        /**  Whether to show labels for each value.
         */
        public static final int PieChart_showLabels = 0;
        /**  Whether to show title or not.
         */
        public static final int PieChart_showTitle = 2;
        /**  Color for Title text.
         */
        public static final int PieChart_titleColor = 3;
        /**  Text to use as title, if used.
         */
        public static final int PieChart_title = 4;
    };
}
