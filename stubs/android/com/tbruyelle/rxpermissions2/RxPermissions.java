// Stand-in for RxPermissions (stubs/, see README): it asks the platform, through a fragment without
// a view, for the permissions not yet granted and emits each permission's answer.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    static final String TAG = "RxPermissions";
    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public Observable<Permission> requestEach(String... permissions) {
        return Observable.defer(() -> {
            FragmentActivity host = activity != null ? activity : fragment.requireActivity();
            List<Permission> granted = new ArrayList<>();
            List<String> asked = new ArrayList<>();
            for (String name : permissions) {
                if (ContextCompat.checkSelfPermission(host, name) == PackageManager.PERMISSION_GRANTED) granted.add(new Permission(name, true, false));
                else asked.add(name);
            }
            if (asked.isEmpty()) return Observable.fromIterable(granted);
            FragmentManager manager = activity != null ? activity.getSupportFragmentManager() : fragment.getChildFragmentManager();
            Asker asker = (Asker) manager.findFragmentByTag(TAG);
            if (asker == null) {
                asker = new Asker();
                manager.beginTransaction().add(asker, TAG).commitNow();
            }
            // Granted permissions come first here, then the asked ones; RxPermissions itself emits
            // answers in the order requested.
            return Observable.fromIterable(granted).concatWith(asker.ask(asked.toArray(new String[0])));
        });
    }

    /** The fragment through which the platform's answer comes back. */
    public static class Asker extends Fragment {
        private PublishSubject<Permission> answers;

        Observable<Permission> ask(String[] permissions) {
            answers = PublishSubject.create();
            requestPermissions(permissions, 42);
            return answers;
        }

        /**
         * This stub ignores requestCode and keeps one subject per fragment, which each ask
         * replaces; RxPermissions checks the code and keeps one subject per permission.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                answers.onNext(new Permission(permissions[i], granted, !granted && shouldShowRequestPermissionRationale(permissions[i])));
            }
            answers.onComplete();
        }
    }
}
