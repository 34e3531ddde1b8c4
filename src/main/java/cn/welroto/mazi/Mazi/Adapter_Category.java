/*
 * Presents a Book's volumes as groups and their chapters as children in an expandable category
 * list. Every count, label and id is read straight from book.getVolumes() on each call, so the
 * list reflects that object's current contents. Rows reuse convertView, receive a 1-based "第n卷" or
 * "第n章" label, and are then handed to a new GroupViewHolder or ChildViewHolder along with the
 * activity and the volume or chapter.
 */
package cn.welroto.mazi.Mazi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.welroto.mazi.Book.Book;
import cn.welroto.mazi.Book.BookChapter;
import cn.welroto.mazi.Book.BookVolume;
import cn.welroto.mazi.Mazi.Category.ChildViewHolder;
import cn.welroto.mazi.Mazi.Category.GroupViewHolder;
import cn.welroto.mazi.R;

public class Adapter_Category extends BaseExpandableListAdapter {
    private Book book;
    private Act_Mazi_Category act_mazi_category;

    public Adapter_Category(Act_Mazi_Category act,Book book) {
        this.act_mazi_category=act;
        this.book = book;
    }


    @Override
    public int getGroupCount() {
        return book.getVolumes().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return book.getVolumes().get(groupPosition).getChapters().size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return book.getVolumes().get(groupPosition).getName();
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return book.getVolumes().get(groupPosition).getChapters().get(childPosition).getName();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // A volume's id is just its position, and hasStableIds below reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Chapters are identified by their cid rather than their position.
        return book.getVolumes().get(groupPosition).getChapters().get(childPosition).getCid();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_mazi_category_volume, null);
        }
        BookVolume bookVolume = book.getVolumes().get(groupPosition);
        ((TextView)convertView.findViewById(R.id.tIndex)).setText("第" + (groupPosition + 1) +"卷" );
        // A holder is built on every bind and not kept here, so a recycled view is wired again to
        // the volume now at this position.
        new GroupViewHolder(act_mazi_category,convertView, bookVolume);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_mazi_category_chapter, null);
        }
        BookChapter bookChapter=book.getVolumes().get(groupPosition).getChapters().get(childPosition);
        ((TextView)convertView.findViewById(R.id.tIndex)).setText("第" + (childPosition + 1) +"章" );
        // As with groups, a recycled row is rebound to the chapter now at this position through a
        // fresh holder.
        new ChildViewHolder(act_mazi_category,convertView,bookChapter);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
