package com.pelvivio.passport.utils;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvivio.passport.fragments.AbsPassportFragment;

import java.util.List;

/**
 * Utils Class
 * Houses fragment navigation between screens.
 */
public class FragmentTransitionsUtils {
    private static final String LOGTAG = "FragmentTransitionsUtils";

    /**
     * Top level function for popping fragments from the fragment manager's back stack.
     */
    public static void pop(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The pop runs synchronously, so the previous fragment is shown again before this returns;
        // nothing happens when the back stack is empty.
        fragmentManager.popBackStackImmediate();
    }

    /**
     * Top level transition function
     */
    public static void pushFragment(
            FragmentActivity activity,
            int containerViewId,
            AbsPassportFragment fragment) {

        // A null activity or fragment is silently ignored.
        if (activity == null || fragment == null) {
            return;
        }

        // Counts the fragments currently attached, not back stack entries. With zero, the first
        // screen is added without a back stack entry, so pressing back leaves the activity instead
        // of showing an empty container.
        int backStackLevel = sizeInBackStack(activity);

        // Only make it in the back stack if the current fragment isn't top level
        pushFragment(activity, containerViewId,  fragment, fragment.getFragmentTag(), backStackLevel >= 1);
    }


    /**
     * Top level transition function
     *
     * @param removePreviousFromBackStack   If true, the transaction is added to the back stack
     *                            so the user can navigate back
     */
    private static void pushFragment(
            FragmentActivity activity,
            int containerViewId,
            Fragment fragmentToPush, // The fragment that you will for sure see after this transition is complete
            String backstackTag,
            boolean removePreviousFromBackStack) {

        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment tag doubles as the back stack name, which lets it be found by tag later.
        fragmentTransaction.replace(containerViewId, fragmentToPush, backstackTag);

        Log.d(LOGTAG, LOGTAG + " pushFragment canBack: " + removePreviousFromBackStack);

        if (removePreviousFromBackStack) {
            fragmentTransaction.addToBackStack(backstackTag);
        }

        // commit() is asynchronous and throws if called after the activity has saved its state.
        fragmentTransaction.commit();
    }



    public static void switchToFragmentInStack(Fragment callingFragment, Fragment destFragment) {
        // This reads the attached fragments, not the back stack, and each pop shrinks the live
        // state while the loop keeps the old size as its bound.
        List<Fragment> fragmentList = callingFragment.getFragmentManager().getFragments();
        // pop from the top until the destination fragment is reached
        for(int i = fragmentList.size() - 1; i >= 0; i--) {
            if(fragmentList.get(i) == destFragment) {
                break;
            }
            // Pops stop once the calling fragment is no longer resumed, which normally happens
            // right after the first pop removes it.
            if(callingFragment.isResumed()) {
                callingFragment.getFragmentManager().popBackStackImmediate();
            }
        }
    }

    /**
     * @param activity
     * @return  Number of Fragments in FragmentManager
     */
    public static int sizeInBackStack(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        int fragmentCount = 0;
        // Null entries can appear in the list and are not counted.
        if (fragments != null) {
            fragmentCount = fragments.size();
            for (Fragment fragment : fragments) {
                if (fragment == null) {
                    fragmentCount--;
                }
            }
        }
        return fragmentCount;
    }

}
