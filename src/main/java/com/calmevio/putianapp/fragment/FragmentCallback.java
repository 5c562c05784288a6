package com.calmevio.putianapp.fragment;

/**
 * Calls the host makes on its post list fragment: toggling the search bar, resetting or selecting a
 * tab, leaving or opening a group, and a reply to or visit of the post at a position.
 */
public abstract interface FragmentCallback
{
  public abstract void toggleSearchBar();

  public abstract void resetTab(String message);

  public abstract void onCancel();

  public abstract void onPostReplied(int position);

  public abstract void onPostVisited(int position);

  public abstract void selectTab(int tab);

  public abstract void onGroupSelected(int groupId);
}
