/*
 * Binds games to rows of a logo, a name and a description. Logos load through a FinalBitmap loader
 * that is built once per adapter, with the same loading drawable passed to both setup calls. Rows
 * are inflated against the parent without being attached, so the parent's layout parameters apply.
 * They are then reused through a holder kept in the view's tag.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.GameListBO;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 游戏列表适配器
 */
public class GameListAdapter extends BaseAdapter {

    private Context context;
    List<GameListBO> gameList;
    /** 图片加载类 */
    private FinalBitmap imageLoader;
    

    public GameListAdapter(Context context, List<GameListBO> arraylist) {
        this.context = context;
        gameList = arraylist;
        // 加载图片的工具类
        imageLoader = FinalBitmap.create(context).b(R.drawable.youhui_list_loding)
                .a(R.drawable.youhui_list_loding);

    }
	
	  @Override
   public View getView(int pos, View view, ViewGroup parent) {
       GameListViewHolder mHolder = null;
       if (view == null) {
           mHolder = new GameListViewHolder();

           view = LayoutInflater.from(context).inflate(
                   R.layout.game_list_item, parent, false);

           mHolder.logoImage = (ImageView) view
                   .findViewById(R.id.games_logo);
           mHolder.nameText = (TextView) view.findViewById(R.id.games_name);
           mHolder.descText = (TextView) view.findViewById(R.id.games_des);
           view.setTag(mHolder);
       } 
       else 
       {
           mHolder = (GameListViewHolder) view.getTag();
       }

       // Binding is skipped when the list is null or empty; otherwise the row at pos is filled,
       // and its logo URL is handed to the image loader.
       if (null != gameList && gameList.size() > 0) 
       {
    	   GameListBO game = gameList.get(pos);
           // 绑定数据
           imageLoader.display(mHolder.logoImage, game.getGames_logo());

           mHolder.nameText.setText(game.getGames_name());
           mHolder.descText.setText(game.getGames_desc());
       }
       return view;
   }
   @Override
   public int getCount() {
       return gameList.size();
   }
   @Override
   public Object getItem(int position) {
	   // A position at or past getCount returns null instead of reaching List.get.
	   return position >= getCount() ? null : gameList.get(position);
   }
   @Override
   public long getItemId(int position) {
       return position;
   }

   private static class GameListViewHolder
   {
	   TextView nameText;
       TextView descText;
       ImageView logoImage;
   }	
}
