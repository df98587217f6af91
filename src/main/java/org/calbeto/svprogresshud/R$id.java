package org.calbeto.svprogresshud;

/**
 * View IDs inside the progress HUD layout; the values must match the packaged resources.
 */
public final class R$id {
    public static final int progressBar1 = 2131427353;
    public static final int waitloadingtextview = 2131427354;
}
