/*
 * Shows a friend ranking in a RecyclerView, one row per FriendRanksBean.RankBean with name, round
 * avatar and points. The row whose email equals the signed-in user's email is highlighted. The
 * list is replaced wholesale through updateData or cleared through resetData, each followed by a
 * full refresh; there are no per-item change notifications.
 */
package com.dorrivio.android.airscaleu.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.bean.FriendRanksBean;
import com.dorrivio.android.airscaleu.utils.Setting;
import com.dorrivio.android.airscaleu.utils.UserUtils;

import java.util.List;

public class RankFriendAdapter extends RecyclerView.Adapter<RankFriendAdapter.ItemHolder> {

    /**
     * Null until updateData is called. getItemCount maps null to zero rows, so onBindViewHolder
     * never reads the list while it is null.
     */
    private List<FriendRanksBean.RankBean> friendRankList = null;
    /**
     * Read once when the adapter is created; this instance does not pick up a later change of
     * account.
     */
    private String userEmail = UserUtils.getInstance().getEmail();

    public RankFriendAdapter() {
        // Normalised to "" so the userEmail.equals call in onBindViewHolder never runs on null.
        userEmail = userEmail == null ? "" : userEmail;
    }

    public void updateData (List<FriendRanksBean.RankBean> ranks) {
        // The list is kept by reference, so changes made to it elsewhere show only after another
        // update call.
        friendRankList = ranks;
        notifyDataSetChanged();
    }

    public void resetData () {
        friendRankList = null;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rank_friend, parent, false);
        return new ItemHolder(view) ;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        FriendRanksBean.RankBean bean = friendRankList.get(position);
        holder.tv_user_name.setText(bean.name);
        // A null url becomes an empty string, which Glide can't load, so the error image below is
        // shown; the loaded image is cropped to a circle.
        Glide.with(holder.iv_friend_image.getContext())
                .load(bean.url == null ? "" : bean.url)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .error(Setting.isDarkMode ? R.mipmap.icon_user : R.mipmap.icon_user_black)
                .into(holder.iv_friend_image);
        holder.tv_point.setText(bean.point);
        if (userEmail.equals(bean.email)) { // 表示是自己
            holder.itemView.setBackgroundColor(holder.itemView.getResources()
                    .getColor(R.color.search_box_bg));
        } else {
            // The highlight is cleared explicitly because a recycled row may still carry it from
            // an earlier binding.
            holder.itemView.setBackground(null);
        }
    }

    @Override
    public int getItemCount() {
        return friendRankList == null ? 0 : friendRankList.size();
    }

    /**
     * Holds the row's child views, looked up once per created view rather than on every bind.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView iv_friend_image;
        ImageView iv_gender;
        TextView tv_user_name;
        TextView tv_point;
        public ItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iv_friend_image = itemView.findViewById(R.id.iv_friend_image);
            iv_gender = itemView.findViewById(R.id.iv_gender);
            tv_user_name = itemView.findViewById(R.id.tv_user_name);
            tv_point = itemView.findViewById(R.id.tv_point);
        }
    }
}
