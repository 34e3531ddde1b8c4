/*
 * Binds one volume row of the category screen and runs its option menu: rename, shift up and down,
 * delete, add a chapter at the end of the volume, and append a new volume. As with chapter rows,
 * the more button asks the activity to toggle the options, and each option hides them first.
 * Options that use a dialog pass their option id as the dialog target, so the commit and cancel
 * callbacks can tell them apart. Changes go to the BookVolume or its parent Book, and the
 * activity's fnNotifyDataSetChanged then redraws the list.
 */
package cn.welroto.mazi.Mazi.Category;

import android.view.View;
import android.widget.TextView;

import cn.welroto.mazi.Book.Book;
import cn.welroto.mazi.Book.BookChapter;
import cn.welroto.mazi.Book.BookVolume;
import cn.welroto.mazi.Mazi.Act_Mazi_Category;
import cn.welroto.mazi.R;
import cn.welroto.mazi.Surface.DialogConfirmation;
import cn.welroto.mazi.Surface.DialogEdittext;
import cn.welroto.mazi.Utils.BugsUtil;
import cn.welroto.mazi.Utils.ToastUtil;

public class GroupViewHolder implements View.OnClickListener, DialogEdittext.OnActionResultListener, DialogConfirmation.OnActionResultListener {
    private Act_Mazi_Category        category;

    private View parent;
    /**
     * Volume shown in this row; its parent is the Book that volume-level changes go through.
     */
    private BookVolume volume;

    public GroupViewHolder(Act_Mazi_Category category, View convertView, BookVolume volume){
        this.category   = category;

        this.parent     = convertView;
        this.volume     = volume;

        ((TextView)convertView.findViewById(R.id.tName)).setText(volume.getName());

        convertView.findViewById(R.id.tOptionMore ).setOnClickListener(this);
    }

    public View getView(){
        return this.parent;
    }

    public BookVolume getVolume (){
        return this.volume;
    }

    @Override
    public void onClick(View v) {
        // Option clicks are told apart by view id; unknown ids are logged.
        switch ( v.getId() ){
            case R.id.tOptionRename:
                btnRename();
                break;
            case R.id.tOptionShiftUp:
                btnShiftUp();
                break;
            case R.id.tOptionShiftDown:
                btnShiftDown();
                break;
            case R.id.tOptionDelete:
                btnDelete();
                break;
            case R.id.tOptionNewChapter:
                btnCreateChapter();
                break;
            case R.id.tOptionAppendVolume:
                btnAppendVolume();
                break;
            case R.id.tOptionMore:
                this.category.fnToggleVolumeOptions( this );
                break;
            default:
                BugsUtil.fnLogBug( "GroupViewHolder.onClick: not tracked click event!" );
                break;
        }
    }

    private void btnCreateChapter (){
        this.category.fnHideVolumeOptions();

        // The target tOptionNewChapter routes this dialog's result to the new-chapter branch of
        // fnActionCommit.
        DialogEdittext dialog = DialogEdittext.newDialog( this.parent.getContext(), R.id.tOptionNewChapter );
        dialog.init( this.parent.getContext().getString( R.string.dialog_mazi_category_please_input_chapter_name ) )
              .setOnActionResultListener( this );
        dialog.show ();
    }

    private void btnRename (){
        this.category.fnHideVolumeOptions();

        DialogEdittext dialog = DialogEdittext.newDialog( this.parent.getContext(), R.id.tOptionRename );
        // Prefills the field with the current volume name.
        dialog.init( this.parent.getContext().getString( R.string.dialog_setting_rename_volume ) )
              .setEdittext( this.volume.getName() )
              .setOnActionResultListener( this );
        dialog.show ();
    }

    private void btnAppendVolume (){
        this.category.fnHideVolumeOptions();

        DialogEdittext dialog = DialogEdittext.newDialog( this.parent.getContext(), R.id.tOptionAppendVolume );
        dialog.init( this.parent.getContext().getString( R.string.dialog_mazi_category_please_input_volume_name ) )
              .setOnActionResultListener( this );
        dialog.show ();
    }

    private void btnShiftUp (){
        this.category.fnHideVolumeOptions();

        // Reorders the volume within the book; the notify call then redraws the list.
        this.volume.shiftUp();
        this.category.fnNotifyDataSetChanged();
    }

    private void btnShiftDown (){
        this.category.fnHideVolumeOptions();

        this.volume.shiftDown();
        this.category.fnNotifyDataSetChanged();
    }

    private void btnDelete (){
        this.category.fnHideVolumeOptions();

        // Removal waits for the confirmation dialog and happens in fnActionCommit(int).
        DialogConfirmation dialog = DialogConfirmation.newDialog( this.parent.getContext(), R.id.tOptionDelete );
        dialog.init( this.parent.getContext().getString( R.string.toast_mazi_category_confirmation_to_delete_volume ) )
              .setOnActionResultListener( this );
        dialog.show();
    }

    @Override
    public void fnActionCommit(int target, String input) {
        switch ( target ){
            case R.id.tOptionRename:
                // Same rule as every name dialog here: an empty name or one over 30 characters is
                // refused, and the method returns before any change or refresh.
                if ( "".equals ( input ) || input.length() > 30 ){
                    ToastUtil.fnToast( this.parent.getContext(), this.parent.getContext().getString( R.string.toast_mazi_category_name_is_illegal ) );
                    return;
                }
                this.volume.setName(input);
                ToastUtil.fnToast( this.parent.getContext(), this.parent.getContext().getString( R.string.toast_mazi_category_volume_renamed_successful ) );
                break;
            case R.id.tOptionNewChapter:
                if ( "".equals ( input ) || input.length() > 30 ){
                    ToastUtil.fnToast( this.parent.getContext(), this.parent.getContext().getString( R.string.toast_mazi_category_name_is_illegal ) );
                    return;
                }
                BookChapter newChapter = BookChapter.fnCreateNewChapter( input, "" );
                // The chapter goes at the end of this volume's list. Because the list is edited
                // directly here, flushLink is called on the book afterwards.
                this.volume.getChapters().add( newChapter );
                this.volume.getParent().flushLink();
                ToastUtil.fnToast( this.parent.getContext(), this.parent.getContext().getString( R.string.toast_mazi_category_chapter_created_successful ) );
                break;
            case R.id.tOptionAppendVolume:
                if ( "".equals ( input ) || input.length() > 30 ){
                    ToastUtil.fnToast( this.parent.getContext(), this.parent.getContext().getString( R.string.toast_mazi_category_name_is_illegal ) );
                    return;
                }
                // A new volume never starts empty: it is created with one chapter named Chapter 1,
                // then handed to appendVolume on this volume.
                BookVolume newVolume = BookVolume.newVolume( input, BookChapter.fnCreateNewChapter( "Chapter 1", "" ) );
                this.volume.appendVolume( newVolume );
                ToastUtil.fnToast( this.parent.getContext(), this.parent.getContext().getString( R.string.toast_mazi_category_volume_renamed_successful ) );
                break;
            default:
                // An unknown target still falls through to the refresh below.
                BugsUtil.fnLogBug( "GroupViewHolder.fnActionCommit( int target, String input ): not tracked cancel event" );
                break;
        }
        this.category.fnNotifyDataSetChanged();
    }

    @Override
    public void fnActionCommit(int target) {
        switch ( target ){
            case R.id.tOptionDelete:
                // Runs before remove(), so the volume is still in the book when its index is
                // compared.
                fnSetValidLcid ( this.volume );
                this.volume.remove();
                break;
            default:
                BugsUtil.fnLogBug( "GroupViewHolder.fnActionCommit( int target ): not tracked cancel event" );
                break;
        }
        // Refreshes the list even for an unrecognized target.
        this.category.fnNotifyDataSetChanged();
    }

    @Override
    public void fnActionCancel(int target) {
        switch ( target ){
            case R.id.tOptionRename:
                ToastUtil.fnToast( this.parent.getContext(), this.parent.getContext().getString( R.string.toast_mazi_category_rename_canceled ) );
                break;
            // Cancelling a delete is silent.
            case R.id.tOptionDelete:
                break;
            case R.id.tOptionNewChapter:
                ToastUtil.fnToast( this.parent.getContext(), this.parent.getContext().getString( R.string.toast_mazi_category_chapter_creation_canceled ) );
                break;
            case R.id.tOptionAppendVolume:
                ToastUtil.fnToast( this.parent.getContext(), this.parent.getContext().getString( R.string.toast_mazi_category_rename_canceled ) );
                break;
            default:
                BugsUtil.fnLogBug( "GroupViewHolder.fnActionCancel(): not tracked cancel event" );
                break;
        }
    }

    // If the last chapter id lies in this volume, move it to the last chapter of another volume
    private void fnSetValidLcid ( BookVolume volume ){
        // A volume's parent is the book itself.
        Book book = volume.getParent();
        // Index of the volume holding the book's last chapter id; it is compared with this
        // volume's index to decide whether the id must move.
        int bookVolumeIndex = book.getVIndex( book.getLcid() );
        if ( bookVolumeIndex == book.getVIndex( volume ) ){
            // Scans from the last volume down and skips the volume being deleted. Example: volumes
            // 0, 1 and 2 with the last chapter id in volume 2; deleting volume 2 skips index 2 and
            // sets the id to the last chapter of volume 1.
            for ( int i = book.getVolumes().size() - 1; i >= 0; i-- ){
                if ( bookVolumeIndex != i ){
                    int chapterSize = book.getVolumes().get( i ).getChapters().size();
                    // The loop returns on its first pass, so it only takes the last chapter, j =
                    // size - 1. An empty volume gives no pass, and the scan moves to the next
                    // lower volume. If no other volume has chapters, the id is left as it was.
                    for ( int j = chapterSize - 1; j >= 0; j-- ){
                        BookChapter temp = book.getVolumes().get( i ).getChapters().get( j );
                        book.setLcid( temp.getCid() );
                        return;
                    }
                }
            }
        }
    }
}
