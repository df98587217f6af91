package org.calbeto.svprogresshud;

/**
 * Drawable resource IDs; the values must match the packaged resource table.
 */
public final class R$drawable {
    public static final int ic_launcher = 2130837561;
    public static final int svprogresshud_bg = 2130837640;
}
