package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Stands in for the recyclerview-animators library's FadeInAnimator, which is served only for
 * androidx: items are added and removed with the support library's default fades.
 */
public class FadeInAnimator extends DefaultItemAnimator {
}
