package org.calbeto.svprogresshud;

/**
 * The progress HUD library's resource table.
 */
public final class R {
    /**
     * Drawable resource IDs; the values must match the packaged resource table.
     */
    public static final class drawable {
        public static final int ic_launcher = 2130837561;
        public static final int svprogresshud_bg = 2130837640;
    }

    /**
     * View IDs inside the progress HUD layout; the values must match the packaged resources.
     */
    public static final class id {
        public static final int progressBar1 = 2131427353;
        public static final int waitloadingtextview = 2131427354;
    }

    /**
     * Layout resource ID for the progress HUD; the value must match the packaged resources.
     */
    public static final class layout {
        public static final int svprogresshud = 2130903082;
    }

    /**
     * String resource ID; the value must match the packaged resource table.
     */
    public static final class string {
        public static final int app_name = 2131034112;
    }

    /**
     * Style resource ID; the value must match the packaged resource table.
     */
    public static final class style {
        public static final int AppTheme = 2131099648;
    }
}
