/*
 * Creates a RealizePutianFragment.FileChooserChromeClient whose enclosing instance is the given
 * fragment, via fragment.super(), and keeps that fragment in a field.
 */
package com.calmevio.putianapp.fragment;

class RealizePutianFragmentClosure extends RealizePutianFragment.FileChooserChromeClient {

    final RealizePutianFragment fragment;

    RealizePutianFragmentClosure(RealizePutianFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }
}
