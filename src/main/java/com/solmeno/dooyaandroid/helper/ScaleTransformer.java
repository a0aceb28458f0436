/*
 * Fades ViewPager pages by their distance from the centre: alpha is 1 at position 0 and falls
 * linearly to 0.2 at ±1, then stays at 0.2 beyond that.
 */
package com.solmeno.dooyaandroid.helper;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleTransformer implements ViewPager.PageTransformer {

	private float MINALPHA=0.2f;

	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			page.setAlpha(MINALPHA);
		} else {
			if (position < 0) {
				// Example: position -0.5 gives 0.2 + 0.5 × 0.8 = 0.6.
				float factor = MINALPHA + (1 + position) * (1 - MINALPHA);
				page.setAlpha(factor);
			} else {
				float factor = MINALPHA + (1 - position) * (1 - MINALPHA);
				page.setAlpha(factor);
			}
		}
	}

}
