/*
 * Lists sport history records in a RecyclerView. A record whose step count is -1 acts as a date
 * header, and every other record is a sport entry. Both kinds share one layout: a header hides the
 * entry block and shows the formatted start date, while an entry shows the sport's icon, calories,
 * unit and start time, and reports taps to the listener by position.
 */
package com.lanvano.health.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mltcode.blecorelib.bean.SportsReult;
import com.lanvano.health.android.entity.SportNameAndIcon;
import com.lanvano.health.android.utils.Constant;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvofen.sector.s03.R;

import java.util.List;

public class SportHistoryItemAdapter extends RecyclerView.Adapter<SportHistoryItemAdapter.MyViewHolder> {

    List<SportsReult> mSportList;
    Context mContext;
    ItemOnClickListener listener;

    public interface ItemOnClickListener {
        void onClickListener(int position);

    }

    public SportHistoryItemAdapter(Context mContext, List<SportsReult> mSportList, ItemOnClickListener listener) {
        this.mContext = mContext;
        this.mSportList = mSportList;
        this.listener = listener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sporthistory_list, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        SportsReult sportsReult = mSportList.get(position);
        // A holder can be rebound to either kind of row, so each branch sets both visibilities and
        // the background explicitly.
        if(sportsReult.getStep() == -1){
            holder.itemLayout.setVisibility(View.GONE);
            holder.date.setVisibility(View.VISIBLE);
            holder.view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            holder.date.setText(DateUtils.getSystemDataATimeDDMMYYYY(sportsReult.getStartTime()));
        }else{
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.date.setVisibility(View.GONE);
            holder.view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            // The sport state is mapped through Constant.getSportMode to the icon that is shown.
            SportNameAndIcon mode = Constant.getSportMode(sportsReult.getSportsState());
            holder.icon.setImageResource(mode.iconId);
            // The stored calorie value is divided by 1000 before it is shown next to the kcal
            // unit.
            holder.value.setText(String.valueOf(sportsReult.getCalorie() / 1000));
            holder.unit.setText(R.string.kcal);
            holder.time.setText(DateUtils.getSystemDataAHm(sportsReult.getStartTime()));
            // The position captured at bind time is reported, and taps are ignored when no
            // listener was supplied.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onClickListener(position);
                }
            });
        }





    }

    @Override
    public int getItemCount() {
        return mSportList.size();
    }

    /**
     * Caches the row's views once; view is the whole item, and its background is reset on every
     * bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView value, unit, time, date;
        AppCompatImageView icon;
        View itemLayout;
        View view;

        public MyViewHolder(View itemView) {
            super(itemView);
            value = itemView.findViewById(R.id.value);
            unit = itemView.findViewById(R.id.unit);
            icon = itemView.findViewById(R.id.icon);
            time = itemView.findViewById(R.id.time);
            itemLayout = itemView.findViewById(R.id.rl_item);
            date = itemView.findViewById(R.id.date);
            view = itemView;
        }
    }
}
