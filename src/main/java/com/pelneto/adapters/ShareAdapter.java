/*
 * Lists ShareItem share targets in a RecyclerView, with each row inflated from share_item and
 * showing the item's name and icon. A tap on a row's container passes the tapped position,
 * together with the whole shares list, to the ListListener. Binding also logs each item's name and
 * package name.
 */
package com.pelneto.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.data.ShareItem;
import com.pelneto.listeners.ListListener;

import java.util.ArrayList;
import java.util.List;

///////////////////////////////////////////////////////////////////////////////
///// SHARE ADAPTER
///////////////////////////////////////////////////////////////////////////////

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {

  ListListener listener;
  /**
   * The initial empty list is replaced by the constructor argument, which is held as passed.
   */
  List<ShareItem>  shares = new ArrayList<ShareItem>();

  public ShareAdapter(ListListener fg, List<ShareItem> shares) {
    this.shares = shares;
    listener = fg;
  }

  @Override
  public int getItemCount() {
    return shares.size();
  }

  @Override
  public long getItemId(int position) {
    // Ids equal positions; stable ids are not enabled in this class.
    return new Integer(position).longValue();
  }

  @Override
  public void onBindViewHolder(ShareViewHolder holder,final int position) {
    ShareItem item = shares.get(position);
    holder.nameText.setText(item.getName());
    holder.iconView.setImageDrawable(item.getIcon());
    // Calls toString on the name, so each item's name must be non-null here.
    Log.i("Share Names", item.getName().toString()+" ::: " + item.getPackageName());
  }

  @Override
  public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View  v = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_item, parent, false);
    ShareViewHolder evh = new ShareViewHolder(v);
    return evh;
  }

  public class ShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public CustomTextView nameText;
    public ImageView iconView;
    public RelativeLayout container;


    public ShareViewHolder(View convertView) {
      super(convertView);
      container = (RelativeLayout) convertView.findViewById(R.id.share_item_container);
      // The listener is attached in the constructor, so the layout must contain
      // share_item_container or this line throws.
      container.setOnClickListener(this);
      nameText = (CustomTextView) convertView.findViewById(R.id.share_text);
      iconView = (ImageView) convertView.findViewById(R.id.share_icon);
    }

    @Override
    public void onClick(View v) {
      // Passes the full list so the listener can look up the chosen item. The position may be
      // RecyclerView.NO_POSITION during pending updates.
      listener.onItems(getAdapterPosition(),shares);
    }

  }

}
