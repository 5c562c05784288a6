package com.calmevio.putianapp.fragment;

/**
 * Calls the host makes on its question list fragment: a new search keyword, and a visit, reply or
 * resolution of the question at a position.
 */
public abstract interface FragmentListener
{
  public abstract void onKeywordChanged(String keyword);

  public abstract void increaseVisitNum(int position);

  public abstract void increaseVisitAndReplyNum(int position);

  public abstract void markQuestionResolved(int position);
}
