/*
 * Shows a pull-to-refresh list of game entries under an auto-advancing banner gallery, and opens
 * the matching screen when an entry or a banner is tapped. initView builds the title bar and the
 * list, then loadGames fetches page 1 of the encoded game-list endpoint; on the first successful
 * load the banner pictures go to downloadAdImages, whose worker thread saves GIF thumbnails to
 * files and then, through adHandler, has showAdBanner build the gallery and its dots.
 * Pull-to-refresh reloads page 1 and load-more appends the next page, all into the gameItems list
 * behind the adapter. A Timer-driven PositionTimerTask advances the gallery every three seconds
 * through selectionHandler; onPause makes it block, a polling thread wakes it after onResume, and
 * onDestroy stops both, cancels the timer and deletes the saved files.
 */
package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.DetailWebViewActivity;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.bobing.BoBingHomePageActivity;
import com.calmevio.putianapp.activity.discover.MoneyTreeActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryMainActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.adapter.GameListAdapter;
import com.calmevio.putianapp.adapter.GameShufflingAdapter;
import com.calmevio.putianapp.base.AdRouter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.AdBO;
import com.calmevio.putianapp.model.GameBO;
import com.calmevio.putianapp.model.GameListBO;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.GuideGallery;
import com.calmevio.putianapp.util.ImageUtil;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.DragListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends BaseActivity implements View.OnClickListener
{
	private ImageView leftTitleIcon;
	private TextView rightTitleView;
    RelativeLayout headLayout;
    /**
     * Header row holding the banner gallery and its dots; loadGames removes it from the list when
     * the response has no banners.
     */
    View headView;

	private LinearLayout progressLayout;
	private RelativeLayout noDataLayout;
	//游戏列表
	DragListView gameList;
	GameListAdapter gameAdapter;
	//顶部Banner
	public GuideGallery imageGallery;
	/**
	 * Pictures of the first ad_list entry; downloadAdImages sets each item's file and onDestroy
	 * deletes those files.
	 */
	private List<AdBO> adList;
	/** 广告栏小点 */
	private LinearLayout pointLayout;
	/**
	 * Text handed to GameTextActivity by the right title button; when null or empty a placeholder
	 * text is sent instead.
	 */
	private  String gamesText;
	
	private int pageIndex = 0;

	
	public List<String> stringItems;
	
	public long lastActionTime = 0;

	/**
	 * Index of the dot that currently has the focus drawable; it starts at 0 to match the first
	 * dot showAdBanner focuses.
	 */
	private int currentPoint = 0;

	Uri pendingUri;

	private Thread wakeThread = null;
	private boolean destroyed = false;

    /**
     * Static, so every instance of this activity shares it: onResume sets it false, the wake
     * thread's next tick sees that, resumes the slider task and sets it back to true, so one
     * resume causes one wake.
     */
    public static boolean resumePending = true;

    /**
     * Static and replaced on each initBannerAndList; the wake thread, onPause and onDestroy all
     * reach the task through this field.
     */
    public static PositionTimerTask sliderTask = null;
    int selectedPosition = 0;

	/**
	 * Runs PositionTimerTask on its own single thread; onDestroy cancels it and sets it to null.
	 */
	Timer timer = new Timer();

    /**
     * Shared by reference with gameAdapter, so changing this list and calling notifyDataSetChanged
     * is how the rows are updated.
     */
    List<GameListBO> gameItems = new ArrayList<>();
	/**
	 * Page last requested; page 1 comes from loadGames or a refresh, and loadNextPage increments
	 * it before each request.
	 */
	int currentPage = 1;
	private boolean firstLoad = false;

    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_game);
		initTitleViews();
        initBannerAndList();

        // Set before loadGames so its first successful response starts downloadAdImages; the flag
        // is then cleared so later responses skip it.
        firstLoad = true;
		loadGames();
    }



	private void initTitleViews(){
		leftTitleIcon = (ImageView) findViewById( R.id.left_titlebar_iv );
		leftTitleIcon.setOnClickListener(this);

		rightTitleView = (TextView) findViewById(R.id.right_titlebar_iv);
		rightTitleView.setOnClickListener(this);
	}



    private void initBannerAndList()
    {
        sliderTask = new PositionTimerTask();
        // First run after 3 s, then every 3 s; because the task can block in wait on the timer's
        // single thread, fixed-rate scheduling may fire several delayed runs back to back once it
        // is resumed.
        timer.scheduleAtFixedRate(sliderTask, 3000, 3000);

        //轮播条设置
        wakeThread = new Thread()
        {
            public void run()
            {
                // The loop ends only after onDestroy sets destroyed, checked once per 1.5 s sleep,
                // so the thread can outlive the activity by up to one sleep.
                while (!GameActivity.this.destroyed)
                {
                    try
                    {
                        sleep(1500);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    if (sliderTask != null)
                    {
                        // Holding the task's monitor is required for notifyAll; without it the
                        // call throws IllegalMonitorStateException.
                        synchronized (sliderTask)
                        {
                            if (!resumePending)
                            {
                                sliderTask.running = true;
                                sliderTask.notifyAll();
                            }
                        }
                    }
                    resumePending = true;
                }
            }
        };

        wakeThread.start();


		// These views are looked up here, and loadGames, which runs right after initBannerAndList, uses
		// them. This call must stay before loadGames.
		progressLayout = (LinearLayout)findViewById( R.id.progress_layout );
		noDataLayout = (RelativeLayout)findViewById(R.id.layout_no_data);
		//游戏列表
		gameList = (DragListView)findViewById( R.id.game_list );
		gameAdapter = new GameListAdapter(this, gameItems);
		gameList.setAdapter(gameAdapter);
        gameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the ListView, so the position counts the header
                // row as well as the game rows.
                GameListBO item = (GameListBO)((ListView) parent).getItemAtPosition(position);

                int module = item.getGames_module();
                int type = item.getRelation_type();
                int relationId = item.getRelation_id();
                String url = item.getUri();
                String name = item.getLink_title();

                int isLimit = item.getIs_limit();

                // An is_limit of 0 routes by games_module; any other value routes by relation_type
                // and relation_id instead, and unlisted codes do nothing.
                if(isLimit == 0){
                    //进入相应模块
                    switch (module){
                        // Module 8 requires a logged-in user; a guest is sent to the login screen
                        // with a prompt instead.
                        case 8:
                            if(App.isGuest()){
                                Intent intent = new Intent(GameActivity.this, Login.class);
                                UiUtils.startIntent(GameActivity.this, intent);
                                UiUtils.showMessage(GameActivity.this, "请先登录！");
                            } else {
                                Intent intent = new Intent(GameActivity.this, MoneyTreeActivity.class);
                                UiUtils.startIntent(GameActivity.this, intent);
                            }
                            break;
                        // Module 10 opens the web view with the entry's uri and link title, with
                        // no login check.
                        case 10:
                            Intent intent = new Intent(GameActivity.this, DetailWebViewActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("titleName", name);
                            UiUtils.startIntent(GameActivity.this, intent);
                            break;
                        case 11:
                            if(App.isGuest()){
                                Intent intent2 = new Intent(GameActivity.this, Login.class);
                                UiUtils.startIntent(GameActivity.this, intent2);
                                UiUtils.showMessage(GameActivity.this, "请先登录！");
                            } else {
								// These App flags are reset before the screen opens; as with
								// module 8, a guest goes to login instead.
								App.isBoBingLoaded = false;
								App.isShareEnabled = false;
                                Intent intent2 = new Intent(GameActivity.this, BoBingHomePageActivity.class);
                                UiUtils.startIntent(GameActivity.this, intent2);
                            }
                            break;
						case 18:
							// Module 18 resets three App fields and passes should_get_lottery_bmp
							// as 1 before opening the lottery screen.
							App.wheelSpinsLeft = 0;
							App.lotteryLoginPending = false;
							App.isLoadingMore = false;
							Intent intentLottery = new Intent(GameActivity.this, LotteryMainActivity.class);
							intentLottery.putExtra("should_get_lottery_bmp", 1);
							UiUtils.startIntent(GameActivity.this, intentLottery);
							break;
                        default:
                            break;
                    }
                } else {
                    switch (type){
                        // Type 5 wraps relation_id in a QuestionBO whose only set field is the id,
                        // while type 6 passes the raw int.
                        case 5:
                            Intent intent = new Intent(GameActivity.this, ZhiPutianDetailActivityNew.class);
                            QuestionBO data = new QuestionBO();
                            data.setId(relationId);
                            intent.putExtra("data", data);
                            UiUtils.startIntent(GameActivity.this, intent);
                            break;
                        case 6:
                            Intent intent2 = new Intent(GameActivity.this, ShowPutianDetialActivityNew.class);
                            intent2.putExtra("data", relationId);
                            UiUtils.startIntent(GameActivity.this, intent2);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
		gameList.setOnRefreshListener(new DragListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// A refresh always restarts at page 1, so the next load-more asks for page 2.
				currentPage = 1;

				//请求接口
				final HashMap<String,Object> params = new HashMap<String, Object>();
				params.put("page", currentPage);
				params.put("prePage", 10);
                ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getGameList, params), ServiceInterface.getGameList, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        // Only a non-empty body is decoded; an empty or null one reaches fromJson
                        // unchanged.
                        String resultDesc = !TextUtils.isEmpty(content) ? RequestEncoder.decode(content) : content;

                        ResultBO resultBO = ApiHelper.fromJson(resultDesc, ResultBO.class) ;

                        if(resultBO != null){
                            if (resultBO.getResultId() == 1)
                            {
								gameList.refreshComplete();
                                GameBO mBO = ApiHelper.fromJson(resultBO.getResultData(), GameBO.class) ;

                                //顶部Banner
                                List<AdBO> bannerList = mBO.getAd_list();
								if(bannerList != null && bannerList.size() != 0){
									// Only the first ad_list entry's pictures are kept, whatever
									// the list size.
									adList = bannerList.get(0).pics;
									// Unlike loadGames, this only clears the flag and does not
									// call downloadAdImages, so a refresh does not rebuild the
									// gallery or its dots.
									if (firstLoad)
									{
										firstLoad = false;
									}
                                }
                                //游戏列表
								List<GameListBO> readList = mBO.getGames_list();;
                                if (readList != null && readList.size() > 0)
                                {
                                    // Clearing before adding replaces the rows; an empty or
                                    // missing games list keeps the old rows and only shows a
                                    // message.
                                    gameItems.clear();
                                    gameItems.addAll(readList);
									gameAdapter.notifyDataSetChanged();
                                }
								else
								{
									gameList.refreshComplete();
									UiUtils.showMessage(GameActivity.this, "网络刚才在开小差，检查后再试吧 ");
                                }
							}
							else if (resultBO.getResultId() == -10)
							{
								gameList.refreshComplete();
								UiUtils.showMessage( GameActivity.this, resultBO.getResultMsg());
								Intent loginIntent = new Intent(GameActivity.this, Login.class);
								UiUtils.startIntent(GameActivity.this, loginIntent);
                            }
                        }
						else
						{
							gameList.refreshComplete();
							UiUtils.showMessage( GameActivity.this, "网络刚才在开小差，检查后再试吧 ");
						}
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
						gameList.refreshComplete();
						UiUtils.showMessage( GameActivity.this, "网络刚才在开小差，检查后再试吧 ");
                        super.onFailure(error, content);
                    }
                });
			}

			@Override
			public void onLoadMore() {
				loadNextPage();
			}
		});


        //加载顶部
        headView = LayoutInflater.from(this).inflate(R.layout.game_praise_head_view, null);

        headLayout = (RelativeLayout)headView.findViewById(R.id.listview_head);

        imageGallery = (GuideGallery) headView.findViewById(R.id.image_wall_gallery);
		imageGallery.setImageActivity(this);
		pointLayout = (LinearLayout) headView.findViewById(R.id.gallery_point_linear);

		gameList.addHeaderView(headView);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The wake thread notices this flag within about 1.5 s and sets the slider task running
		// again.
		resumePending = false;
	}

	@Override
	protected void onDestroy()
	{
		// Ends the wake thread's loop after its current sleep.
		this.destroyed = true;

		if (sliderTask != null)
		{
			// Setting running and notifying lets a task blocked in wait leave its loop. The
			// timer is cancelled right after.
			synchronized (sliderTask)
			{
				sliderTask.running = true;
				sliderTask.notifyAll();
			}
		}

		if (this.timer != null)
		{
			this.timer.cancel();
			// Cleared so this block runs only once even if onDestroy is reached again.
			this.timer = null;
		}
		// Deletes the GIF files downloadAdImages saved, then empties the list the banner adapter
		// was built from.
		if(adList != null){
			for (AdBO ad: adList
					) {
				if(ad != null){
					if(ad.file != null){
						ad.file.delete();
					}
				}
			}
			adList.clear();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// With running false, the next timer run blocks in wait until the wake thread or onDestroy
		// sets it true again.
		sliderTask.running = false;
	}


	/**下载Ad图片*/
	private void downloadAdImages(){
		// The copy is taken here on the calling thread; with no pictures only a toast is shown and
		// no banner is built.
		if (adList != null && adList.size() > 0) {
			final List<AdBO> ads = new ArrayList<AdBO>(adList);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// This loop reads a copy taken when the download started. A refresh that
					// replaces adList, or onDestroy clearing it, does not change what it iterates over.
					List<AdBO> adList = ads;
					for (int i = 0; i < adList.size(); i++) {
						if(adList.get(i) != null){
							// Only thumbnails whose type is gif are downloaded to a file; every
							// other item gets a null file.
							String str = ImageUtil.getFileType(adList.get(i).
									thumb_img);
							if (str != null && str.equals("gif")) {
								try {
									URL url = new URL(adList.get(i).thumb_img);
									HttpURLConnection conn = (HttpURLConnection) url
											.openConnection();
									conn.setRequestMethod("GET");
									// Connect and read each wait at most 10 s, so one slow image
									// delays the banner by up to about 20 s.
									conn.setConnectTimeout(10000);
									conn.setReadTimeout(10000);
									conn.setDoInput(true);
									// 得到输入流
									if (conn.getResponseCode() == 200) {
										InputStream inputStream = conn.getInputStream();
										/* 将inputStream转换为file */
										File dirFile = new File(
												Environment.getExternalStorageDirectory()
														+ File.separator
														+ "calmevio"
														+ File.separator + "gifview" + i
														+ ".jpg");
										// Set before writing, so if the copy below throws, the
										// catch resets it to null.
										adList.get(i).file = dirFile;
										OutputStream outputStream = new FileOutputStream(
												dirFile);
										byte[] buffer = new byte[8 * 1024];
										int len = 0;
										while ((len = inputStream.read(buffer, 0,
												buffer.length)) != -1) {
											outputStream.write(buffer, 0, len);
										}
										outputStream.flush();
										outputStream.close();
										inputStream.close();
									}
									// The banner is shown only after the last index is handled;
									// with three pictures message 1 goes out when i is 2, once all
									// downloads are done, since one thread handles them in order.
									if (i == adList.size() - 1) {
										adHandler.sendEmptyMessage(1);
									}
								} catch (Exception ex) {
									adList.get(i).file = null;
									if (i == adList.size() - 1) {
										adHandler.sendEmptyMessage(1);
										return;
									}
									ex.printStackTrace();
								}
							} else {
								// 不是gif的
								adList.get(i).file = null;
								if (i == adList.size() - 1) {
									adHandler.sendEmptyMessage(1);
								}
							}
						}
					}
				}
			}).start();
		} else {
			Toast.makeText(this, "网络刚才在开小差，检查后再试吧 ",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 展示Banner
	 */
	private void showAdBanner() {
		// Runs on the main thread through adHandler; it sets the adapter and adds one dot per
		// picture, the first dot focused.
		if (adList!= null && adList.size() > 0) {
			GameShufflingAdapter mshufflingadapter = new GameShufflingAdapter(adList,
					this);
			imageGallery.setAdapter(mshufflingadapter);
			for (int i = 0; i < adList.size(); i++) {
				ImageView point = new ImageView(this);
				if (i == 0) {
					point.setBackgroundResource(R.drawable.banner_dian_focus);
				} else {
					point.setBackgroundResource(R.drawable.banner_dian_blur);
				}
				pointLayout.addView(point);
			}

			imageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {


					// AdRouter receives the tapped position together with the current adList.
					AdRouter.route(position, adList, GameActivity.this);
				}

			});
		}
	}

	public void selectBannerDot(int index)
	{
		// Unfocuses the dot at currentPoint and focuses the one at index; if either index has no
		// child, for example before the dots exist, nothing changes.
		View point = pointLayout.getChildAt(currentPoint);
		final View currentPointView = pointLayout.getChildAt(index);
		if (point == null || currentPointView == null) {
			return;
		}
		ImageView pointImage = (ImageView) point;
		ImageView currentPointImage = (ImageView) currentPointView;

		pointImage
				.setBackgroundResource(R.drawable.banner_dian_blur);
		currentPointImage
				.setBackgroundResource(R.drawable.banner_dian_focus);
		currentPoint = index;
	}


	/**
	 * 加载第一页游戏列表
	 */
	private void loadGames()
	{
        // Shows the progress view and hides the no-data view until the response arrives.
        progressLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		currentPage = 1;

		//请求接口
		final HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("page", currentPage);
		params.put("prePage", 10);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getGameList, params), ServiceInterface.getGameList, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				String resultDesc = !TextUtils.isEmpty(content) ? RequestEncoder.decode(content) : content;

				ResultBO resultBO = ApiHelper.fromJson(resultDesc, ResultBO.class) ;

				if(resultBO != null){
					if (resultBO.getResultId() == 1)
					{
						gameList.refreshComplete();
						GameBO mBO = ApiHelper.fromJson(resultBO.getResultData(), GameBO.class) ;

						//顶部Banner
						List<AdBO> bannerList = mBO.getAd_list();
						gamesText = mBO.getGames_text();
						// No banners means the gallery is hidden and the whole header row is
						// removed from the list.
						if(bannerList == null || bannerList.size() == 0){
							imageGallery.setVisibility(View.GONE);
							gameList.removeHeaderView(headView);
						}else{
							adList = bannerList.get(0).pics;
							if (firstLoad)
							{
								// Runs only on the first successful load; later calls just replace
								// adList.
								downloadAdImages();
								firstLoad = false;
							}
						}
						//游戏列表
						List<GameListBO> readList = mBO.getGames_list();;

                        // Progress and no-data views are hidden on success even when the games
                        // list turns out empty.
                        progressLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.GONE);

						if (readList != null && readList.size() > 0)
						{
							gameItems.clear();
							gameItems.addAll(readList);
							gameAdapter.notifyDataSetChanged();

						}
						else
						{
							gameList.refreshComplete();
							UiUtils.showMessage(GameActivity.this, "网络刚才在开小差，检查后再试吧 ");
						}
					}
					else if (resultBO.getResultId() == -10)
					{
                        progressLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						gameList.refreshComplete();
						UiUtils.showMessage( GameActivity.this, resultBO.getResultMsg());
						Intent loginIntent = new Intent(GameActivity.this, Login.class);
						UiUtils.startIntent(GameActivity.this, loginIntent);
					}
					else
					{
                        progressLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						gameList.refreshComplete();
						UiUtils.showMessage( GameActivity.this, resultBO.getResultMsg());
					}
				}
				else
				{
                    progressLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
					gameList.refreshComplete();
					UiUtils.showMessage( GameActivity.this, "网络刚才在开小差，检查后再试吧 ");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				gameList.refreshComplete();
                progressLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				UiUtils.showMessage( GameActivity.this, "网络刚才在开小差，检查后再试吧 ");
				super.onFailure(error, content);
			}
		});
	}

	
	/**
	 * 加载下一页数据
	 */
	private void loadNextPage(){

		// Incremented before the request is sent, so page 2 is asked for after page 1.
		currentPage ++;

		final HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("page", currentPage);
		params.put("prePage", 10);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getGameList, params), ServiceInterface.getGameList, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				String resultDesc = !TextUtils.isEmpty(content) ? RequestEncoder.decode(content) : content;

				ResultBO resultBO = ApiHelper.fromJson(resultDesc, ResultBO.class) ;

				if(resultBO != null){
					if (resultBO.getResultId() == 1)
					{
						GameBO mBO = ApiHelper.fromJson(resultBO.getResultData(), GameBO.class) ;

						//游戏列表
						List<GameListBO> readList = mBO.getGames_list();;

						if (readList != null && readList.size() > 0)
						{
							// Appends to the rows already shown, without clearing.
							gameItems.addAll(readList);
							gameAdapter.notifyDataSetChanged();

							// Compares the total row count, not this page's size: 6 rows from page
							// 1 plus 3 from page 2 gives 9, which is below 10, so true is passed.
							if(gameItems.size()<10)
							{
								gameList.setFooterLoadFinished(true);
							}
							else
							{
								gameList.setFooterLoadFinished(false);
							}
						}
						else
						{
							gameList.setFooterLoadFinished(false);
                            UiUtils.showMessage(GameActivity.this, resultBO.getResultMsg());
						}
					}
					else
					{
						gameList.setFooterLoadFinished(false);
                        UiUtils.showMessage(GameActivity.this, resultBO.getResultMsg());
                    }
				}
				else
				{
					gameList.setFooterLoadFinished(false);
					UiUtils.showMessage( GameActivity.this, "网络刚才在开小差，检查后再试吧 ");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				gameList.setFooterLoadFinished(false);        //终止获取更多数据
				UiUtils.showMessage( GameActivity.this, "网络刚才在开小差，检查后再试吧 ");
				super.onFailure(error, content);
			}
		});
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
            case R.id.left_titlebar_iv:
                UiUtils.closeActivity(this);
                break;

			// Opens GameTextActivity with the text saved by the last successful loadGames.
			case R.id.right_titlebar_iv:
			    Intent intent = new Intent(this,GameTextActivity.class);
			    if(gamesText != null && gamesText.length() > 0)
                {
                    intent.putExtra("text", gamesText);
                }
                else
                {
                    intent.putExtra("text", "暂无信息");
                }
				UiUtils.startIntent(this, intent);
			    break;
		}
	}

	/**
	 * A user counts as a guest when there is no current user or its id is 0 or less.
	 */
	private boolean isGuest(){
		return (App.currentUser == null) || (App.currentUser.getUserId() <= 0);
	}

	/**
	 * 轮播条Task
	 */
	public class PositionTimerTask extends TimerTask
	{
		/**
		 * Volatile because onPause writes it on the main thread while the timer thread reads it.
		 */
		public volatile boolean running = true;

		@Override
		public void run() {

			synchronized (this)
			{
				// The while loop rechecks running after every wakeup; sleep keeps the monitor for
				// 100 ms, while wait releases it so the wake thread can notify.
				while (!this.running)
				{
					try {
						Thread.sleep(100);
						this.wait();
					}
					catch (InterruptedException rx)
					{
						// Clears the interrupt flag so the loop can go back to waiting instead of
						// seeing the interrupt again.
						Thread.interrupted();
					}
				}
			}

			try
			{
				// Runs on the timer thread and only reads the gallery's position; a selected
				// position of 2 gives 3, which selectionHandler then applies on the main thread.
				selectedPosition = imageGallery.getSelectedItemPosition() + 1;

				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("pos", selectedPosition);
				msg.setData(bundle);
				msg.what = 1;
				selectionHandler.sendMessage(msg);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Created on the main thread with the activity, so its handler runs there; the download thread
	 * posts message 1 to have showAdBanner build the views.
	 */
	Handler adHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
                case 1:
                    showAdBanner();
                    break;
                case 2:
                    downloadAdImages();
                    break;
				case 3:
					Toast.makeText(GameActivity.this, "网络刚才在开小差，检查后再试吧 ",
							Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

	/**
	 * Applies the position sent by PositionTimerTask, so the gallery's selection changes only on
	 * the main thread.
	 */
	final Handler selectionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what)
			{
                case 1:
                    imageGallery.setSelection(msg.getData().getInt("pos"));
                    break;

			}
		}
	};
}
