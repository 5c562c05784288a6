package com.calmevio.putianapp.fragment;

/**
 * Callbacks a fragment uses to report state such as reset, selection, post visits, progress and counts
 * to its host.
 */
public abstract interface FragmentCallback
{
  public abstract void onReset();

  public abstract void onMessage(String message);

  public abstract void onCancel();

  public abstract void onSelect(int index);

  public abstract void onPostVisited(int position);

  public abstract void onProgress(int progress);

  public abstract void onCount(int count);
}
