package app.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvebex.contact.widget.IndexorSwipeListView;
import com.welvebex.welvebex.R;

import java.util.List;

public class SwipeMenuView extends RelativeLayout implements View.OnClickListener {
    private SwipeMenuLayout swipeState;
    private IndexorSwipeListView listView;
    private SwipeMenu item;
    private OnSwipeItemClickListener itemClickListener;
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public SwipeMenuView(SwipeMenu item, IndexorSwipeListView listView) {
        super(item.getContext());
        this.listView = listView;
        this.item = item;
        List<SwipeMenuItem> items = item.getMenuItems();
        int id = 0;
        for (SwipeMenuItem menuItem : items) {
            addDeleteButton(menuItem,id++);
        }
    }

    private void addDeleteButton(SwipeMenuItem menuItem,int id) {
        RelativeLayout ll = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(menuItem.getWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
        // set item alignment rules
        params.addRule(ALIGN_PARENT_BOTTOM);
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View v = li.inflate(R.layout.deletebuttonlay, null);
        v.setId(id);
        v.setLayoutParams(params);
        v.setOnClickListener(this);
        addView(v);
        ll.addView(createIcon(menuItem));
    }

    private ImageView createIcon(SwipeMenuItem item) {
        ImageView iv = new ImageView(getContext());
        iv.setImageDrawable(item.getIcon());
        return  iv;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null && swipeState.isOpen()) {
            itemClickListener.onItemClick(this, item, v.getId());
        }

    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener onSwipeItemClickListener) {
        itemClickListener = onSwipeItemClickListener;
    }

    public void setLayout(SwipeMenuLayout state) {
        swipeState = state;
    }

    public interface OnSwipeItemClickListener {
        void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
    }
}
