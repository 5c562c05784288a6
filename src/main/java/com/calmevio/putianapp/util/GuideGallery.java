/*
 * Makes a Gallery step one item per fling and pause and resume a carousel belonging to the host
 * screen registered through setImageActivity. During a drag, onScroll sets a field on the host
 * class's static task object to false, then lets Gallery scroll as usual. On a fling, onFling
 * steps one item with a d-pad key code. If the selection lands on item 0, it jumps to the size of
 * the host's static ad list. It also schedules a one-shot Timer that sets a static flag on the
 * host class to false 3000 ms later. The host is matched by instanceof checks in a fixed order, so
 * host-specific effects only happen after setImageActivity has been called.
 */
package com.calmevio.putianapp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.calmevio.putianapp.activity.ActiveInfo;
import com.calmevio.putianapp.activity.CoinChartsInfo;
import com.calmevio.putianapp.activity.DiscountInfo;
import com.calmevio.putianapp.activity.GameActivity;
import com.calmevio.putianapp.activity.GrouponInfo;
import com.calmevio.putianapp.activity.Home;
import com.calmevio.putianapp.activity.HomeActivity;
import com.calmevio.putianapp.activity.StoreInfoTab;
import com.calmevio.putianapp.activity.bobing.BoBingHomePageActivity;
import com.calmevio.putianapp.activity.bobing.BoBingMainActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseInfoActivity;
import com.calmevio.putianapp.activity.discover.MoneyTreeActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryDealersActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryDealersSignActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryMainActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActiveInfo;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreCoinChartsDetailActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreCouponDetailActivity;
import com.calmevio.putianapp.adapter.ShufflingAdapter;
import com.calmevio.putianapp.ui.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Gallery that pauses its host activity's automatic scrolling while the user scrolls or flings it.
 */
public class GuideGallery extends Gallery {
	// 保存Gallery中图片的Activity
	private Context activity;

	/**
	 * None of the constructors sets the host. activity stays null until setImageActivity is
	 * called, and while it is null every instanceof check below fails.
	 */
	public GuideGallery(Context context) {
		super(context);
	}

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuideGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 获得整个Gallery的Activity
	public void setImageActivity(Context activity) {
		// The stored Context is only ever tested with instanceof. It is never used for any Context
		// operation.
		this.activity = activity;
	}

	/**
	 * 用来判断Gallery滚动时的方向
	 */
	private boolean isScrollingRight(MotionEvent e1, MotionEvent e2) {
		// The direction comes from the X coordinates alone. Equal start and end X count as
		// leftward, so the fling then sends DPAD_RIGHT.
		if (e2.getX() > e1.getX()) {
			// 向右滚
			return true;
		} else {
			// 向左滚
			return false;
		}
	}

	// Flinging Gallery后的动作
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// velocityX and velocityY are ignored. Only the direction between the down and up events
		// decides which key is sent.
		boolean scrollingRight = false;
		
		if (isScrollingRight(e1, e2)) {
			scrollingRight = true;
		} 
		
		// A rightward swipe sends LEFT, so the gallery moves one item per fling instead of coasting
		// by velocity.
		onKeyDown(scrollingRight?KeyEvent.KEYCODE_DPAD_LEFT:KeyEvent.KEYCODE_DPAD_RIGHT, null);

		
		//controls double circle
		if( this.getSelectedItemPosition() == 0 ){
			// The position is read after the key step, and the first matching branch wins. For
			// example, at item 1 a rightward fling sends LEFT, which reaches item 0. With a
			// MainActivity host holding 6 ads, setSelection(6) then moves to index 6. In the
			// branches that test for null, a null list leaves the selection at 0.
			if( activity instanceof  Home ){
				this.setSelection(com.calmevio.putianapp.adapter.HomeShufflingAdapter.ads.size());
			}			
			else if( activity instanceof  HomeActivity ){					
				this.setSelection(com.calmevio.putianapp.adapter.HomeShufflingAdapter.ads.size());
			}	
			else if( activity instanceof MainActivity ){
				if( com.calmevio.putianapp.adapter.HomeShufflingNewAdapter.ads != null ){
					this.setSelection(com.calmevio.putianapp.adapter.HomeShufflingNewAdapter.ads.size());
				}
			}		
			else if( activity instanceof  BoBingHomePageActivity ){					
				this.setSelection(com.calmevio.putianapp.activity.bobing.HomePageAdGalleryAdapter.ads.size());
			}
			else if( activity instanceof  BoBingMainActivity ){					
				this.setSelection(com.calmevio.putianapp.activity.bobing.MainAdGalleryAdapter.ads.size());
			}	
			else if( activity instanceof  LotteryMainActivity ){					
				if( com.calmevio.putianapp.activity.lotterytable.LotteryGalleryAdapter.ads != null ){
					this.setSelection(com.calmevio.putianapp.activity.lotterytable.LotteryGalleryAdapter.ads.size());
				}
			}	
			else if( activity instanceof  LotteryDealersSignActivity ){					
				if( com.calmevio.putianapp.activity.lotterytable.SignGalleryAdapter.ads != null ){
					this.setSelection(com.calmevio.putianapp.activity.lotterytable.SignGalleryAdapter.ads.size());
				}
			}	
			else if( activity instanceof  LotteryDealersActivity ){					
				if( com.calmevio.putianapp.activity.lotterytable.DealersGalleryAdapter.ads != null ){
					this.setSelection(com.calmevio.putianapp.activity.lotterytable.DealersGalleryAdapter.ads.size());
				} 
			}	
			else if( activity instanceof  MoneyTreeActivity ){					
				if( com.calmevio.putianapp.activity.discover.AdGalleryAdapter.ads != null ){
					this.setSelection(com.calmevio.putianapp.activity.discover.AdGalleryAdapter.ads.size());
				}
			}	
			else if( activity instanceof  DiscountPraiseActivity ){					
				this.setSelection(com.calmevio.putianapp.activity.discounts.praise.DiscountPraiseShufflingAdapter.ads.size());
			}	
			else if( activity instanceof  DiscountPraiseInfoActivity ){					
				this.setSelection(com.calmevio.putianapp.activity.discounts.praise.ShufflingAdapter.images.size());
			}	
			else if( activity instanceof  GameActivity ){					
				this.setSelection(com.calmevio.putianapp.adapter.GameShufflingAdapter.ads.size());
			}
			else{
				// This is the branch for hosts with no case above, such as DiscountInfo or
				// StoreInfoTab, and also for a null activity. It uses the size of
				// ShufflingAdapter.images.
				this.setSelection(ShufflingAdapter.images.size());
			}
		}
				
		// Every fling creates a new Timer and its own thread. The task ends both after its single
		// run, so each of these threads lasts roughly 3 seconds.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// This runs on the Timer's background thread, not the UI thread, 3000 ms after the
				// fling. Each host has its own static flag here, and it is a different field from
				// the one onScroll clears. HomeActivity, MainActivity and unlisted hosts get no
				// write.
				if( activity instanceof Home ){
					Home.resumeFlag = false;
				}				
				else if( activity instanceof  HomeActivity ){					
					// no flag to reset for this host
				}					
				else if( activity instanceof MainActivity ){					
					// no flag to reset for this host
				}
				else if( activity instanceof  DiscountInfo ){
					DiscountInfo.autoScrollEnabled = false;
				}	
				else if ( activity instanceof  OnlineStoreCouponDetailActivity){
					OnlineStoreCouponDetailActivity.skipTick = false;
				}
				else if( activity instanceof OnlineStoreActiveInfo){
					OnlineStoreActiveInfo.resumedFlag = false;
				}
				else if ( activity instanceof OnlineStoreCoinChartsDetailActivity){
					OnlineStoreCoinChartsDetailActivity.resumeSignal = false;
				}	
				else if ( activity instanceof GrouponInfo){
					GrouponInfo.autoScrollPaused = false;
				}		
				else if ( activity instanceof ActiveInfo){
					ActiveInfo.isPaused = false;
				}		
				else if ( activity instanceof StoreInfoTab){
					StoreInfoTab.isPaused = false;
				}		
				else if ( activity instanceof CoinChartsInfo){
					CoinChartsInfo.refreshPaused = false;
				}	
				else if(  activity instanceof  BoBingHomePageActivity ){					
					BoBingHomePageActivity.skipScrollCheck = false;
				}
				else if(  activity instanceof  BoBingMainActivity ){					
					BoBingMainActivity.resumeFlag = false;
				}		
				else if(  activity instanceof  LotteryMainActivity ){					
					LotteryMainActivity.skipNextTick = false;
				}	
				else if(  activity instanceof  LotteryDealersSignActivity ){					
					LotteryDealersSignActivity.timerResumeFlag = false;
				}					
				else if(  activity instanceof  LotteryDealersActivity ){					
					LotteryDealersActivity.scrollPaused = false;
				}	
				else if(  activity instanceof  MoneyTreeActivity ){					
					MoneyTreeActivity.resumeFlag = false;
				}	
				else if(  activity instanceof  DiscountPraiseActivity ){					
					DiscountPraiseActivity.resumeFlag = false;
				}	
				else if(  activity instanceof  DiscountPraiseInfoActivity ){					
					DiscountPraiseInfoActivity.scrollPaused = false;
				}	
				else if(  activity instanceof  GameActivity ){					
					GameActivity.resumePending = false;
				}	
				// This cancels the TimerTask and the Timer, ending its thread.
				cancel(); //cancel the current task
				timer.cancel();
			}
		}, 3000);
		// Returning true consumes the fling, and super.onFling is never called. The key step above
		// is therefore the only movement a fling produces.
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		// onScroll fires over and over while a finger drags, so the matching field is written
		// false on each call. Nothing in this class ever sets these task fields back to true. The
		// HomeActivity and MainActivity branches, and any unlisted or null host, skip the write.
		if( activity instanceof Home ){					
			Home.bannerTask.enabled = false;
		}
		else if( activity instanceof HomeActivity ){
			// no task to pause for this host
		}		
		else if( activity instanceof MainActivity ){
			// no task to pause for this host
		}		
		else if( activity instanceof  DiscountInfo ){
			DiscountInfo.galleryTask.enabled = false;
		}		
		else if ( activity instanceof  OnlineStoreCouponDetailActivity){
			OnlineStoreCouponDetailActivity.galleryTask.enabled = false;
		}	
		else if ( activity instanceof OnlineStoreActiveInfo){
			OnlineStoreActiveInfo.gallerySwitcher.resumed = false;
		}	
		else if( activity instanceof OnlineStoreCoinChartsDetailActivity ){
			OnlineStoreCoinChartsDetailActivity.selectionTask.active = false;
		}
		else if( activity instanceof  GrouponInfo){
			GrouponInfo.carouselTask.ready = false;
		}	
		else if( activity instanceof  ActiveInfo){			
			ActiveInfo.pollTask.pollEnabled = false;
		}	
		else if( activity instanceof  StoreInfoTab){			
			StoreInfoTab.galleryTask.isRunning = false;
		}	
		else if( activity instanceof  CoinChartsInfo){			
			CoinChartsInfo.refreshTask.enabled = false;
		}	
		else if(  activity instanceof  BoBingHomePageActivity ){					
			BoBingHomePageActivity.scrollTask.running = false;
		}
		else if(  activity instanceof  BoBingMainActivity ){					
			BoBingMainActivity.scrollTask.enabled = false;
		}
		else if(  activity instanceof  LotteryMainActivity ){					
			LotteryMainActivity.refreshTask.enabled = false;
		}
		else if(  activity instanceof  LotteryDealersSignActivity ){					
			LotteryDealersSignActivity.timerTask.ready = false;
		}	
		else if(  activity instanceof  LotteryDealersActivity ){					
			LotteryDealersActivity.scrollTask.ready = false;
		}	
		else if(  activity instanceof  MoneyTreeActivity ){					
			MoneyTreeActivity.scrollTask.ready = false;
		}		
		else if(  activity instanceof  DiscountPraiseActivity ){					
			DiscountPraiseActivity.carouselTask.running = false;
		}		
		else if(  activity instanceof  DiscountPraiseInfoActivity ){					
			DiscountPraiseInfoActivity.scrollTask.enabled = false;
		}	
		else if(  activity instanceof  GameActivity ){					
			GameActivity.sliderTask.running = false;
		}		
		
		// Passing the event on to Gallery keeps the ordinary drag-to-move behaviour after the
		// host's task field has been cleared.
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	

}
