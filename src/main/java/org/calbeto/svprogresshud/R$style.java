package org.calbeto.svprogresshud;

/**
 * Style resource ID; the value must match the packaged resource table.
 */
public final class R$style {
    public static final int AppTheme = 2131099648;
}
