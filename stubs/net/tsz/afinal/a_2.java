// Stand-in for the obfuscated afinal FinalBitmap class (net.tsz.afinal.a, named a_2 by its
// callers; not served): FinalBitmap under its short names, each returning this class.
package net.tsz.afinal;

import android.content.Context;

public class a_2 extends FinalBitmap {

	protected a_2(Context context) {
		super(context);
	}

	/**
	 * Each call builds a new instance; afinal's FinalBitmap.create returns one shared instance.
	 */
	public static a_2 a(Context context) {
		return new a_2(context);
	}

	@Override
	public a_2 a(int loadingResId) {
		configLoadingImage(loadingResId);
		return this;
	}

	@Override
	public a_2 b(int loadfailResId) {
		configLoadfailImage(loadfailResId);
		return this;
	}

	@Override
	public a_2 c(int maxWidth) {
		configBitmapMaxWidth(maxWidth);
		return this;
	}

	@Override
	public a_2 d(int maxHeight) {
		configBitmapMaxHeight(maxHeight);
		return this;
	}
}
