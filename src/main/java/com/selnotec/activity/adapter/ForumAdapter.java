/*
 * Feeds a RecyclerView of forum channels, choosing each row's layout from the Forum's forum_type:
 * section titles, channel rows, or a fallback layout for any other type. It implements the drag
 * helper's ItemTouchAdapter, so dragging reorders results in place and swiping removes an entry.
 * Callers read the resulting order through getResults. The context field is captured in
 * onCreateViewHolder and then used by ViewTitleHolder's constructor, so title holders must be
 * created after that assignment.
 */
package com.selnotec.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotec.bean.Forum;
import com.selnotec.dragrecyclerview.helper.MyItemTouchCallback;
import com.ydh6.sports.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ForumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MyItemTouchCallback.ItemTouchAdapter {
    /**
     * getResults returns this same list, so edits made through it change the adapter's data
     * without any notify call. addAll appends rather than replaces.
     */
    private List<Forum> results = new ArrayList<>();
    private Context context;

    public void addAll(List<Forum> results) {
        this.results.addAll(results);
        notifyDataSetChanged();
    }

    public List<Forum> getResults() {
        return results;
    }


    @Override
    public int getItemViewType(int position) {
        // forum_type doubles as the view type, so the RecyclerView only recycles holders between
        // rows of the same type.
        return results.get(position).getForum_type();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        RecyclerView.ViewHolder holder;
        // Stored before any holder is built because ViewTitleHolder reads it to measure the
        // screen.
        context = parent.getContext();
        // FORUM_TITLE and FORUM_TITLE_MINE become section titles, MY_FORUM and ALL_FORUM become
        // channel items, and any other value uses the item_forum_all layout.
        if(viewType != Forum.MY_FORUM && viewType != Forum.FORUM_TITLE && viewType != Forum.ALL_FORUM
                && viewType != Forum.FORUM_TITLE_MINE){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forum_all,parent,false);
            holder = new ViewEnableHolder(itemView);
        }else if(viewType == Forum.FORUM_TITLE || viewType == Forum.FORUM_TITLE_MINE ){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forum_title,parent,false);
            holder = new ViewTitleHolder(itemView);
        } else{
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forum,parent,false);
            holder = new ViewNameHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {
        Forum forum = results.get(position);
        // The holder class, not forum_type, picks the binding branch. Fallback-type rows reach the
        // ViewEnableHolder branch and only get their title.
        if (holder instanceof ViewNameHolder){
            ViewNameHolder viewNameHolder = (ViewNameHolder) holder;
            viewNameHolder.textView.setText(forum.getTitle());
            // MY_FORUM is marked movable with a delete icon; ALL_FORUM is not movable and shows an
            // add icon.
            if(forum.getForum_type() == Forum.MY_FORUM){
                // isMove and the icon are set on every bind, so a recycled holder never keeps the
                // value from a previous channel.
                viewNameHolder.isMove = true;
                viewNameHolder.imageView.setImageResource(R.drawable.detail_icon_pindaodingyue_delete_nor);
            }else {
                viewNameHolder.isMove = false;
                viewNameHolder.imageView.setImageResource(R.drawable.detail_icon_pindaodingyue_add_nor);
            }
        }
        else if (holder instanceof  ViewTitleHolder){
            ViewTitleHolder viewTitleHolder = (ViewTitleHolder) holder;
            viewTitleHolder.tvTitle.setText(forum.getTitle());
        }else if(holder instanceof ViewEnableHolder){
            ViewEnableHolder viewEnableHolder = (ViewEnableHolder) holder;
            viewEnableHolder.tvName.setText(forum.getTitle());
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift every item in between by one instead of exchanging the two ends.
        // For example, moving 1 to 4 swaps (1,2), (2,3), (3,4): the dragged item lands at 4 and
        // the old items 2–4 move up to 1–3.
        if (fromPosition < toPosition) {
            // 分别把中间所有的item的位置重新交换
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(results, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(results, i, i - 1);
            }
        }
        // A single move notification matches that shift, so the RecyclerView animates one item
        // while the others slide.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onSwiped(int position) {
        // The list is changed before the notification so positions seen by the RecyclerView match
        // the data.
        results.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Holder for channel rows (MY_FORUM and ALL_FORUM). The public fields are filled by
     * onBindViewHolder.
     */
    public class ViewNameHolder extends RecyclerView.ViewHolder {

        public boolean isMove ;
        public TextView textView;
        public ImageView imageView ;

        public ViewNameHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.name);
            imageView = (ImageView) itemView.findViewById(R.id.imageview);
        }
    }

    public class ViewTitleHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle ;
        public ViewTitleHolder(View itemView) {
            super(itemView);
            // getLayoutParams below is non-null because the row was inflated against the
            // RecyclerView parent with attachToRoot false. That inflation still assigns layout
            // params.
            WindowManager wm = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
            //让标题项的宽度等于屏幕宽度
            int width = wm.getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = width;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setLayoutParams(lp);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Holder for the fallback layout used by any forum_type not handled by the other two holders.
     */
    public class ViewEnableHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public ViewEnableHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
