/*
 * Listener for the fade-out animation when ads switch; each of its three callbacks has an empty
 * body.
 */
package jp.ne.lorvabex.android.tgad;

import android.view.animation.Animation;

/**
 * 広告切り替え時のフェードアウトのリスナー
 */
class TGAdAnimationListener implements Animation.AnimationListener {
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
