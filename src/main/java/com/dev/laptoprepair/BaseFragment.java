/*
 * Gives fragments shared helpers that swap fragments in a container through the host activity's
 * support FragmentManager. The helpers differ in whether the change is pushed on the back stack
 * and whether the current fragment is removed. Every helper calls getActivity(), so each must run
 * while the fragment is attached.
 */
package com.dev.laptoprepair;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;

public class BaseFragment extends Fragment {
    private int height;
    private int width;

    public void replaceFragmentWithoutBack(int containerId, Fragment fragment, String tag) {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(containerId, fragment, tag)
                .commit();
    }


    public void replaceFragmentWithBack(int containerId, Fragment fragment, String tag, String backStackName) {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(containerId, fragment, tag)
                .addToBackStack(backStackName)
                .commit();
    }

    public void replaceFragment(int containerId, Fragment fragment) {

        FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();

        if (mFragmentManager != null) {
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            Fragment fragmentById = mFragmentManager.findFragmentById(containerId);
            // If the container already holds a fragment of the same class, the replacement is not
            // pushed on the back stack. Opening the same screen twice therefore does not need two
            // back presses to leave it.
            if (fragmentById != null && fragmentById.getClass().equals(fragment.getClass())) {
                mFragmentTransaction.replace(containerId, fragment).commit();
            } else {
                mFragmentTransaction.replace(containerId, fragment).addToBackStack(null).commit();
            }
        }
    }

    public void addFragmentWithoutRemove(int layoutId, Fragment fragment, String tag) {
        // The back-stack entry is named after the incoming fragment's current tag, not after the
        // tag argument passed to add.
        String name = fragment.getTag();
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(layoutId, fragment, tag)
                .addToBackStack(name)
                .commit();
    }

    public void addFragmentWithRemove(int layoutId, Fragment fragment, String tag) {
        String name = fragment.getTag();
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .add(layoutId, fragment, tag)
                .addToBackStack(name)
                .commit();
    }

    private int[] getDeviceHeightWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;
        // Returns {height, width} in pixels, in that order, and also keeps both values in the
        // fields.
        return new int[]{height, width};
    }


    public void showFragment(Fragment frag, String name) {

        FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.replace(R.id.containerdashboard, frag, name);
        // commitAllowingStateLoss lets this commit after the activity has saved its state instead
        // of throwing, but the change may be lost if the activity is restored. The target is
        // always containerdashboard, and nothing is added to the back stack.
        mFragmentTransaction.commitAllowingStateLoss();

    }

}
