/*
 * Carries a post being edited and moves it between Android components as a Parcelable. The post
 * includes a subject, message, anonymity flag, cid, goods details, expiry and a list of pictures.
 * Setters return this so that calls can be chained. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order. PostPicBO parcels its three strings the same way and
 * is nested into the outer parcel through writeList and readList.
 */
package com.calmevio.putianapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MyPostDetailBO implements Parcelable
{
	public String post_subject;

	public String post_message;

	public int post_isanonymous;

	public int cid;

	public int goods_price;

	public String goods_depreciation;

	public int goods_area_id;

	public int goods_category;

	public int expire_days;

	/**
	 * Starts as an empty list; setPic_list can replace it with any list, including null.
	 */
	public List<PostPicBO> pic_list = new ArrayList<PostPicBO>();

	/**
	 * Returns the live list rather than a copy, so adding to it changes this object's pictures.
	 */
	public List<PostPicBO> getPic_list()
	{
		return pic_list;
	}
	
	/**
	 * Static nested, so its CREATOR can build instances with no enclosing MyPostDetailBO.
	 */
	public static class PostPicBO implements Parcelable
	{
		public String post_pic;
		public String post_pic_text;
		public  String localImageUrl;
	
		/**
		 * Android looks up this static field named CREATOR to rebuild PostPicBO objects from a
		 * Parcel; createFromParcel passes the work to the protected Parcel constructor.
		 */
		public static final Parcelable.Creator<PostPicBO> CREATOR = new Parcelable.Creator<PostPicBO>()
		{
				public PostPicBO createFromParcel(Parcel in) 
				{
					
						return new PostPicBO(in);
				}
				
				public PostPicBO[] newArray(int size) 
				{
						return new PostPicBO[size];
				}
		};
		
		public String getPost_pic()
		{
			return post_pic;
		}
		
		/**
		 * Returns this so that a picture can be built in one expression, e.g. new
		 * PostPicBO().setPost_pic(a).setPost_pic_text(b).setLocalImageUrl(c).
		 */
		public PostPicBO setPost_pic(String post_pic)
		{
			this.post_pic = post_pic;

			return this;
		}
		
		public String getPost_pic_text()
		{
			return post_pic_text;
		}
		
		public PostPicBO setPost_pic_text(String post_pic_text)
		{
			this.post_pic_text = post_pic_text;

			return this;
		}

		public String getLocalImageUrl()
		{
			return localImageUrl;
		}

		public PostPicBO setLocalImageUrl(String localImageUrl)
		{
			this.localImageUrl = localImageUrl;

			return this;
		}

		/**
		 * Returns 0 because none of the fields is a file descriptor.
		 */
		@Override
		public int describeContents()
		{
			return 0;
		}

		/**
		 * Writes post_pic, then post_pic_text, then localImageUrl; the Parcel constructor reads
		 * them back in exactly that order, so a new field must be added at the same position in
		 * both places.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeString(post_pic);
			dest.writeString(post_pic_text);
			dest.writeString(localImageUrl);
		}

		/**
		 * Needed because declaring the Parcel constructor removes Java's implicit no-argument
		 * constructor.
		 */
		public PostPicBO()
		{

		}

		protected PostPicBO(Parcel in)
		{
			this.post_pic = in.readString();
			this.post_pic_text = in.readString();
			this.localImageUrl = in.readString();
		}
	}

	/**
	 * Keeps the given list itself, not a copy, and returns this for chaining.
	 */
	public MyPostDetailBO setPic_list(List<PostPicBO> pic_list)
	{
		this.pic_list = pic_list;
		
		return this;
	}

	public int getPost_isanonymous()
	{
		return post_isanonymous;
	}

	public MyPostDetailBO setPost_isanonymous(int post_isanonymous)
	{
		this.post_isanonymous = post_isanonymous;
		
		return this;
	}

	public String getPost_message()
	{
		return post_message;
	}

	public MyPostDetailBO setPost_message(String post_message)
	{
		this.post_message = post_message;
		
		return this;
	}

	public String getPost_subject()
	{
		return post_subject;
	}

	public MyPostDetailBO setPost_subject(String post_subject)
	{
		this.post_subject = post_subject;
		
		return this;
	}
	
	public int getCid()
	{
		return cid;
	}

	public MyPostDetailBO setCid(int cid)
	{
		this.cid = cid;
		
		return this;
	}

	public int getExpire_days()
	{
		return expire_days;
	}

	public MyPostDetailBO setExpire_days(int expire_days)
	{
		this.expire_days = expire_days;
		
		return this;
	}

	public int getGoods_area_id()
	{
		return goods_area_id;
	}

	public MyPostDetailBO setGoods_area_id(int goods_area_id)
	{
		this.goods_area_id = goods_area_id;
		
		return this;
	}

	public int getGoods_category()
	{
		return goods_category;
	}

	public MyPostDetailBO setGoods_category(int goods_category)
	{
		this.goods_category = goods_category;
		
		return this;
	}

	public String getGoods_depreciation()
	{
		return goods_depreciation;
	}

	public MyPostDetailBO setGoods_depreciation(String goods_depreciation)
	{
		this.goods_depreciation = goods_depreciation;
		
		return this;
	}

	public int getGoods_price()
	{
		return goods_price;
	}

	public MyPostDetailBO setGoods_price(int goods_price)
	{
		this.goods_price = goods_price;
		
		return this;
	}

	/**
	 * Rebuilds the outer object through the protected Parcel constructor; newArray only allocates
	 * an array of nulls.
	 */
	public static final Parcelable.Creator<MyPostDetailBO> CREATOR = new Parcelable.Creator<MyPostDetailBO>()
	{
			public MyPostDetailBO createFromParcel(Parcel in) 
			{
				
					return new MyPostDetailBO(in);
			}
			
			public MyPostDetailBO[] newArray(int size) 
			{
					return new MyPostDetailBO[size];
			}
	};
	
	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The write order is subject, message, anonymity, cid, price, depreciation, area, category,
	 * expiry, then pictures. writeList writes each PostPicBO through its own writeToParcel. A null
	 * pic_list is written as a negative length, which readList treats as no items, so it comes
	 * back as an empty list.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(post_subject);
		dest.writeString(post_message);
		dest.writeInt(post_isanonymous);
		dest.writeInt(cid);
		dest.writeInt(goods_price);
		dest.writeString(goods_depreciation);
		dest.writeInt(goods_area_id);
		dest.writeInt(goods_category);
		dest.writeInt(expire_days);
		dest.writeList(pic_list);
	}
	
	/**
	 * Plain construction for callers; the Parcel path uses the protected constructor below.
	 */
	public MyPostDetailBO()
	{
		
	}
	
	/**
	 * Reads fields in the same order writeToParcel writes them; any mismatch would shift every
	 * later value.
	 */
	protected MyPostDetailBO(Parcel in)
	{
		this.post_subject = in.readString();
		this.post_message = in.readString();
		this.post_isanonymous = in.readInt();
		this.cid = in.readInt();
		this.goods_price = in.readInt();
		this.goods_depreciation = in.readString();
		this.goods_area_id = in.readInt();
		this.goods_category = in.readInt();
		this.expire_days = in.readInt();
		
		// A fresh list is needed because readList appends into the list it is given rather than
		// returning one; PostPicBO's class loader lets the items be found.
		this.pic_list = new ArrayList<PostPicBO>();
		in.readList(pic_list, PostPicBO.class.getClassLoader());
	}
}
