package org.calbeto.svprogresshud;

/**
 * String resource ID; the value must match the packaged resource table.
 */
public final class R$string {
    public static final int app_name = 2131034112;
}
