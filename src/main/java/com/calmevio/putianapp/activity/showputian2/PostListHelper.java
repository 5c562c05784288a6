/*
 * Merges the logged-in user's locally stored posts into a freshly fetched post list, so
 * unconfirmed posts show next to server data. Each merge copies the fetched list and reads local
 * rows from App.database, or takes rows the caller loaded with getLocalPosts. It then places each
 * row by its send status: a status 1 row that is too old becomes status 2, status 2 and 4 rows go
 * near the top, and status 3 rows are deleted. resendFailedPosts puts status 2 rows back to status
 * 1 and starts the upload service for each one. When there is no user with a positive id, the
 * fetched list is returned unchanged.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.activity.showputian.ShowPutianPostIntentService;
import com.calmevio.putianapp.model.ShowPutianCampaignBO;
import com.calmevio.putianapp.model.ShowPutianMainBO;

import java.util.ArrayList;
import java.util.List;

public class PostListHelper {
	private static String TAG = PostListHelper.class.getSimpleName();

	/**
	 * Any exception thrown during the merge is caught, and the untouched newlist is returned
	 * instead. Partial inserts into the copy are lost, but database deletes and updates made
	 * before the exception stay.
	 */
	public static List<ShowPutianMainBO> mergeLocalPosts(Context context,
			List<ShowPutianMainBO> newlist, int cid, int group_id, String key) {


		try {
			List<ShowPutianMainBO> tmpList = null;
			if (newlist == null) {
				tmpList = null;
				return tmpList;
			}

			if (App.currentUser == null || App.currentUser.getUserId() <= 0) {
				return newlist;
			}
			// The merge works on a copy, so the insertions below never touch the caller's newlist.
			tmpList = new ArrayList<ShowPutianMainBO>();
			tmpList.addAll(newlist);

			List<ShowPutianMainBO> lstDb = null;
			// A group_id of 0 selects the feed rows: cid 0 takes every group-0 row, and any other
			// cid narrows them to that category. A nonzero group_id takes that group's rows and
			// ignores cid.
			if(group_id == 0)
			{
				//在推荐或者热门中显示未审核成功的内容
				if(cid == 0)
					lstDb = App.database.findAllByWhere(ShowPutianMainBO.class,"group_id=0");
				else
					lstDb = App.database.findAllByWhere(ShowPutianMainBO.class,"cid='"+cid+"' and group_id=0");
			}
			else
				lstDb = App.database.findAllByWhere(ShowPutianMainBO.class,"group_id='"+group_id+"'");

			Log.e(TAG, "cid="+cid+";group_id="+group_id+";数据库保存的数据条数：" + lstDb.size());
			if (lstDb == null || lstDb.size() == 0) {
				return tmpList;
			}

			boolean bHas;
			for (int i = 0; i < lstDb.size(); i++) {
				bHas = false;
				ShowPutianMainBO localPost = lstDb.get(i);
				if (localPost == null)
					continue;

				// A local row counts as already published when both its title and its content
				// equal those of a fetched post. Its database row is then deleted and it is not
				// shown again.
				for (int j = tmpList.size() - 1; j > -1; j--) {
					ShowPutianMainBO fetchedPost = tmpList.get(j);
					if (!localPost.title.equals(fetchedPost.title)
							|| !localPost.content.equals(fetchedPost.content))
						continue;

					// 数据库中保存的该条，已经在新的列表中
					// 删除数据库中的该条
					App.database.deleteByWhere(ShowPutianMainBO.class,
							"seq='" + localPost.getSeq() + "'");
					bHas = true;
					break;
				}
				if (bHas)
					continue;

				// 获取最新图文状态
				int status = localPost.getSendStatus();
				Log.e(TAG, "SendStatus:" + status);
				switch (status) {
				case 1:
					// 已保存到数据库，发布中（未加入到更新队列）
					int t = 3 * 50 * 1000;// 150秒
					// Post times are stored as the truncated int of currentTimeMillis, so this
					// difference is in milliseconds. For example, a post made 200000 ms ago gives
					// 200000 > 150000, so it is marked status 2, saved, and shown at index 0.
					int times = (int) System.currentTimeMillis()
							- localPost.getPostTime();
					if (times > t) {
						// 后台发送超时，导致发送失败
						localPost.setSendStatus(2);
						App.database.update(localPost, "seq='" + localPost.getSeq() + "'");
						tmpList.add(0, localPost);
						Log.e(TAG, "后台发送超时，导致发送失败");
						break;
					}

					Log.e(TAG, "专题id=" + localPost.getGroup_id());
					// A row that has not timed out is inserted just before the first ordinary
					// post: type 0 or 1, not rated top, hot or top|hot, and not status 2 or 4.
					// This keeps pinned posts and failed rows above it. If no ordinary post
					// exists, the row is not shown at all.
					for (int i2 = 0; i2 < tmpList.size(); i2++) {
						ShowPutianMainBO listedPost = tmpList.get(i2);

						if ((listedPost.getType() == 1 || listedPost.getType() == 0)
								&& !"top".equals(listedPost.getNewsTopRating())
								&& !"hot".equals(listedPost.getNewsTopRating())
								&& !"top|hot".equals(listedPost.getNewsTopRating())
								&& (listedPost.getSendStatus() != 2 && listedPost
										.getSendStatus() != 4)) {// 找到一条普通帖子
							Log.e(TAG, "找到普通帖子下标=" + i2+";Type="+listedPost.getType());
							if(TextUtils.isEmpty(key))
							{
								tmpList.add(i2, localPost);
							}
							else
							{
								// With a search key, the pending row is shown only if its title
								// contains the key.
								if(localPost.getTitle().contains(key))
									tmpList.add(i2, localPost);
							}
							break;
						}
						Log.e(TAG, "没找到普通帖子,Type="+listedPost.getType());
					}

					break;
				case 2:
					// 发送失败
					// 没有搜索关键字时显示在最上面
					if(!TextUtils.isEmpty(key))
						break;

					// Each insert goes to index 0, so failed rows appear in reverse database
					// order. They are hidden while a search key is set.
					tmpList.add(0, localPost);
					break;
				case 3:
					// 已经发送，需要删除
					App.database.deleteByWhere(ShowPutianMainBO.class,
							"seq='" + localPost.getSeq() + "'");
					break;
				case 4:
					//正在重新上传中
					if(!TextUtils.isEmpty(key))
						break;

					tmpList.add(0, localPost);
					break;
				}
			}
			return tmpList;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return newlist;
	}
	/**
	 * Campaign variant: local rows are chosen by vote_id and are not checked for duplicates
	 * against the fetched list. Each shown row is turned into a ShowPutianCampaignBO placeholder
	 * at index 1. If newlist is empty, add(1, …) throws, and the catch returns newlist.
	 */
	public static List<ShowPutianCampaignBO> mergeLocalCampaignPosts(Context context, List<ShowPutianCampaignBO> newlist,
								   int vote_id,String key) {

		try {
			List<ShowPutianCampaignBO> tmpList = null;
			if (newlist == null) {
				tmpList = null;
				return tmpList;
			}

			if (App.currentUser == null || App.currentUser.getUserId() <= 0) {
				return newlist;
			}
			tmpList = new ArrayList<ShowPutianCampaignBO>();
			tmpList.addAll(newlist);

			List<ShowPutianMainBO> lstDb = App.database.findAllByWhere(ShowPutianMainBO.class,"vote_id='"+vote_id+"'");
			Log.e(TAG, "vote_id="+vote_id+";数据库保存的数据条数：" + lstDb.size());
			if (lstDb == null || lstDb.size() == 0) {
				return tmpList;
			}

			for (int i = 0; i < lstDb.size(); i++) {
				ShowPutianMainBO localPost = lstDb.get(i);
				if (localPost == null)
					continue;

				// 获取最新图文状态
				int status = localPost.getSendStatus();
				switch (status) {
				case 1:
					// 已保存到数据库，发布中（未加入到更新队列）
					int t = 3 * 50 * 1000;// 150秒
					int times = (int) System.currentTimeMillis() - localPost.getPostTime();
					// 超时且后台服务没在运行
					if (times > t && !isServiceRunning(context)) {
						// 后台发送超时，导致发送失败
						localPost.setSendStatus(2);
						App.database.update(localPost, "seq='" + localPost.getSeq() + "'");
						Log.e(TAG, "后台发送超时，导致发送失败");
					}

					// 与发送失败的帖子一样加入列表
				case 2:

					// 发送失败
					// 没有搜索关键字时加入列表
					if(!TextUtils.isEmpty(key))
						break;

					ShowPutianCampaignBO postBO3 = new ShowPutianCampaignBO();
					postBO3.vote_id = vote_id;
					postBO3.vote_num = 0;
					postBO3.thumbnailUrl = "file:///" + localPost.thumbnailUrl;
					postBO3.member_avatar = localPost.member_avatar;
					postBO3.member_name = localPost.member_name;
					postBO3.post_id = 0;
					postBO3.note_index = 0;
					postBO3.sendStatus = localPost.getSendStatus();
					postBO3.note_status = 1;
					postBO3.seq = localPost.seq;
					// Index 1 keeps the first fetched item in first place.
					tmpList.add(1,postBO3);
					break;
				case 3:
					// 已经发送，需要删除
					App.database.deleteByWhere(ShowPutianMainBO.class,"seq='" + localPost.getSeq() + "'");
					break;
				case 4:
					//正在重新上传中
					if(!TextUtils.isEmpty(key))
						break;
					ShowPutianCampaignBO postBO4 = new ShowPutianCampaignBO();
					postBO4.vote_id = vote_id;
					postBO4.vote_num = 0;
					postBO4.thumbnailUrl = "file:///" + localPost.thumbnailUrl;
					postBO4.member_avatar = localPost.member_avatar;
					postBO4.member_name = localPost.member_name;
					postBO4.post_id = 0;
					postBO4.note_status = 1;
					postBO4.note_index = 0;
					postBO4.seq = localPost.seq;
					postBO4.sendStatus = localPost.getSendStatus();
					tmpList.add(1,postBO4);
					break;
				}
			}
			return tmpList;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return newlist;
	}
	/**
	 * Searches the running services for the fully qualified class name
	 * ShowPutianPostIntentServiceNew. Because it compares exact strings, moving or renaming that
	 * class makes this method return false.
	 */
	public static boolean isServiceRunning(Context context) {
		boolean isRunning = false;
		android.app.ActivityManager activityManager = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<android.app.ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName()
					.equals("com.calmevio.putianapp.activity.showputian2.ShowPutianPostIntentServiceNew") == true) {
				isRunning = true;
				break;
			}
		}

		Log.e(TAG, "isServiceRunning="+isRunning);
		return isRunning;
	}
	/**
	 * Does nothing while App.resendDisabled is set.
	 */
	public static void resendFailedPosts(Context context) {
		if(App.resendDisabled)
			return;

		//获取所有发送失败的帖子
		List<ShowPutianMainBO> listData = App.database.findAllByWhere(ShowPutianMainBO.class,"sendStatus=2");
		for (ShowPutianMainBO item : listData) {
			// 重新修改状态
			item.setSendStatus(1);
			// A fresh post time restarts the 150 s timeout that the merge methods apply to status
			// 1 rows.
			item.setPostTime((int) System.currentTimeMillis());
			App.database.update(item);

			// One service start is made per row, with the row passed as the "info" extra.
			context.startService(new Intent(context,
					ShowPutianPostIntentService.class).putExtra("info", item));

		}
	}
	/**
	 * Uses the same query rules as mergeLocalPosts. Returns null when no user is logged in or the
	 * query throws; the result is meant to be passed to mergeSavedPosts.
	 */
	public static List<ShowPutianMainBO> getLocalPosts(int cid, int group_id) {
		List<ShowPutianMainBO> tmpList = null;

		if (App.currentUser == null || App.currentUser.getUserId() <= 0)
			return  tmpList;

		try {

			if(group_id == 0)
			{
				//在推荐或者热门中显示未审核成功的内容
				if(cid == 0)
					tmpList = App.database.findAllByWhere(ShowPutianMainBO.class,"group_id=0");
				else
					tmpList = App.database.findAllByWhere(ShowPutianMainBO.class,"cid='"+cid+"' and group_id=0");
			}
			else
				tmpList = App.database.findAllByWhere(ShowPutianMainBO.class,"group_id='"+group_id+"'");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return  tmpList;
	}
	/**
	 * Same as mergeLocalPosts, but it uses rows the caller already loaded and takes no search key.
	 * Status 1 rows are inserted before the first ordinary post with no key check, and status 2
	 * and 4 rows always go to index 0.
	 */
	public static List<ShowPutianMainBO> mergeSavedPosts(List<ShowPutianMainBO> newlist, List<ShowPutianMainBO> lstDb) {


		try {
			List<ShowPutianMainBO> tmpList = null;
			if (newlist == null) {
				tmpList = null;
				return tmpList;
			}

			if (App.currentUser == null || App.currentUser.getUserId() <= 0) {
				return newlist;
			}
			tmpList = new ArrayList<ShowPutianMainBO>();
			tmpList.addAll(newlist);

			Log.e(TAG, ";数据库保存的数据条数：" + lstDb.size());
			if (lstDb == null || lstDb.size() == 0) {
				return tmpList;
			}

			boolean bHas;
			for (int i = 0; i < lstDb.size(); i++) {
				bHas = false;
				ShowPutianMainBO localPost = lstDb.get(i);
				if (localPost == null)
					continue;

				for (int j = tmpList.size() - 1; j > -1; j--) {
					ShowPutianMainBO fetchedPost = tmpList.get(j);
					if (!localPost.title.equals(fetchedPost.title)
							|| !localPost.content.equals(fetchedPost.content))
						continue;

					// 数据库中保存的该条，已经在新的列表中
					// 删除数据库中的该条
					App.database.deleteByWhere(ShowPutianMainBO.class,
							"seq='" + localPost.getSeq() + "'");
					bHas = true;
					break;
				}
				if (bHas)
					continue;

				// 获取最新图文状态
				int status = localPost.getSendStatus();
				Log.e(TAG, "SendStatus:" + status);
				switch (status) {
					case 1:
						// 已保存到数据库，发布中（未加入到更新队列）
						int t = 3 * 50 * 1000;// 150秒
						int times = (int) System.currentTimeMillis()
								- localPost.getPostTime();
						if (times > t) {
							// 后台发送超时，导致发送失败
							localPost.setSendStatus(2);
							App.database.update(localPost, "seq='" + localPost.getSeq() + "'");
							tmpList.add(0, localPost);
							Log.e(TAG, "后台发送超时，导致发送失败");
							break;
						}

						Log.e(TAG, "专题id=" + localPost.getGroup_id());
						for (int i2 = 0; i2 < tmpList.size(); i2++) {
							ShowPutianMainBO listedPost = tmpList.get(i2);

							if ((listedPost.getType() == 1 || listedPost.getType() == 0)
									&& !"top".equals(listedPost.getNewsTopRating())
									&& !"hot".equals(listedPost.getNewsTopRating())
									&& !"top|hot".equals(listedPost.getNewsTopRating())
									&& (listedPost.getSendStatus() != 2 && listedPost
									.getSendStatus() != 4)) {// 找到一条普通帖子
								Log.e(TAG, "找到普通帖子下标=" + i2+";Type="+listedPost.getType());
								tmpList.add(i2, localPost);
								break;
							}
							Log.e(TAG, "没找到普通帖子,Type="+listedPost.getType());
						}

						break;
					case 2:
						// 发送失败，显示在最上面
						tmpList.add(0, localPost);
						break;
					case 3:
						// 已经发送，需要删除
						App.database.deleteByWhere(ShowPutianMainBO.class,
								"seq='" + localPost.getSeq() + "'");
						break;
					case 4:
						//正在重新上传中
						tmpList.add(0, localPost);
						break;
				}
			}
			return tmpList;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return newlist;

	}
}
