/*
 * Shows a paged list of fans for the member whose id arrives in the be_member_id extra, titled
 * with member_name when it is present. initView builds the title bar and list, then loadFans
 * fetches page 1 into fansList. Reaching or tapping the list footer increments page and calls
 * loadNextPage, which appends the next page's rows. Both requests encode a map with
 * RequestEncoder, post it through ApiClient and decode the reply before parsing it into a
 * ResultBO; resultId 1 carries the rows, and -10 opens Login and closes this screen.
 * loadingNextPage and the footer's NO_MORE text together decide whether another page may be
 * requested.
 */
package com.calmevio.putianapp.activity.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.FansBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述: 【个人】粉丝列表
 */
public class PersonalCenterFansActivity extends BaseActivity {
	private Activity activity;
	private TitleBar titleBar;
	private FansAdapter adapter;
	private ListView listView;
	private View footerView;
	private LinearLayout footerLayout;
	private LinearLayout listProgress;
	private ProgressBar footerProgress;
	private RelativeLayout noDataLayout;
	private TextView footerMoreText;
	private String memberName;
	private int memberId;
	/**
	 * Backs FansAdapter. loadFans replaces its contents, loadNextPage appends to it, and item
	 * clicks index into it by list position.
	 */
	private List<FansBO> fansList = new ArrayList<FansBO>();
	/**
	 * One-based page number sent with every request. It is raised before loadNextPage runs and
	 * lowered again only when that request fails.
	 */
	private int page = 1;
	/**
	 * Set at the start of loadNextPage and cleared when its reply or failure arrives, so neither
	 * paging trigger can start a second request meanwhile.
	 */
	private boolean loadingNextPage = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_show_putian_personal_fans);
		activity = this;
		// A missing extra leaves memberId at -1, which loadFans treats as no member and shows the
		// empty view without any request.
		memberId = getIntent().getIntExtra("be_member_id", -1);
		memberName = getIntent().getStringExtra("member_name");
		initTitleBar();
		initListViews();
		loadFans();
	}

	private void initListViews() {
		listProgress = (LinearLayout) findViewById(R.id.list_progress);
		noDataLayout = (RelativeLayout) findViewById(R.id.list_no_data_layout);
		noDataLayout.findViewById(R.id.no_data_text_refresh).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//再次刷新网络
				page = 1;
				loadFans();
			}
		});
		listView = (ListView) findViewById(R.id.show_personal_fans_listview);
		adapter = new FansAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, PersonalCenterMainActivity.class);
				// List positions match fansList because the footer is the only extra row and it
				// sits after every item.
				intent.putExtra("member_id", fansList.get(position).member_id);
                UiUtils.startIntent(activity,intent);
			}
		});
		footerView = LayoutInflater.from(activity).inflate(R.layout.list_footer, null);
		footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
		footerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 读取下一页
				if (!loadingNextPage && !footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE)) {
					page ++;
					footerProgress.setVisibility(View.VISIBLE);
					footerMoreText.setText(FooterText.LOADING);
					loadNextPage();
				}
			}
		});
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
		listView.addFooterView(footerView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row visible. Because getCount
				// includes the footer, that row is the footer: with 10 fans the count is 11, so
				// position 10 must be on screen.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
						view.getLastVisiblePosition() == view.getCount() - 1) {
					if (!loadingNextPage && !footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE)) {
						// 读取下一页
						page ++;
						footerLayout.setVisibility(View.VISIBLE);
						footerProgress.setVisibility(View.VISIBLE);
						footerMoreText.setText(FooterText.LOADING);
						loadNextPage();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

	}
	private void loadFans() {
		if (memberId > 0) {
			listProgress.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("be_member_id", memberId);
			// The retry button resets page to 1 first, so after paging it reloads from the
			// first page.
			map.put("page", page);
			map.put("pagesize", 10);
			// The action name is passed to both encode and postAsync, so a change of endpoint must
			// update both.
			String cryString = RequestEncoder.encode(ServiceInterface.getMemberBeSubscribeList, map);
			ApiClient.postAsync(cryString, ServiceInterface.getMemberBeSubscribeList, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					listProgress.setVisibility(View.GONE);
					String result;
					if (!TextUtils.isEmpty(content)) {
						result = RequestEncoder.decode(content);
					} else {
						result = content;
					}
					// When fromJson yields null, the reply is handled like a network error and the
					// retry view is shown.
					ResultBO rb = ApiHelper.fromJson(result, ResultBO.class);
					if (rb != null) {
						if (rb.getResultId() == 1) {
							List<FansBO> sp = ApiHelper.fromJsonList(rb.getResultData(),
									new TypeToken<ArrayList<FansBO>>() {}.getType());
							// Clearing first makes the retry button replace the rows instead of
							// appending a second copy of page 1.
							fansList.clear();
							fansList.addAll(sp);
							adapter.notifyDataSetChanged();
						} else {
							UiUtils.showMessage(activity,rb.getResultMsg());
							// The server's message is shown first; -10 then sends the user to
							// Login and finishes this activity.
							if (rb.getResultId() == -10) {
								UiUtils.startIntent(activity,new Intent(activity, Login.class));
								UiUtils.closeActivity(activity);
							}
						}
					} else {
						noDataLayout.setVisibility(View.VISIBLE);
						UiUtils.showMessage(activity,"网络连接不正确，请检查一下您的网络");
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					noDataLayout.setVisibility(View.VISIBLE);
					listProgress.setVisibility(View.GONE);
					UiUtils.showMessage(activity,"网络连接不正确，请检查一下您的网络");
					super.onFailure(error, content);
				}
			});
		} else {
			// With no valid member id, the empty view with its retry button is all that is shown.
			listProgress.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Requests the page the caller already advanced to and appends its rows to fansList. The
	 * endpoint and page size of 10 match loadFans, so pages line up with the first load.
	 */
	private void loadNextPage() {
		loadingNextPage = true;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("be_member_id", memberId);
		map.put("page", page);
		map.put("pagesize", 10);
		String cryString = RequestEncoder.encode(ServiceInterface.getMemberBeSubscribeList, map);
		ApiClient.postAsync(cryString, ServiceInterface.getMemberBeSubscribeList, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				loadingNextPage = false;
				String result;
				if (!TextUtils.isEmpty(content)) {
					result = RequestEncoder.decode(content);
				} else {
					result = content;
				}
				ResultBO resultBO = ApiHelper.fromJson(result, ResultBO.class);
				if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        List<FansBO> comments = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<ArrayList<FansBO>>() {}.getType());
						// With rows, the footer keeps its LOADING text, so the next scroll or tap
						// can fetch the following page.
						if (comments != null && comments.size() > 0) {
							fansList.addAll(comments);
							adapter.notifyDataSetChanged();
						} else {
							UiUtils.showMessage(activity,"暂无数据");
						}
                    } else if (resultBO.getResultId() == 0) {
						footerProgress.setVisibility(View.GONE);
						footerMoreText.setText(FooterText.NO_MORE);
						adapter.notifyDataSetChanged();
                    } else {
						UiUtils.showMessage(activity,resultBO.getResultMsg());
						if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(activity,new Intent(activity, Login.class));
							UiUtils.closeActivity(activity);
                        }
                    }
				} else {
					// An unparseable reply also ends paging through the NO_MORE text, and page
					// stays at the number just requested.
					footerProgress.setVisibility(View.GONE);
					footerMoreText.setText(FooterText.NO_MORE);
					UiUtils.showMessage(activity,"网络刚才在开小差，检查后再试吧");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Stepping page back lets the next trigger ask for the same page again. The footer
				// text stays LOADING, which keeps both triggers enabled.
				page --;
				loadingNextPage = false;
				noDataLayout.setVisibility(View.VISIBLE);
				listProgress.setVisibility(View.GONE);
				UiUtils.showMessage(activity,"网络连接不正确，请检查一下您的网络");
				super.onFailure(error, content);
			}
		});
	}
	
	/*
	 * 初始化标题
	 */
	private void initTitleBar(){
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		// An empty or missing member_name falls back to the generic title.
		if(!TextUtils.isEmpty(memberName)){
			titleBar.setTitle(memberName + "的粉丝", this);
		}else{
			titleBar.setTitle("粉丝列表", this);
		}
		titleBar.setBackButton(this);
	}

	/**
	 * Renders fansList rows and reuses row views through a FansViewHolder kept in each view's tag.
	 * getItem and getItemId return no data, so click handling reads fansList directly.
	 */
	private final class FansAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FansBO fans = fansList.get(position);
			FansViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.fans_item, null);
				holder = new FansViewHolder();
				holder.headImage = (ImageView) convertView.findViewById(R.id.fans_image_head);
				holder.usernameText = (TextView) convertView.findViewById(R.id.fans_text_username);
				holder.levelLayout = (LinearLayout) convertView.findViewById(R.id.fans_linear_level);
				convertView.setTag(holder);
			} else {
				holder = (FansViewHolder) convertView.getTag();
			}
			// The same drawable serves as both the loading placeholder and the failure image.
			ImageLoaderHelper.displayImageWithPlaceholders(fans.member_avatar, holder.headImage, R.drawable.touxiang_xiangqing, R.drawable.touxiang_xiangqing);
			holder.usernameText.setText(fans.member_name);
			// Level badges are rebuilt on every bind because a recycled row still holds the
			// previous fan's icons.
			showLevelIcons(fans.member_level,holder.levelLayout);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return fansList.size();
		}
		
	}
	/**
	 * Caches a row's child views so that getView looks them up only when it inflates a new row.
	 */
	static class FansViewHolder {
		public ImageView headImage;
		public TextView usernameText;
		public LinearLayout levelLayout;
	}

    /**
     * Fills levelLayout with one 32 by 32 pixel ImageView per level entry, after removing any
     * icons left from earlier use. A null list or layout returns without touching the row.
     */
    private void showLevelIcons(List<FansBO.LevelName> memberLevel,LinearLayout levelLayout) {
        if (memberLevel == null || levelLayout == null) {
            return;
        }
        if (levelLayout.getChildCount() > 0) {
            levelLayout.removeAllViews();
        }
        for (FansBO.LevelName level : memberLevel) {
            ImageView imageView = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(32, 32);
            // "1", "2" and "3" map to star, moon and sun. Any other value still adds an icon, but
            // without a background.
            if (level.level.equals("1")) {   //1级
                imageView.setBackgroundResource(R.drawable.star);
			} else if (level.level.equals("2")) {
                imageView.setBackgroundResource(R.drawable.moon);
			} else if (level.level.equals("3")) {
                imageView.setBackgroundResource(R.drawable.sun);
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setLayoutParams(params);
            levelLayout.addView(imageView);
        }
    }

}
