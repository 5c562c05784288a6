/*
 * Binds user reviews to rows with the reviewer's name, a star rating, the review text and a
 * formatted time. Rows reuse their inflated views through a holder stored in the view's tag.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.EvaluationBO;

import java.util.List;

public class EvaluationAdapter extends BaseAdapter {
	private Context context;
    private List<EvaluationBO> evaluations;
    
    public EvaluationAdapter(Context context, List<EvaluationBO> evaluations) {
        this.context = context;
        this.evaluations = evaluations;
    }
    
	@Override
	public int getCount() {
		return evaluations.size();
	}

	@Override
	public Object getItem(int position) {
		return evaluations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		EvaluationBO evaluation = evaluations.get(position);
		EvaluationViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.evaluation_list_item, null);
            holder = new EvaluationViewHolder();

            holder.nameText = (TextView) view.findViewById(R.id.userName_tv);
            holder.contentText = (TextView) view.findViewById(R.id.content_tv);
            holder.timeText = (TextView) view.findViewById(R.id.time_tv);
            holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

            view.setTag(holder);
        } else {
            holder = (EvaluationViewHolder) view.getTag();
        }

        // Rating and time are written on every bind, while name and text are written only when
        // non-empty. An empty value therefore keeps the text a recycled row last showed.
        if (evaluation != null) {
            if (!TextUtils.isEmpty(evaluation.getCommentMname()))
                holder.nameText.setText(evaluation.getCommentMname());
            // The comment point goes straight to setRating, so its scale has to match the number
            // of stars the rating bar in the layout allows.
            holder.ratingBar.setRating(evaluation.getCommentPoint());
            if (!TextUtils.isEmpty(evaluation.getCommentContent()))
                holder.contentText.setText(evaluation.getCommentContent());
            // The raw comment time is turned into display text by App.formatDateTime.
            holder.timeText.setText(App.formatDateTime(evaluation.getCommentTime()));
        }

        return view;
	}

	static class EvaluationViewHolder {
		public TextView contentText;
		public TextView nameText;
		public TextView timeText;
		public RatingBar ratingBar;
	}
}
