/*
 * Searches fragment trees recursively, descending through each fragment's child FragmentManager
 * depth-first in the order getFragments returns, and yields the first hit or null. isContain tests
 * by identity whether a fragment lies anywhere under a manager. deepFindParentFragmentByClass uses
 * it to find a fragment of a given class whose tree encloses a given fragment, and the
 * four-argument deepFindFragmentByClass then searches only beneath that one.
 */
package com.dorratra.module.oa.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class DLKJFragmentUtils {
    public static Fragment deepFindFragmentById(FragmentManager fragmentManager, int id) {
        // A direct lookup comes first; only on a miss does the search descend into each fragment's
        // children.
        Fragment fragment = fragmentManager.findFragmentById(id);
        if (fragment == null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment f : fragments) {
                fragment = deepFindFragmentById(f.getChildFragmentManager(), id);
                if (fragment != null)
                    return fragment;
            }
        }
        return fragment;
    }

    public static <T> Fragment deepFindFragmentByClass(FragmentManager fragmentManager, Class<T> cls) {
        Fragment fragment = null;
        List<Fragment> fragments = fragmentManager.getFragments();
        // Pre-order: a fragment is tested before its own children, so an outer match wins over a
        // nested one of the same class.
        for (Fragment f : fragments) {
            if (cls.isInstance(f))
                return f;

            fragment = deepFindFragmentByClass(f.getChildFragmentManager(), cls);
            if (fragment != null)
                return fragment;
        }
        return fragment;
    }

    public static <T, P> Fragment deepFindFragmentByClass(FragmentManager fragmentManager, Class<T> cls, Class<P> pClass, Fragment context) {
        // Scopes the class search to the child tree of the enclosing pClass fragment; null when no
        // such fragment encloses context.
        Fragment fragment = deepFindParentFragmentByClass(fragmentManager, pClass, context);
        if (fragment != null)
            return deepFindFragmentByClass(fragment.getChildFragmentManager(), cls);
        return null;
    }

    public static <T> Fragment deepFindParentFragmentByClass(FragmentManager fragmentManager, Class<T> cls, Fragment context) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment f : fragments) {
            if (cls.isInstance(f)) {
                // A matching fragment is accepted only if context lies among its descendants;
                // otherwise the search moves to the next sibling without descending into it.
                boolean isContain = isContain(f.getChildFragmentManager(), context);
                if (!isContain) continue;
                return f;
            } else {
                // The first cls instance anywhere below f is returned, but containment of context
                // is tested against f's whole child tree, not against the found fragment's own
                // subtree.
                FragmentManager fm = f.getChildFragmentManager();
                Fragment fragment = deepFindFragmentByClass(fm, cls);
                if (fragment == null) continue;
                boolean isContain = isContain(fm, context);
                if (!isContain) continue;
                return fragment;
            }
        }
        return null;
    }

    public static boolean isContain(FragmentManager fragmentManager, Fragment context) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment f : fragments) {
            // Identity comparison, not equals, checked depth-first over every descendant.
            if (f == context)
                return true;
            boolean isContain = isContain(f.getChildFragmentManager(), context);
            if (isContain) {
                return isContain;
            }

        }
        return false;
    }

}
