/*
 * Lets a signed-in user rate one store, write a review of at least 15 characters and attach up to
 * nine photos, then posts it all as a multipart request. The photo list is the static
 * SelectedPhotos.paths, which the album screen, the camera result and the long-press delete
 * handlers all change; after each change imagePaths is refilled from it and refreshImageViews
 * redraws the nine fixed slots from it. On submit, a PostAppraiseTask reads the text and rating
 * when it is built, compresses each photo into a temporary file, and sends the request with a
 * sequence number that changes only when the content changes. On success the screen returns a
 * locally filled review entity with result code 5200, clears the shared photo list and closes.
 */
package com.calmevio.putianapp.activity.discounts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ImagePagerActivity;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.photoalbumshow.PhotoShowActivity;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.model.DiscountPraiseInfoBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.CameraUtil;
import com.calmevio.putianapp.util.ImageUtil;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.ConfirmDialog;
import com.calmevio.putianapp.widget.InputDialog;
import com.calmevio.putianapp.widget.PromptDialog;
import com.calmevio.putianapp.widget.TitleBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Screen for posting a rating, a text review and up to nine photos for one store. The photo list
 * lives in the static SelectedPhotos.paths, which other screens also change, and
 * imagePaths is this screen's copy of it.
 */
public class DiscountPraisePostAppraiseActivity extends BaseCommonActivity {
	private TitleBar titleBar;

	private EditText contentEdit;

	private RatingBar ratingBar;

	private ImageView photoView1;
	private ImageView addButton1;
	private ImageView photoView2;
	private ImageView addButton2;
	private ImageView photoView3;
	private ImageView addButton3;
	private ImageView photoView4;
	private ImageView addButton4;
	private ImageView photoView5;
	private ImageView addButton5;
	private ImageView photoView6;
	private ImageView addButton6;
	private ImageView photoView7;
	private ImageView addButton7;
	private ImageView photoView8;
	private ImageView addButton8;
	private ImageView photoView9;
	private ImageView addButton9;

	/**
	 * lastImages, lastContent and lastRating hold a snapshot of the last content sent.
	 * hasContentChanged compares against them to decide whether a new sequence number is needed,
	 * and resetState empties them.
	 */
	private ArrayList<String> lastImages = new ArrayList<String>();
	private List<String> imagePaths = new ArrayList<String>();
	private String lastContent;
	private float lastRating;

	private int storeId;// 发表评价的商家id

	private Timer timer;

	private ConfirmDialog pickTypeDialog;

	/**
	 * Set by the CameraUtil.takePhoto callback and read in onActivityResult when the capture
	 * request returns.
	 */
	private String capturedImagePath;

	/**
	 * Reused for every submission whose rating, text and photos match the last snapshot, so a
	 * resend of unchanged content carries the same value.
	 */
	private String seqNumber;

	private InputDialog exitDialog;
	private InputDialog deleteDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_praise_post_appraise);
		// A missing extra also reads as 0, so the check below covers both an absent and a zero
		// store id.
		storeId = getIntent().getIntExtra("store_id", 0);

		// With no store id the screen shows an error and closes, and none of the views, the title
		// bar, the image options or the keyboard timer get set up.
		if (storeId == 0) {
			UiUtils.showMessage(this, "操作失败，请重试！");
			UiUtils.closeActivity(this);

		} else {
			initTitleBar();

			initViews();

			// These options must exist before the first refreshImageViews call in onResume,
			// because every slot image is loaded with them.
			displayOptions = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.loding_gray)
					.showImageForEmptyUri(R.drawable.loding_gray)
					.showImageOnFail(R.drawable.loding_gray).cacheInMemory(true)
					.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();

			// State is restored only after initViews, because it writes into contentEdit and
			// ratingBar, which are looked up there.
			if (savedInstanceState != null) {
				String content = savedInstanceState
						.getString("appraise_str");
				if (!TextUtils.isEmpty(content)) {
					contentEdit.setText(content);
				}
				// If no rating was saved, 0 is used, which clears the stars.
				float x = savedInstanceState.getFloat("appraise_rating", 0);
				ratingBar.setRating(x);

				ArrayList<String> imgList = savedInstanceState
						.getStringArrayList("imageList");
				// This only refills imagePaths. onResume later copies it into
				// SelectedPhotos.paths if that list is empty.
				if (imgList != null && imgList.size() > 0) {
					imagePaths.addAll(imgList);
				}
			}

			// The keyboard is requested 300 ms after onCreate, from the timer's own thread.
			// onDestroy cancels the timer so the task cannot run after the screen is gone.
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) contentEdit
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(contentEdit, 0);
				}
			}, 300);
		}
	}

	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("我要评价",
				this);
		// The back and confirm buttons share clickListener, which tells them apart by the ids
		// left_titlebar_layout and right_titlebar_layout.
		titleBar.setBackListener(this, clickListener);
		titleBar.setRightButton(this, clickListener,
				R.drawable.titlebar_icon_yes_style);
	}

	private void initViews() {
		ratingBar = (RatingBar) findViewById(R.id.appraise_rb);

		contentEdit = (EditText) findViewById(R.id.appraise_et);

		photoView1 = (ImageView) findViewById(R.id.appraise_iv1);
		// Each photo slot opens the pager at its own index. Slot n (1 to 9) maps to index n-1 in
		// SelectedPhotos.paths.
		photoView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openImagePager(0);
			}
		});
		// A long press asks before deleting. Only the confirm callback changes the shared list, so
		// cancelling leaves every slot as it was.
		photoView1.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				deleteDialog = new InputDialog(
						DiscountPraisePostAppraiseActivity.this, "确定删除该图片吗？",
						"", "", "", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Removing by index shifts later photos down. With three photos,
								// deleting slot 1 moves the old second and third photos into slots
								// 1 and 2, and slot 3 goes back to its add button after the
								// refresh.
								SelectedPhotos.paths.remove(0);
								imagePaths.clear();
								imagePaths
										.addAll(SelectedPhotos.paths);
								refreshImageViews();

								deleteDialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								deleteDialog.dismiss();
							}

						});
				deleteDialog.show();
				// Returning true consumes the gesture so the normal click listener does not fire.
				return true;
			}
		});
		addButton1 = (ImageView) findViewById(R.id.appraise_add_iv1);
		addButton1.setOnClickListener(clickListener);

		photoView2 = (ImageView) findViewById(R.id.appraise_iv2);
		photoView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openImagePager(1);
			}
		});
		photoView2.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				deleteDialog = new InputDialog(
						DiscountPraisePostAppraiseActivity.this, "确定删除该图片吗？",
						"", "", "", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Same delete flow as slot 1, for index 1. Every long-press
								// handler below uses the index one less than its slot number.
								SelectedPhotos.paths.remove(1);
								imagePaths.clear();
								imagePaths
										.addAll(SelectedPhotos.paths);
								refreshImageViews();

								deleteDialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								deleteDialog.dismiss();
							}

						});
				deleteDialog.show();
				return true;
			}
		});
		addButton2 = (ImageView) findViewById(R.id.appraise_add_iv2);
		addButton2.setOnClickListener(clickListener);

		photoView3 = (ImageView) findViewById(R.id.appraise_iv3);
		photoView3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openImagePager(2);
			}
		});
		photoView3.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				deleteDialog = new InputDialog(
						DiscountPraisePostAppraiseActivity.this, "确定删除该图片吗？",
						"", "", "", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								SelectedPhotos.paths.remove(2);
								imagePaths.clear();
								imagePaths
										.addAll(SelectedPhotos.paths);
								refreshImageViews();

								deleteDialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								deleteDialog.dismiss();
							}

						});
				deleteDialog.show();
				return true;
			}
		});
		addButton3 = (ImageView) findViewById(R.id.appraise_add_iv3);
		addButton3.setOnClickListener(clickListener);

		photoView4 = (ImageView) findViewById(R.id.appraise_iv4);
		photoView4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openImagePager(3);
			}
		});
		photoView4.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				deleteDialog = new InputDialog(
						DiscountPraisePostAppraiseActivity.this, "确定删除该图片吗？",
						"", "", "", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								SelectedPhotos.paths.remove(3);
								imagePaths.clear();
								imagePaths
										.addAll(SelectedPhotos.paths);
								refreshImageViews();

								deleteDialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								deleteDialog.dismiss();
							}

						});
				deleteDialog.show();
				return true;
			}
		});
		addButton4 = (ImageView) findViewById(R.id.appraise_add_iv4);
		addButton4.setOnClickListener(clickListener);

		photoView5 = (ImageView) findViewById(R.id.appraise_iv5);
		photoView5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openImagePager(4);
			}
		});
		photoView5.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				deleteDialog = new InputDialog(
						DiscountPraisePostAppraiseActivity.this, "确定删除该图片吗？",
						"", "", "", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								SelectedPhotos.paths.remove(4);
								imagePaths.clear();
								imagePaths
										.addAll(SelectedPhotos.paths);
								refreshImageViews();

								deleteDialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								deleteDialog.dismiss();
							}

						});
				deleteDialog.show();
				return true;
			}
		});
		addButton5 = (ImageView) findViewById(R.id.appraise_add_iv5);
		addButton5.setOnClickListener(clickListener);

		photoView6 = (ImageView) findViewById(R.id.appraise_iv6);
		photoView6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openImagePager(5);
			}
		});
		photoView6.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				deleteDialog = new InputDialog(
						DiscountPraisePostAppraiseActivity.this, "确定删除该图片吗？",
						"", "", "", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								SelectedPhotos.paths.remove(5);
								imagePaths.clear();
								imagePaths
										.addAll(SelectedPhotos.paths);
								refreshImageViews();

								deleteDialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								deleteDialog.dismiss();
							}

						});
				deleteDialog.show();
				return true;
			}
		});
		addButton6 = (ImageView) findViewById(R.id.appraise_add_iv6);
		addButton6.setOnClickListener(clickListener);

		photoView7 = (ImageView) findViewById(R.id.appraise_iv7);
		photoView7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openImagePager(6);
			}
		});
		photoView7.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				deleteDialog = new InputDialog(
						DiscountPraisePostAppraiseActivity.this, "确定删除该图片吗？",
						"", "", "", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								SelectedPhotos.paths.remove(6);
								imagePaths.clear();
								imagePaths
										.addAll(SelectedPhotos.paths);
								refreshImageViews();

								deleteDialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								deleteDialog.dismiss();
							}

						});
				deleteDialog.show();
				return true;
			}
		});
		addButton7 = (ImageView) findViewById(R.id.appraise_add_iv7);
		addButton7.setOnClickListener(clickListener);

		photoView8 = (ImageView) findViewById(R.id.appraise_iv8);
		photoView8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openImagePager(7);
			}
		});
		photoView8.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				deleteDialog = new InputDialog(
						DiscountPraisePostAppraiseActivity.this, "确定删除该图片吗？",
						"", "", "", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								SelectedPhotos.paths.remove(7);
								imagePaths.clear();
								imagePaths
										.addAll(SelectedPhotos.paths);
								refreshImageViews();

								deleteDialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								deleteDialog.dismiss();
							}

						});
				deleteDialog.show();
				return true;
			}
		});
		addButton8 = (ImageView) findViewById(R.id.appraise_add_iv8);
		addButton8.setOnClickListener(clickListener);

		photoView9 = (ImageView) findViewById(R.id.appraise_iv9);
		photoView9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openImagePager(8);
			}
		});
		photoView9.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				deleteDialog = new InputDialog(
						DiscountPraisePostAppraiseActivity.this, "确定删除该图片吗？",
						"", "", "", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								SelectedPhotos.paths.remove(8);
								imagePaths.clear();
								imagePaths
										.addAll(SelectedPhotos.paths);
								refreshImageViews();

								deleteDialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								deleteDialog.dismiss();
							}

						});
				deleteDialog.show();
				return true;
			}
		});
		addButton9 = (ImageView) findViewById(R.id.appraise_add_iv9);
		addButton9.setOnClickListener(clickListener);
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	/**
	 * One listener serves the title bar's back and confirm buttons and all nine add buttons,
	 * picking the action by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.left_titlebar_layout:
				confirmExit();

				break;
			case R.id.right_titlebar_layout:
				// validateInput shows its own message and focuses the text box on failure, so
				// nothing else happens here when it returns false.
				if (validateInput()) {
					// A user counts as signed in only if App.currentUser is set and has a positive
					// id. Anyone else is sent to Login, and the review stays on screen so it can
					// be submitted afterwards.
					if (App.currentUser != null
							&& App.currentUser.getUserId() > 0) {
						// Both branches build the same task. Below API level 11 it is started with
						// plain execute, and otherwise it runs on the static executor shared by
						// all instances of this screen.
						if (Build.VERSION.SDK_INT < 11) {
							new PostAppraiseTask(
									DiscountPraisePostAppraiseActivity.this,
									R.string.posting_data,
									R.string.posting_data_fail).execute();
						} else {
							new PostAppraiseTask(
									DiscountPraisePostAppraiseActivity.this,
									R.string.posting_data,
									R.string.posting_data_fail)
									.executeOnExecutor(executor);
						}
					} else {
						Intent intent = new Intent(
								DiscountPraisePostAppraiseActivity.this,
								Login.class);
						UiUtils.startIntent(
								DiscountPraisePostAppraiseActivity.this, intent);
						UiUtils.showMessage(
								DiscountPraisePostAppraiseActivity.this, "请先登录！");
					}
				}
				break;
			case R.id.appraise_add_iv1:
			case R.id.appraise_add_iv2:
			case R.id.appraise_add_iv3:
			case R.id.appraise_add_iv4:
			case R.id.appraise_add_iv5:
			case R.id.appraise_add_iv6:
			case R.id.appraise_add_iv7:
			case R.id.appraise_add_iv8:
			case R.id.appraise_add_iv9:
				// Any of the nine add buttons opens the same chooser, because photos are always
				// appended to the end of the list and never placed in a particular slot.
				pickTypeDialog = new ConfirmDialog(
						DiscountPraisePostAppraiseActivity.this, "请选择评价图片上传方式",
						"", "手机拍照", "本地相册", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								pickTypeDialog.dismiss();

								// Both choices ask for the same three permissions.
								// RxPermissions.request emits a single Boolean that is true only
								// when all of them are granted.
								new RxPermissions(DiscountPraisePostAppraiseActivity.this)
										.request("android.permission.CAMERA",
												"android.permission.READ_EXTERNAL_STORAGE",
												"android.permission.WRITE_EXTERNAL_STORAGE")
										.subscribe(new EmptyObserver() {
											@Override
											public void onNext(Object value) {
												handlePermissionResult((Boolean) value);
											}

											public void handlePermissionResult(
													Boolean hasPermission) {
												if (hasPermission) {
													CameraUtil
															.takePhoto(DiscountPraisePostAppraiseActivity.this,
																	new CameraUtil.CaptureCallback() {
																		@Override
																		public void onCaptured(
																				String imagePath) {
																			// Only the path is stored here; the photo joins the
																			// list in onActivityResult once the capture returns
																			// RESULT_OK.
																			capturedImagePath = imagePath;
																		}
																	});
												} else {
													UiUtils.showMessage(
															DiscountPraisePostAppraiseActivity.this,
															getString(
																	R.string.permission_err,
																	"照相机相关"));
												}
											}
										});
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								pickTypeDialog.dismiss();

								new RxPermissions(DiscountPraisePostAppraiseActivity.this)
										.request("android.permission.CAMERA",
												"android.permission.READ_EXTERNAL_STORAGE",
												"android.permission.WRITE_EXTERNAL_STORAGE")
										.subscribe(new EmptyObserver() {
											@Override
											public void onNext(Object value) {
												handlePermissionResult((Boolean) value);
											}

											public void handlePermissionResult(
													Boolean hasPermission) {
												if (hasPermission) {
													// Sets the album screen's selection limit to nine,
													// matching the nine slots here.
													App.photoPickLimit = 9;
													// The album screen is expected to fill
													// SelectedPhotos.paths, which onResume then
													// reads.
													UiUtils.startIntent(
															DiscountPraisePostAppraiseActivity.this,
															new Intent(
																	DiscountPraisePostAppraiseActivity.this,
																	PhotoShowActivity.class));
												} else {
													UiUtils.showMessage(
															DiscountPraisePostAppraiseActivity.this,
															getString(
																	R.string.permission_err,
																	"照相机相关"));
												}
											}
										});
							}
						});
				pickTypeDialog.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// This runs on first display and on each return from the album, pager or camera, so it is
		// where outside changes to the shared list become visible.
		super.onResume();

		// A non-empty shared list always wins and overwrites imagePaths. For example, after the
		// album returns with three paths, imagePaths becomes those three.
		if (SelectedPhotos.paths != null
				&& SelectedPhotos.paths.size() > 0) {
			imagePaths.clear();
			imagePaths.addAll(SelectedPhotos.paths);
		} else if (imagePaths != null && imagePaths.size() > 0) {
			if (SelectedPhotos.paths == null) {
				SelectedPhotos.paths = new ArrayList<String>();
			}
			for (String imagePath : imagePaths) {
				if (!TextUtils.isEmpty(imagePath)) {
					SelectedPhotos.paths.add(imagePath);
				}
			}
		}
		refreshImageViews();
	}

	/**
	 * Shows the first N photo slots and hides their add buttons, where N is the number of selected
	 * images. When the list is empty, every slot is reset to the add state.
	 */
	private void refreshImageViews() {
		// Every slot is first reset to show its add button. The switch then turns on photos for
		// the first size() slots, so a list of 4 shows photos in slots 1 to 4 and add buttons in
		// slots 5 to 9.
		if (SelectedPhotos.paths.size() >= 0) {
			photoView1.setVisibility(View.GONE);
			addButton1.setVisibility(View.VISIBLE);
			photoView2.setVisibility(View.GONE);
			addButton2.setVisibility(View.VISIBLE);
			photoView3.setVisibility(View.GONE);
			addButton3.setVisibility(View.VISIBLE);
			photoView4.setVisibility(View.GONE);
			addButton4.setVisibility(View.VISIBLE);
			photoView5.setVisibility(View.GONE);
			addButton5.setVisibility(View.VISIBLE);
			photoView6.setVisibility(View.GONE);
			addButton6.setVisibility(View.VISIBLE);
			photoView7.setVisibility(View.GONE);
			addButton7.setVisibility(View.VISIBLE);
			photoView8.setVisibility(View.GONE);
			addButton8.setVisibility(View.VISIBLE);
			photoView9.setVisibility(View.GONE);
			addButton9.setVisibility(View.VISIBLE);

			// A size of 0 matches no case, which leaves all nine add buttons showing from the
			// reset above.
			switch (SelectedPhotos.paths.size()) {
			case 1:
				photoView1.setVisibility(View.VISIBLE);
				addButton1.setVisibility(View.GONE);
				break;
			case 2:
				photoView1.setVisibility(View.VISIBLE);
				addButton1.setVisibility(View.GONE);

				photoView2.setVisibility(View.VISIBLE);
				addButton2.setVisibility(View.GONE);
				break;
			case 3:
				photoView1.setVisibility(View.VISIBLE);
				addButton1.setVisibility(View.GONE);

				photoView2.setVisibility(View.VISIBLE);
				addButton2.setVisibility(View.GONE);

				photoView3.setVisibility(View.VISIBLE);
				addButton3.setVisibility(View.GONE);
				break;
			case 4:
				photoView1.setVisibility(View.VISIBLE);
				addButton1.setVisibility(View.GONE);

				photoView2.setVisibility(View.VISIBLE);
				addButton2.setVisibility(View.GONE);

				photoView3.setVisibility(View.VISIBLE);
				addButton3.setVisibility(View.GONE);

				photoView4.setVisibility(View.VISIBLE);
				addButton4.setVisibility(View.GONE);
				break;
			case 5:
				photoView1.setVisibility(View.VISIBLE);
				addButton1.setVisibility(View.GONE);

				photoView2.setVisibility(View.VISIBLE);
				addButton2.setVisibility(View.GONE);

				photoView3.setVisibility(View.VISIBLE);
				addButton3.setVisibility(View.GONE);

				photoView4.setVisibility(View.VISIBLE);
				addButton4.setVisibility(View.GONE);

				photoView5.setVisibility(View.VISIBLE);
				addButton5.setVisibility(View.GONE);

				break;
			case 6:
				photoView1.setVisibility(View.VISIBLE);
				addButton1.setVisibility(View.GONE);

				photoView2.setVisibility(View.VISIBLE);
				addButton2.setVisibility(View.GONE);

				photoView3.setVisibility(View.VISIBLE);
				addButton3.setVisibility(View.GONE);

				photoView4.setVisibility(View.VISIBLE);
				addButton4.setVisibility(View.GONE);

				photoView5.setVisibility(View.VISIBLE);
				addButton5.setVisibility(View.GONE);

				photoView6.setVisibility(View.VISIBLE);
				addButton6.setVisibility(View.GONE);

				break;
			case 7:
				photoView1.setVisibility(View.VISIBLE);
				addButton1.setVisibility(View.GONE);

				photoView2.setVisibility(View.VISIBLE);
				addButton2.setVisibility(View.GONE);

				photoView3.setVisibility(View.VISIBLE);
				addButton3.setVisibility(View.GONE);

				photoView4.setVisibility(View.VISIBLE);
				addButton4.setVisibility(View.GONE);

				photoView5.setVisibility(View.VISIBLE);
				addButton5.setVisibility(View.GONE);

				photoView6.setVisibility(View.VISIBLE);
				addButton6.setVisibility(View.GONE);

				photoView7.setVisibility(View.VISIBLE);
				addButton7.setVisibility(View.GONE);
				break;
			case 8:
				photoView1.setVisibility(View.VISIBLE);
				addButton1.setVisibility(View.GONE);

				photoView2.setVisibility(View.VISIBLE);
				addButton2.setVisibility(View.GONE);

				photoView3.setVisibility(View.VISIBLE);
				addButton3.setVisibility(View.GONE);

				photoView4.setVisibility(View.VISIBLE);
				addButton4.setVisibility(View.GONE);

				photoView5.setVisibility(View.VISIBLE);
				addButton5.setVisibility(View.GONE);

				photoView6.setVisibility(View.VISIBLE);
				addButton6.setVisibility(View.GONE);

				photoView7.setVisibility(View.VISIBLE);
				addButton7.setVisibility(View.GONE);

				photoView8.setVisibility(View.VISIBLE);
				addButton8.setVisibility(View.GONE);
				break;

			case 9:
				photoView1.setVisibility(View.VISIBLE);
				addButton1.setVisibility(View.GONE);

				photoView2.setVisibility(View.VISIBLE);
				addButton2.setVisibility(View.GONE);

				photoView3.setVisibility(View.VISIBLE);
				addButton3.setVisibility(View.GONE);

				photoView4.setVisibility(View.VISIBLE);
				addButton4.setVisibility(View.GONE);

				photoView5.setVisibility(View.VISIBLE);
				addButton5.setVisibility(View.GONE);

				photoView6.setVisibility(View.VISIBLE);
				addButton6.setVisibility(View.GONE);

				photoView7.setVisibility(View.VISIBLE);
				addButton7.setVisibility(View.GONE);

				photoView8.setVisibility(View.VISIBLE);
				addButton8.setVisibility(View.GONE);

				photoView9.setVisibility(View.VISIBLE);
				addButton9.setVisibility(View.GONE);
				break;
			}

			// Entry i is loaded into slot i+1, in the same order the delete handlers and
			// openImagePager use for their indexes.
			for (int i = 0; i < SelectedPhotos.paths.size(); i++) {
				String path = SelectedPhotos.paths.get(i);
				if (!path.startsWith("http:")) {
					path = "file://" + path;
				}
				if (i == 0) {
					App.imageLoader.displayImage(path, photoView1,
							displayOptions);
				} else if (i == 1) {
					App.imageLoader.displayImage(path, photoView2,
							displayOptions);
				} else if (i == 2) {
					App.imageLoader.displayImage(path, photoView3,
							displayOptions);
				} else if (i == 3) {
					App.imageLoader.displayImage(path, photoView4,
							displayOptions);
				} else if (i == 4) {
					App.imageLoader.displayImage(path, photoView5,
							displayOptions);
				} else if (i == 5) {
					App.imageLoader.displayImage(path, photoView6,
							displayOptions);
				} else if (i == 6) {
					App.imageLoader.displayImage(path, photoView7,
							displayOptions);
				} else if (i == 7) {
					App.imageLoader.displayImage(path, photoView8,
							displayOptions);
				} else if (i == 8) {
					App.imageLoader.displayImage(path, photoView9,
							displayOptions);
				}
			}

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The text is stored trimmed, so leading and trailing spaces are lost after a restore.
		outState.putString("appraise_str", contentEdit.getText().toString()
				.trim());
		outState.putFloat("appraise_rating", ratingBar.getRating());
		// The cast needs SelectedPhotos.paths to be an ArrayList at run time; any other List type
		// would throw ClassCastException here and in openImagePager.
		outState.putStringArrayList("imageList",
				(ArrayList<String>) SelectedPhotos.paths);

		super.onSaveInstanceState(outState);
	}

	/**
	 * The screen closes without asking only when the trimmed text is empty and no photos are
	 * selected. A rating alone does not trigger the prompt.
	 */
	private void confirmExit() {
		if (TextUtils
				.isEmpty(contentEdit.getText().toString().trim())
				&& SelectedPhotos.paths.size() <= 0) {
			UiUtils.closeActivity(this);

		} else {
			exitDialog = new InputDialog(this, "确定放弃此次编辑吗？",
					"", "", "", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							exitDialog.dismiss();

							// The shared list is cleared on discard, so photos picked here do not
							// show up the next time a review screen opens.
							SelectedPhotos.paths.clear();
							UiUtils.closeActivity(DiscountPraisePostAppraiseActivity.this);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							exitDialog.dismiss();
						}
					});
			exitDialog.show();
		}
	}

	/**
	 * The pager gets the whole shared list plus the tapped index, so tapping slot 3 opens it at
	 * index 2.
	 */
	public void openImagePager(int position) {
		Intent intent = new Intent(this,
				ImagePagerActivity.class);
		intent.putStringArrayListExtra("images",
				(ArrayList<String>) SelectedPhotos.paths);
		intent.putExtra("image_index", position);
		intent.putExtra("had_save", 0);

		UiUtils.startIntent(this,
				intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same confirmExit check as the title bar's back button.
		// Returning true stops the default handling from closing the screen without the check.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			confirmExit();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CameraUtil.REQUEST_CAPTURE:// 拍照
			try {
				if (resultCode == RESULT_OK) {
					if (!TextUtils.isEmpty(capturedImagePath)) {
						// A tenth photo is turned away with a message, so the list never grows
						// past the nine slots through the camera path.
						if (SelectedPhotos.paths != null
								&& SelectedPhotos.paths.size() >= 9) {
							UiUtils.showMessage(this, "最多只能上传9张图片！");
						} else {
							// The file is compressed where it lies before its path is added, so
							// the slot shows the compressed image.
							ImageUtil.compressImage(capturedImagePath);
							SelectedPhotos.paths.add(capturedImagePath);
							imagePaths.clear();
							imagePaths
									.addAll(SelectedPhotos.paths);
							refreshImageViews();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Called after any non-null server reply, so the next submit always gets a new sequence
	 * number, even when the content is unchanged.
	 */
	private void resetState() {
		lastRating = 0;
		lastContent = null;
		lastImages.clear();
	}

	/**
	 * On a change this also takes a new snapshot, so a second call with the same content returns
	 * false. The first call always returns true because lastContent starts as null.
	 */
	private boolean hasContentChanged() {
		if (lastRating != ratingBar.getRating() || lastContent == null
				|| !lastContent.equals(contentEdit.getText().toString().trim())
				|| hasImagesChanged()) {
			lastRating = ratingBar.getRating();
			lastContent = contentEdit.getText().toString().trim();
			lastImages.clear();
			lastImages.addAll(SelectedPhotos.paths);

			return true;
		}
		return false;
	}

	/**
	 * Lists differ if their sizes differ or any entry differs at the same index. For example, [a,
	 * b] against [b, a] counts as changed.
	 */
	private boolean hasImagesChanged() {
		if (lastImages.size() == SelectedPhotos.paths.size()) {
			for (int i = 0; i < lastImages.size(); i++) {
				if (!lastImages.get(i).equals(
						SelectedPhotos.paths.get(i))) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	private boolean validateInput() {
		boolean isValid = false;
		// Both checks use the trimmed text. "   abc   " counts as 3 characters and fails the
		// 15-character minimum; in either failure the cursor is moved to the end of the text.
		if (contentEdit.getText() == null
				|| contentEdit.getText().toString().trim().equals("")) {
			UiUtils.showMessage(this, "请输入评价内容...");
			contentEdit.requestFocus();
			contentEdit.setSelection(contentEdit.getText().toString().trim()
					.length());
		} else if (contentEdit.getText().toString().trim().length() < 15) {
			UiUtils.showMessage(this, "评价不少于15字...");
			contentEdit.requestFocus();
			contentEdit.setSelection(contentEdit.getText().toString().trim()
					.length());
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * The pool is static, so every instance of this screen shares it for its post tasks.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();

	private PromptDialog progressDialog;


	private DisplayImageOptions displayOptions;

	/**
	 * Builds and sends one review submission and handles the reply. The text and rating are read
	 * in the constructor, while the photos and the sequence number are read in buildParams.
	 */
	private class PostAppraiseTask extends LoadingTask {
		private String contentText;
		private int rating;

		public PostAppraiseTask(Context context, int loadingResId,
				int errResId) {
			super(context, loadingResId, errResId);

			// Reading the views here, when submit is tapped, means the request carries the values
			// from that moment even if the user edits them while it is running.
			contentText = contentEdit.getText().toString().trim();
			// The cast drops the fraction, so a 3.5-star rating is sent as 3.
			rating = (int) ratingBar.getRating();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return buildParams(params);
		}

		protected ResultBO buildParams(Object... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			Map<String, File> fileMap = new HashMap<String, File>();
			map.put("content", contentText);
			map.put("comment_point", rating);
			map.put("store_id", storeId);
			// Each photo is compressed into a new file named from the current time and the
			// source's extension. The files are keyed attachs0, attachs1 and so on by list index.
			if (SelectedPhotos.paths.size() > 0) {
				for (int i = 0; i < SelectedPhotos.paths.size(); i++) {
					String photoType = ImageUtil
							.getExtension(SelectedPhotos.paths.get(i));
					String photoPath = null;
					try {
						photoPath = ImageUtil
								.compressToFile(
										SelectedPhotos.paths
												.get(i),
										System.currentTimeMillis() + "."
												+ photoType, 70);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// A photo whose compression throws or yields an empty path is left out, so the
					// keys can have gaps; for example, a failure at index 1 leaves attachs0 and
					// attachs2.
					if (!TextUtils.isEmpty(photoPath)) {
						fileMap.put("attachs" + i, new File(photoPath));
					}
				}
			}

			// hasContentChanged also updates the snapshot, so this is the only place on the send
			// path where the snapshot advances.
			if (hasContentChanged()) {
				// 内容有变化时生成新的流水号，否则沿用上次的流水号
				seqNumber = TextAndTimeUtils.getCurrentTimestamp()+ App.currentUser.getUserId() +  TextAndTimeUtils.generateRandomCode();


				map.put("seq", seqNumber);
			} else {
				map.put("seq", seqNumber);
			}
			String url = ApiClient
					.buildUrl(ServiceInterface.commentStore);
			String postParams = RequestEncoder.encode(
					ServiceInterface.commentStore, map);
			// The multipart post sends the encoded form fields and the compressed files together
			// to the commentStore endpoint.
			String response = ApiHelper.postMultipart(url, postParams, fileMap);
			if (TextUtils.isEmpty(response)) {
				// An empty response dismisses the task's progress dialog on the UI thread. The
				// parse below still runs, and its result decides what handleResult shows.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						PostAppraiseTask.this.progressDialog.dismiss();

					}
				});

			}
			ResultBO resultbo = ApiHelper.fromJson(response, ResultBO.class);

			// The temporary compressed files are deleted whatever the reply was, since they are
			// built fresh on every send.
			Set<Map.Entry<String, File>> set = fileMap.entrySet();
			for (Map.Entry<String, File> entry : set) {
				if (entry != null) {
					entry.getValue().delete();
				}
			}
			fileMap.clear();

			return resultbo;
		}

		@Override
		public void onResult(Object result) {
			ResultBO resultBO = (ResultBO) result;
			handleResult(resultBO);

		}

		public void handleResult(ResultBO resultBO) {
			// Any parsed reply, success or not, resets the snapshot. A null reply keeps it, so a
			// retry with the same content reuses the sequence number.
			if (resultBO != null) {
				resetState();

				// A resultId of 1 means success. A resultId of -10 shows the server's message and
				// then opens Login, and every other value only shows the message.
				if (resultBO.getResultId() == 1) {
					UiUtils.showMessage(
							DiscountPraisePostAppraiseActivity.this,
							resultBO.getResultMsg());

					UiUtils.hideKeyboard(contentEdit);

					DiscountPraiseInfoBO entity = ApiHelper
							.fromJson(resultBO.getResultData(),
									DiscountPraiseInfoBO.class);

					if (entity != null) {
						// The entity is filled from the current user and the screen's own values
						// so the caller can show the new review without reloading. comment_time
						// uses the device clock in the yyyy.MM.dd HH:mm pattern.
						entity.comment_memberid = App.currentUser.getUserId();
						entity.comment_membername = App.currentUser
								.getUserName();
						entity.member_avatar = App.currentUser.getUserAvatar();
						entity.userLevel = new ArrayList<>();
						entity.imageList = new ArrayList<>();
						// The paths are copied into the entity before the shared list is cleared
						// below, so clearing does not empty imageList.
						entity.imageList.addAll(SelectedPhotos.paths);
						entity.comment_content = contentEdit.getText()
								.toString().trim();
						entity.comment_point = (int) ratingBar.getRating();
						entity.comment_time = new SimpleDateFormat(
								"yyyy.MM.dd HH:mm").format(new Date());
						entity.store_reply = "";
						entity.comment_reply_num = 0;
						entity.StoreCommentReplyList = new ArrayList<>();
						entity.isZhanKai = 0;// 默认为不展开
						entity.isLocalTime = true;
					}

					Intent intent = new Intent();
					intent.putExtra("discountPraiseInfoBo", entity);
					// The caller receives result code 5200 with the entity under
					// "discountPraiseInfoBo". If the reply data did not parse, the extra is null.
					setResult(5200, intent);

					if (SelectedPhotos.paths != null) {
						SelectedPhotos.paths.clear();
					}

					UiUtils.closeActivity(DiscountPraisePostAppraiseActivity.this);
				} else {
					UiUtils.showMessage(
							DiscountPraisePostAppraiseActivity.this,
							resultBO.getResultMsg());
					if (resultBO.getResultId() == -10) {
						UiUtils.startIntent(
								DiscountPraisePostAppraiseActivity.this,
								new Intent(
										DiscountPraisePostAppraiseActivity.this,
										Login.class));
					}
				}
			} else {
				// A null result means the reply could not be parsed into a ResultBO, so only a
				// generic busy message is shown and the content stays on screen for a retry.
				UiUtils.showMessage(
						DiscountPraisePostAppraiseActivity.this,
						"服务器繁忙，请重试！");
			}
		}
	}



}
