package com.calmevio.putianapp.fragment;

/**
 * Callbacks a fragment uses to report title, page, tab and item-removal changes to its host.
 */
public abstract interface FragmentListener
{
  public abstract void onTitleChanged(String title);

  public abstract void onPageChanged(int position);

  public abstract void onTabSelected(int position);

  public abstract void onItemRemoved(int position);
}
