/*
 * Publishes a picture post in the background: it reads the post object from the intent and
 * collects up to fifteen local image paths with their captions. It compresses and uploads each
 * image in turn, then joins the returned server image addresses with '#' and submits the text of
 * the post with that string. Each exit records a send status in the local database: 4 when a local
 * image is missing, 2 on any upload or submit failure, and 3 on success. The fields imageUrls and
 * retryCount live on the service instance, and IntentService handles one intent at a time on its
 * worker thread.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.model.ImageURLBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图秀帖子带图片发布服务
 */
public class ShowPutianPostIntentServiceNew extends IntentService {
	String logTag = "IntentService";
	/**
	 * 图片地址集
	 */
	private List<String> imageUrls = new ArrayList<String>();

	/**
	 * 图片上传失败的重试次数
	 */
	private int retryCount = 0;

	/**
	 * The name passed to super names the worker thread that IntentService creates.
	 */
	public ShowPutianPostIntentServiceNew() {
		super("ShowPutianPostIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String imageInfo = "";
			// The "info" extra must be a serialized ShowPutianMainBO; any other type makes this
			// cast throw.
			ShowPutianMainBO info = (ShowPutianMainBO) intent
					.getSerializableExtra("info");
			// 为 true 时不附带图片描述
			boolean isSimple = intent.getBooleanExtra("isSimple", false);

			if (info != null) {
				// The list is a field, so entries left over from an earlier intent are removed
				// before this post's paths are collected.
				imageUrls.clear();

				// Each caption is added only together with its image, so when isSimple is false
				// the two lists line up by index; with only thumbnails 1 and 3 set, this holds
				// imageMessage1 and imageMessage3.
				List<String> imageMessages = new ArrayList<String>();

				// Slots are checked in order 1 to 15, and null or empty paths are skipped, so
				// upload order follows slot order and gaps are dropped.
				if (!TextUtils.isEmpty(info.getThumbnailUrl())) {
					imageUrls.add(info.getThumbnailUrl());
					if (!isSimple) {
						imageMessages.add(info.imageMessage1);
					}
				}
				if (!TextUtils.isEmpty(info.getThumbnailUrl2())) {
					imageUrls.add(info.getThumbnailUrl2());
					if (!isSimple) {
						imageMessages.add(info.imageMessage2);
					}
				}

				if (!TextUtils.isEmpty(info.getThumbnailUrl3())) {
					imageUrls.add(info.getThumbnailUrl3());
					if (!isSimple) {
						imageMessages.add(info.imageMessage3);
					}
				}
				if (!TextUtils.isEmpty(info.getThumbnailUrl4())) {
					imageUrls.add(info.getThumbnailUrl4());
					if (!isSimple) {
						imageMessages.add(info.imageMessage4);
					}
				}
				if (!TextUtils.isEmpty(info.getThumbnailUrl5())) {
					imageUrls.add(info.getThumbnailUrl5());
					if (!isSimple) {
						imageMessages.add(info.imageMessage5);
					}
				}
				if (!TextUtils.isEmpty(info.getThumbnailUrl6())) {
					imageUrls.add(info.getThumbnailUrl6());
					if (!isSimple) {
						imageMessages.add(info.imageMessage6);
					}
				}
				if (!TextUtils.isEmpty(info.getThumbnailUrl7())) {
					imageUrls.add(info.getThumbnailUrl7());
					if (!isSimple) {
						imageMessages.add(info.imageMessage7);
					}
				}
				if (!TextUtils.isEmpty(info.getThumbnailUrl8())) {
					imageUrls.add(info.getThumbnailUrl8());
					if (!isSimple) {
						imageMessages.add(info.imageMessage8);
					}
				}

				if (!TextUtils.isEmpty(info.getThumbnailUrl9())) {
					imageUrls.add(info.getThumbnailUrl9());
					if (!isSimple) {
						imageMessages.add(info.imageMessage9);
					}
				}

				if (!TextUtils.isEmpty(info.getThumbnailUrl10())) {
					imageUrls.add(info.getThumbnailUrl10());
					if (!isSimple) {
						imageMessages.add(info.imageMessage10);
					}
				}
				if (!TextUtils.isEmpty(info.getThumbnailUrl11())) {
					imageUrls.add(info.getThumbnailUrl11());
					if (!isSimple) {
						imageMessages.add(info.imageMessage11);
					}
				}
				if (!TextUtils.isEmpty(info.getThumbnailUrl12())) {
					imageUrls.add(info.getThumbnailUrl12());
					if (!isSimple) {
						imageMessages.add(info.imageMessage12);
					}
				}
				if (!TextUtils.isEmpty(info.getThumbnailUrl13())) {
					imageUrls.add(info.getThumbnailUrl13());
					if (!isSimple) {
						imageMessages.add(info.imageMessage13);
					}
				}
				if (!TextUtils.isEmpty(info.getThumbnailUrl14())) {
					imageUrls.add(info.getThumbnailUrl14());
					if (!isSimple) {
						imageMessages.add(info.imageMessage14);
					}
				}
				if (!TextUtils.isEmpty(info.getThumbnailUrl15())) {
					imageUrls.add(info.getThumbnailUrl15());
					if (!isSimple) {
						imageMessages.add(info.imageMessage15);
					}
				}

				// Collects every compressed temporary file so that deleteFiles can remove them on
				// success or on any failure after uploading has begun.
				Map<String, File> map = new HashMap<String, File>();

				// Checks every path before the first upload, so a missing file stops the post with
				// status 4 before anything is sent; this case writes with save, not update.
				for (int i = 0; i < imageUrls.size(); i++) {
					// 如果没有发现本地的图片
					if (!fileExists(imageUrls.get(i))) {
						info.setSendStatus(4);
						App.database.save(info);
						return;
					}
				}

				// Uploads one image per request; on a failed request i is stepped back so the same
				// index runs again.
				for (int i = 0; i < imageUrls.size(); i++) {

					// 如果没有发现本地的图片
					if (!fileExists(imageUrls.get(i))) {
						info.setSendStatus(4);
						App.database.save(info);
						return;
					} else {
						// An empty parameter map is encoded for the picture request; the image
						// travels in files.
						HashMap<String, Object> params = new HashMap<String, Object>();
						Map<String, File> files = new HashMap<String, File>();

						String ext = ImageUtil.getExtension(imageUrls.get(i));
						String destPath = null;

						try {

							// Compresses at quality 70 into a file named from the current
							// milliseconds plus the original extension, such as "<millis>.jpg". A
							// FileNotFoundException is only printed, which leaves destPath null
							// and leads to status 2 below.
							destPath = ImageUtil.compress(imageUrls
									.get(i), System.currentTimeMillis()
									+ "." + ext, 70);

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

						// 图片处理失败
						if (TextUtils.isEmpty(destPath)) {
							info.setSendStatus(2);
							App.database.update(info, "seq='"
									+ info.seq + "'");
							return;
						}

						// Keys are "attachs" plus the index, such as attachs0 and attachs1; a
						// retry overwrites the same key in map.
						files.put("attachs" + i, new File(destPath));
						map.put("attachs" + i, new File(destPath));

						// 服务器地址
						String serviceAddr = ApiClient
								.buildUrl(ServiceInterface.postPicture);
						String requestBody = RequestEncoder.encode(
								ServiceInterface.postPicture, params);

						// 返回图片地址
						String result = ApiHelper.postMultipart(serviceAddr,
								requestBody, files);

						// A null result counts as a failed request; any response resets the retry
						// counter, so the counter holds consecutive failures.
						if (result != null) {

							retryCount = 0;

							ResultBO resultReducer = ApiHelper.fromJson(
									result, ResultBO.class);

							if (resultReducer != null
									&& resultReducer.getResultData() != null) {

								ImageURLBO imageURLBO = ApiHelper.fromJson(resultReducer
										.getResultData(),
										ImageURLBO.class);

								// A resultId of 1 means success; the address gets a '#' after
								// every image except the last, so three images give "a#b#c".
								if (resultReducer.getResultId() == 1) {
									if (i == imageUrls.size() - 1) {
										imageInfo += imageURLBO.getImage();
									} else {
										imageInfo += imageURLBO.getImage()
												+ "#";
									}

								} else {
									info.setSendStatus(2);
									App.database.update(info,
											"seq='" + info.seq + "'");
									deleteFiles(map);
									return;

								}

							} else {
								info.setSendStatus(2);
								App.database.update(info,
										"seq='" + info.seq + "'");
								deleteFiles(map);
								return;
							}

						} else {// 如果图片没有发送成功，继续发送...

							// The counter is checked before it is raised, so one image gets four
							// attempts in all before the post is marked failed.
							if (retryCount >= 3) {
								info.setSendStatus(2);
								App.database.update(info,
										"seq='" + info.seq + "'");
								deleteFiles(map);
								return;
							}

							retryCount++;
							// With the loop's i++, this repeats the current index; that attempt's
							// compressed file is deleted because the retry compresses the image
							// again.
							i--;
							new File(destPath).delete();

						}
					}
				}

				// All uploads succeeded, so the temporary files are removed before the text is
				// submitted.
				deleteFiles(map);

				// 图片已经全部提交成功，现在开始提交文字内容

				Log.e(logTag, "发送图片成功");

				Map<String, Object> maps = new HashMap<String, Object>();

				Log.e(logTag, "开始发送新帖子");

				maps.put("cid", info.getCid());
				maps.put("title", info.getTitle());
				maps.put("content", info.getContent());
				// The author is taken from App.currentUser, not from the post object.
				maps.put("userId", App.currentUser.getUserId());
				maps.put("isShare", 0);
				maps.put("isAnonymous", info.getIsNiming());// 匿名帖
				maps.put("group_id", info.getGroup_id());
				maps.put("vote_id", info.getVote_id());
				maps.put("image_info", imageInfo);
				maps.put("seq", info.getSeq());

				if (!isSimple) {
					// Captions are sent as a list, in the same order as the addresses in
					// image_info.
					maps.put("pic_desc", imageMessages);
				}

				// 如果是准备发布二手物品
				if (info.is_old == 1) {

					// Second-hand goods fields are added only when is_old is 1.
					maps.put("goods_price", info.goods_price);
					maps.put("goods_category", info.goods_category);
					maps.put("goods_area_id", info.goods_area_id);
					maps.put("goods_expire_time", info.goods_expire_time);
					maps.put("goods_depreciation", info.goods_depreciation);
				}

				ServiceInterface serviceName = ServiceInterface.postNews;

				Log.e(logTag, "开始发送文字信息");
				// A blocking call, which is acceptable here because onHandleIntent runs on the
				// worker thread.
				String result = ApiClient.postSync(RequestEncoder.encode(
						serviceName, maps), serviceName);

				// An empty but non-null response skips decoding and still reaches the parse below.
				if (!TextUtils.isEmpty(result)) {
					result = RequestEncoder.decode(result);
				} else {
					Log.e(logTag, "response is null");
				}

				if (result != null) {

					Log.e(logTag, "response is not null");

					Log.e(logTag, "response" + result);

					ResultBO resultBO = ApiHelper.fromJson(result,
							ResultBO.class);

					// 提交成功
					if (resultBO != null && resultBO.getResultId() == 1) {
						info.setSendStatus(3);
						App.database.update(info, "seq='"
								+ info.seq + "'");
						return;
					} else {

						if (resultBO != null) {
							try {
								// The failure reason is reported to Umeng analytics with a
								// timestamp; any exception here is caught, so status 2 is still
								// written afterward.
								MobclickAgent
										.reportError(
												this,
												new SimpleDateFormat(
														"yyyy.MM.dd HH:mm")
														.format(new Date())
														+ "图秀帖子发送失败，原因："
														+ resultBO
																.getResultMsg());
								Log.e(logTag,
										new SimpleDateFormat("yyyy.MM.dd HH:mm")
												.format(new Date())
												+ "图秀帖子发送失败，原因："
												+ resultBO.getResultMsg());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						info.setSendStatus(2);
						App.database.update(info, "seq='"
								+ info.seq + "'");
						return;
					}

				}else{
					// No response at all also marks the post as failed.
					info.setSendStatus(2);
					App.database.update(info, "seq='"
							+ info.seq + "'");
				}

			} else {
				Log.e("ShowPutianMainBO", "ShowPutianMainBO---> info  is null");
			}
		}

	}

	/**
	 * 删除文件
	 * 
	 * @param map
	 *            存放file的 地图对象
	 */
	public void deleteFiles(Map<String, File> map) {
		// Deletes each file in the map and then empties it, so a second call on the same map does
		// nothing; the result of delete is ignored.
		if (map != null) {
			for (Map.Entry<String, File> entry : map.entrySet()) {
				if (entry != null) {
					entry.getValue().delete();
				}
			}
			map.clear();
		}
	}

	/**
	 * 查找文件是否存在
	 */
	public boolean fileExists(String filePath) {
		// Returns false when the path does not exist and also when building the File throws, for
		// example on a null path.
		boolean isExist = false;

		try {
			File file = new File(filePath);
			if (file.exists()) {
				isExist = true;
			}

		} catch (Exception e) {
		}

		return isExist;
	}

}
