/*
 * Binds one chapter row of the category screen and runs its option menu. The row's more button
 * asks the activity to toggle the options panel, and option clicks reaching this listener are told
 * apart in onClick by view id. Rename, append and delete open a dialog that carries the option id
 * as its target, so the commit or cancel callback knows which action to finish. Shift up and down
 * act at once. Every action first hides the options panel, and each change to the book ends with
 * the activity's fnNotifyDataSetChanged so the list redraws.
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

public class ChildViewHolder implements View.OnClickListener, DialogEdittext.OnActionResultListener,
                                        DialogConfirmation.OnActionResultListener {
    /**
     * Owning activity; used to show or hide the options panel and to refresh the list after each
     * change.
     */
    private Act_Mazi_Category        category;

    /**
     * Row view this holder was built for; it also supplies the Context for every dialog and toast.
     */
    private View parent;
    /**
     * Chapter shown in this row and edited by every option.
     */
    private BookChapter chapter;

    public ChildViewHolder ( Act_Mazi_Category category,
                             View convertView, BookChapter chapter ){
        this.category  = category;
        this.parent    = convertView;
        this.chapter   = chapter;

        ((TextView)convertView.findViewById(R.id.tName)).setText(chapter.getName());

        // Only the more button is wired here; the other option ids reach onClick only when their
        // clicks are routed to this holder.
        convertView.findViewById(R.id.tOptionMore).setOnClickListener( this );
    }

    public View getView(){
        return this.parent;
    }

    @Override
    public void onClick( View v ) {
        // The view id says which option was pressed; ids not listed are logged instead of being
        // silently ignored.
        switch ( v.getId() ){
            case R.id.tOptionRename:
                btnRename();
                break;
            case R.id.tOptionAppendChapter:
                btnAppendChapter();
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
            case R.id.tOptionMore:
                // Hands this holder to the activity, which decides whether to show or hide the
                // chapter options.
                this.category.fnToggleChapterOptions( this );
                break;
            default:
                BugsUtil.fnLogBug( "ChildViewHolder.onClick: not tracked click event!" );
                break;
        }
    }

    private void btnRename (){
        this.category.fnHideChapterOptions();

        // The option id becomes the dialog's target and comes back in fnActionCommit or
        // fnActionCancel, which is how one listener serves several dialogs.
        DialogEdittext dialog = DialogEdittext.newDialog( this.parent.getContext(), R.id.tOptionRename );
        // Prefills the field with the current name so the user edits it instead of retyping it.
        dialog.init( this.parent.getContext().getString( R.string.dialog_setting_rename_chapter ) )
              .setEdittext( this.chapter.getName() )
              .setOnActionResultListener( this );
        dialog.show ();
    }

    private void btnAppendChapter (){
        this.category.fnHideChapterOptions();

        DialogEdittext dialog = DialogEdittext.newDialog( this.parent.getContext(), R.id.tOptionAppendChapter );
        dialog.init( this.parent.getContext().getString( R.string.dialog_mazi_category_please_input_chapter_name ) )
              .setOnActionResultListener( this );
        dialog.show ();
    }

    private void btnShiftUp (){
        this.category.fnHideChapterOptions();

        // Reorders the chapter in the model; the list only reflects it after the notify call
        // below.
        this.chapter.shiftUp();
        this.category.fnNotifyDataSetChanged();
    }

    private void btnShiftDown (){
        this.category.fnHideChapterOptions();

        this.chapter.shiftDown();
        this.category.fnNotifyDataSetChanged();
    }

    private void btnDelete (){
        this.category.fnHideChapterOptions();

        // Deletion waits for confirmation; the actual removal happens in fnActionCommit(int).
        DialogConfirmation dialog = DialogConfirmation.newDialog( this.parent.getContext(), R.id.tOptionDelete );
        dialog.init( this.parent.getContext().getString( R.string.toast_mazi_category_confirmation_to_delete_chapter ) )
              .setOnActionResultListener( this );
        dialog.show();
    }

    @Override
    public void fnActionCommit(int target, String input) {
        switch ( target ){
            case R.id.tOptionRename:
                // Names must be 1 to 30 characters: a 31-character name shows the illegal-name
                // toast and returns before the chapter or the list is touched.
                if ( "".equals ( input ) || input.length() > 30 ){
                    ToastUtil.fnToast( this.parent.getContext(), this.parent.getContext().getString( R.string.toast_mazi_category_name_is_illegal ) );
                    return;
                }
                this.chapter.setName ( input );
                ToastUtil.fnToast( this.parent.getContext(), this.parent.getContext().getString( R.string.toast_mazi_category_chapter_renamed_successful ) );
                break;

            case R.id.tOptionAppendChapter:
                if ( "".equals ( input ) ||  input.length() > 30 ){
                    ToastUtil.fnToast( this.parent.getContext(), this.parent.getContext().getString( R.string.toast_mazi_category_name_is_illegal ) );
                    return;
                }
                // The new chapter gets the typed name and an empty second argument, and is
                // inserted right after this chapter.
                this.chapter.insertBehind( BookChapter.fnCreateNewChapter( input, "" ) );
                ToastUtil.fnToast( this.parent.getContext(), this.parent.getContext().getString( R.string.toast_mazi_category_chapter_created_successful ) );
                break;
            default:
                break;

        }
        // Reached only after a successful rename or append; the early returns above skip the
        // refresh because nothing changed.
        this.category.fnNotifyDataSetChanged();
    }

    @Override
    public void fnActionCommit(int target) {
        switch ( target ){
            case R.id.tOptionDelete:
                // Must run before remove(), while this chapter is still in the book, so the book's
                // last chapter id is moved off the chapter being deleted.
                fnSetValidLcid ( this.chapter );
                this.chapter.remove();
                this.category.fnNotifyDataSetChanged();
                break;
            default:
                BugsUtil.fnLogBug( "ChildViewHolder.fnActionCommit(): not tracked cancel event" );
                break;
        }
    }

    @Override
    public void fnActionCancel(int target) {
        switch ( target ){
            case R.id.tOptionRename:
                ToastUtil.fnToast( this.parent.getContext(), this.parent.getContext().getString( R.string.toast_mazi_category_rename_canceled ) );
                break;
            case R.id.tOptionAppendChapter:
                ToastUtil.fnToast( this.parent.getContext(), this.parent.getContext().getString( R.string.toast_mazi_category_rename_canceled ) );
                break;
            // Cancelling a delete needs no feedback.
            case R.id.tOptionDelete:
                break;
            default:
                BugsUtil.fnLogBug( "ChildViewHolder.fnActionCancel(): not tracked cancel event" );
                break;
        }
    }

    // Points the book's last chapter id at the last other chapter before this one is removed
    private void fnSetValidLcid ( BookChapter chapter ){
        // Chapter to volume to book: the parent of the chapter's parent.
        Book book = chapter.getParent().getParent();
        // Scans volumes and their chapters from last to first, so the first match is the last
        // remaining chapter in book order.
        for ( int i = book.getVolumes().size() - 1; i >= 0; i-- ){
            int chapterSize = book.getVolumes().get( i ).getChapters().size();
            for ( int j = chapterSize - 1; j >= 0; j-- ){
                BookChapter temp = book.getVolumes().get( i ).getChapters().get( j );
                // Skips the chapter being removed and any chapter that getVIndex places in no
                // volume (-1). Example: volumes A[c1,c2] and B[c3]; removing c3 skips it in B,
                // then picks c2 in A. If nothing qualifies, the last chapter id is left unchanged.
                if ( temp.getCid() != chapter.getCid() &&
                     -1 != book.getVIndex( temp.getCid() ) ){
                    book.setLcid( temp.getCid() );
                    return;
                }
            }
        }
    }
}
