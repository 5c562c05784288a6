/*
 * Backs a grid of picked images for a new post. Each non-empty URL in the list becomes a thumbnail
 * with a delete button, and an empty entry becomes an add tile. Every click is passed back to the
 * hosting context, which getView casts to ShowPutianPostNewsActivity to open the image pager or
 * confirm a deletion, so the adapter only works inside that activity. The add tile first asks for
 * camera and storage permissions through RxPermissions. Once they are granted, it sets up the
 * photo album manager and starts PhotoShowActivity for a result.
 */
package com.calmevio.putianapp.activity.showputian;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.photoalbumshow.PhotoShowActivity;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.util.UiUtils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PostImageAdapter extends BaseAdapter
{

	private Context context;
	private FinalBitmap imageLoader;
	/**
	 * The caller's list is stored by reference, not copied. An empty string at a position marks
	 * the add tile.
	 */
	private List<String> imageUrls;

	public PostImageAdapter(Context context, List<String> imageUrls)
	{
		this.context = context;
		this.imageUrls = imageUrls;
		// Built once here so that every getView call reuses one loader instead of making one per
		// row.
		imageLoader = FinalBitmap.create(context).a(R.drawable.shangpin_loding).b(R.drawable.shangpin_loding);
	}

	@Override
	public int getCount()
	{
		return imageUrls.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		// Returns the position itself rather than the URL, so a caller that needs the URL must
		// read imageUrls.
		return arg0;
	}

	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2)
	{

		final String url = imageUrls.get(position);
		ImageItemHolder holder = null;
		// Child views are looked up only for a freshly inflated row; a recycled row reuses the
		// holder kept in its tag.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.show_putian_post_image_item, null);
			holder = new ImageItemHolder();

			holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.image_layout);
			holder.imageIv = (ImageView) convertView.findViewById(R.id.image_iv);
			holder.deleteIv = (ImageView) convertView.findViewById(R.id.delete_iv);
			holder.addIv = (ImageView) convertView.findViewById(R.id.add_iv);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ImageItemHolder) convertView.getTag();
		}

		// The listener is set again on every call because a recycled row still holds the handler
		// for its old position.
		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				((ShowPutianPostNewsActivity) context).openImagePager(position);
			}
		});
		// Both branches set the visibility of the image layout and the add tile, so a recycled row
		// never shows both at once.
		if (!TextUtils.isEmpty(url))
		{
			holder.addIv.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.VISIBLE);

			imageLoader.display(holder.imageIv, url);

			holder.deleteIv.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					((ShowPutianPostNewsActivity) context).confirmDeleteImage(position);
				}
			});
		}
		else
		{
			holder.imageLayout.setVisibility(View.GONE);
			holder.addIv.setVisibility(View.VISIBLE);
			holder.addIv.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// All three permissions are requested together. RxPermissions emits a single
					// Boolean, which is true only when every one of them is granted.
					new RxPermissions((Activity) context).request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
							.subscribe(new EmptyObserver() {
								@Override
								public void onNext(Object result) {
									handlePermission((Boolean) result);
								}

								public void handlePermission(Boolean results) {
									if (results) {
										// The album reads this limit: at most 9 photos for a post.
										App.photoPickLimit = 9;

										// The album manager is initialised and enabled before the
										// picker activity is launched.
										com.calmevio.putianapp.photoalbumshow.PhotoAlbumManager.getInstance().init(context);
										com.calmevio.putianapp.photoalbumshow.PhotoAlbumManager.getInstance().setEnabled(true);
										UiUtils.startIntentForResult((Activity) context, new Intent(context, PhotoShowActivity.class), 8888);
									} else {
										// On denial, only a message is shown and the picker is not
										// opened.
										UiUtils.showMessage(context, context.getString(R.string.permission_err, "照相机相关"));
									}
								}
							});

				}

			});
		}
		return convertView;
	}

	/**
	 * Holds the four child views of one row, so findViewById runs once per inflated view.
	 */
	static class ImageItemHolder
	{
		public RelativeLayout imageLayout;
		public ImageView imageIv;
		public ImageView deleteIv;
		public ImageView addIv;
	}

}
