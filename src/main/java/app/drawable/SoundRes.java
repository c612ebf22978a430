/*
 * Holds int identifiers for sound resources as compile-time constants, inlined into callers.
 */
package app.drawable;

/** Sound resource */
public final class SoundRes {
    private SoundRes() {}

    public static final int beep = 2131689472;
    public static final int weixin_beep = 2131689475;
}
