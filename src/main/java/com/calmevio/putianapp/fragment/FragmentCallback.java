package com.calmevio.putianapp.fragment;

/**
 * Callbacks a fragment uses to report state such as reset, selection, scroll, progress and counts
 * to its host.
 */
public abstract interface FragmentCallback
{
  public abstract void onReset();

  public abstract void onMessage(String message);

  public abstract void onCancel();

  public abstract void onSelect(int index);

  public abstract void onScroll2(int offset);

  public abstract void onProgress(int progress);

  public abstract void onCount(int count);
}
