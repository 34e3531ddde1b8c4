/*
 * Feeds an ExpandableListView with a book's structure: each volume of the Book becomes a group
 * row, and each chapter in that volume becomes a child row. Counts, items and ids are read from
 * book.getVolumes() on every call. getGroupView and getChildView reuse a recycled view when one is
 * given and rewrite its labels on each bind. One chapter is marked as current by a pair of
 * selected indices. setChildSelect changes that pair and asks the list to redraw, so the highlight
 * moves on the next bind.
 */
package cn.welroto.mazi.Mazi;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.welroto.mazi.Book.Book;
import cn.welroto.mazi.Book.BookChapter;
import cn.welroto.mazi.Book.BookVolume;
import cn.welroto.mazi.R;

import java.util.LinkedList;

/**
 * 用于产生滑动返回View中的ListView 中的ExpandableListItem的数据填充器
 */
public class Adapter_MaziSlider extends BaseExpandableListAdapter {
    private LinkedList<GroupViewHolder> mGroupViews = new LinkedList<>();
    private Book book;
    /**
     * Both selected indices are zero-based, and a chapter row is highlighted only when both match
     * its positions.
     */
    private int selectedGroupIndex;
    private int selectedChildIndex;

    public Adapter_MaziSlider(Book book, int checkGroupIndex, int checkedChildIndex) {
        this.book = book;
        this.selectedGroupIndex = checkGroupIndex;
        this.selectedChildIndex = checkedChildIndex;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        //复用View
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_mazi_slider_volume, null);
        }
        BookVolume volume = book.getVolumes().get(groupPosition);
        ((TextView) convertView.findViewById(R.id.tIndex)).setText("卷" + (groupPosition + 1));
        // The holder is built only for its constructor, which writes the volume name into tName,
        // and the object is not kept.
        new GroupViewHolder(convertView, volume);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //复用View
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_mazi_slider_chapter, null);
        }
        // Both positions must be in range for the book's current volumes and chapters, because an
        // index past either list makes get throw.
        BookChapter chapter = book.getVolumes().get(groupPosition).getChapters().get(childPosition);

        //设置子View的相关属性

        convertView.setTag(chapter.getCid());
        ((TextView) convertView.findViewById(R.id.tIndex)).setText("章" + (childPosition + 1));
        TextView mIndexView = (TextView) convertView.findViewById(R.id.tIndex);
        TextView mNameView = (TextView) convertView.findViewById(R.id.tName);
        mNameView.setText(chapter.getName());// name

        //对于当前选中的章节，进行特殊标记
        if (selectedChildIndex == childPosition && selectedGroupIndex == groupPosition) {
            mIndexView.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.mazi_slider_item_chapter_highlight_textcolor));
            mNameView.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.mazi_slider_item_chapter_highlight_textcolor));
        } else {
            mIndexView.setTextColor(convertView.getContext().getResources().getColor(R.color.mazi_slider_item_chapter_textcolor_default));
            mNameView.setTextColor(convertView.getContext().getResources().getColor(R.color.mazi_slider_item_chapter_textcolor_default));
        }
        return convertView;
    }


    /**
     * 这里通过book确定各接口返回的数据
     */
    @Override
    public int getGroupCount() {
        // Counts and items come straight from the book on each call, so the list shows its current
        // volumes and chapters once notified.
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
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Both positions are packed into one id: group 3, child 7 gives 3 * 10000 + 7 = 30007.
        return (groupPosition * 10000 + childPosition);
    }

    @Override
    public boolean hasStableIds() {
        // Ids are built from positions rather than from volumes or chapters, so they are not
        // reported as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * ExpandableListView 中 Child 的 ViewHolder
     */
    private class ChildViewHolder {
        private View view;
        private BookChapter chapter;
        private final TextView mIndexView;
        private TextView mNameView;

        /**
         * The constructor fills in the chapter name. highlight and cancelHighlight then switch
         * both labels between the highlight color and the default color.
         */
        public ChildViewHolder(View convertView, BookChapter chapter) {
            this.view = convertView;
            this.chapter = chapter;
            mIndexView = (TextView) convertView.findViewById(R.id.tIndex);

            mNameView = (TextView) convertView.findViewById(R.id.tName);
            mNameView.setText(chapter.getName());// name
        }

        public void highlight() {
            mIndexView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.mazi_slider_item_chapter_highlight_textcolor));
            mNameView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.mazi_slider_item_chapter_highlight_textcolor));
        }

        public void cancelHighlight() {
            mIndexView.setTextColor(view.getContext().getResources().getColor(R.color.mazi_slider_item_chapter_textcolor_default));
            mNameView.setTextColor(view.getContext().getResources().getColor(R.color.mazi_slider_item_chapter_textcolor_default));
        }
    }

    /**
     * ExpandableListView 中 Group 的 ViewHolder
     */
    private class GroupViewHolder {
        private LinkedList<ChildViewHolder> mChildView = new LinkedList<>();
        private View view;
        private BookVolume volume;

        public GroupViewHolder(View convertView, BookVolume volume) {
            view = convertView;
            this.volume = volume;
            ((TextView) convertView.findViewById(R.id.tName)).setText(volume.getName());
        }

        /**
         * This walks the holders by chapter position, giving the highlight color only to the entry
         * at index and the default color to every other entry.
         */
        public void highlightChapter(int index) {
            for (int i = 0; i < mChildView.size(); i++) {
                if (index == i) {
                    getChildView(i).highlight();
                } else {
                    getChildView(i).cancelHighlight();
                }
            }
        }

        public ChildViewHolder getChildView(int position) {
            return mChildView.get(position);
        }

    }

    /**
     * 选中章节
     *
     * @param groupPosition
     * @param childPosition
     */
    public void setChildSelect(int groupPosition, int childPosition) {
        // Only the indices are stored here. notifyDataSetChanged rebinds the visible rows, and
        // that is what moves the highlight.
        this.selectedChildIndex = childPosition;
        this.selectedGroupIndex = groupPosition;
        this.notifyDataSetChanged();
    }
}
