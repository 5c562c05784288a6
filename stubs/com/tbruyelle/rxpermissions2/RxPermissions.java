// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions (RxPermissions 0.9, not served): asks the
// system for runtime permissions through a headless fragment and answers with one Boolean that is
// true only when every requested permission is granted (read back with checkSelfPermission).
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

	private static final String TAG = "RxPermissions";
	private static int nextRequestCode = 42;

	private final Activity activity;

	public RxPermissions(Activity activity) {
		this.activity = activity;
	}

	/** Emits true when all the given permissions are (or become) granted, else false. */
	public Observable<Boolean> request(final String... permissions) {
		final List<String> missing = new ArrayList<String>();
		for (String p : permissions) {
			if (!isGranted(p)) {
				missing.add(p);
			}
		}
		if (missing.isEmpty()) {
			return Observable.just(true);
		}
		if (Build.VERSION.SDK_INT < 23 || activity.isFinishing()) {
			return Observable.just(false);
		}
		PermissionsFragment fragment = getFragment();
		final PublishSubject<Boolean> subject = PublishSubject.create();
		int requestCode = nextRequestCode++;
		fragment.pending.put(requestCode, new Runnable() {
			@Override
			public void run() {
				boolean all = true;
				for (String p : permissions) {
					all &= isGranted(p);
				}
				subject.onNext(all);
				subject.onComplete();
			}
		});
		// This asks the system at call time, not on subscription as RxPermissions does;
		// subscribing after the answer misses it.
		fragment.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
		return subject;
	}

	public boolean isGranted(String permission) {
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	private PermissionsFragment getFragment() {
		FragmentManager fm = activity.getFragmentManager();
		PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new PermissionsFragment();
			fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
			fm.executePendingTransactions();
		}
		return fragment;
	}

	/** Headless fragment that receives the system's permission answer. */
	public static class PermissionsFragment extends Fragment {
		final android.util.SparseArray<Runnable> pending = new android.util.SparseArray<Runnable>();

		public PermissionsFragment() {
			setRetainInstance(true);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			Runnable r = pending.get(requestCode);
			pending.remove(requestCode);
			if (r != null) {
				r.run();
			}
		}
	}
}
