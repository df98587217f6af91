package org.calbeto.svprogresshud;

/**
 * Layout resource ID for the progress HUD; the value must match the packaged resources.
 */
public final class R$layout {
    public static final int svprogresshud = 2130903082;
}
