package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Stand-in for recyclerview-animators' FadeInRightAnimator, which is served only for androidx: the support library's
 * DefaultItemAnimator (rows fade in and out).
 */
public class FadeInRightAnimator extends DefaultItemAnimator {
}
